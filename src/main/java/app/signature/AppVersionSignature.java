/*
 * Builds one f_2 per package name from the app's version code, wraps it in an ObjectKey and caches
 * it for the life of the process. getSignature is the entry point; on a cache miss it builds the
 * key through getPackageInfo and getVersionString.
 */
package app.signature;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import g0.f_2;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public final class AppVersionSignature {
    /**
     * Keyed by package name; this class only adds entries.
     */
    public static final ConcurrentMap<String, f_2> signatureCache = new ConcurrentHashMap<>();

    @Nullable
    public static PackageInfo getPackageInfo(@NonNull final Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("AppVersionSignature", "Cannot resolve info for" + context.getPackageName(), e);
            return null;
        }
    }

    @NonNull
    public static String getVersionString(@Nullable final PackageInfo info) {
        // Without package info a random UUID is used. The key then differs between process runs
        // but stays fixed within one run through the cache.
        return info != null ? String.valueOf(info.versionCode) : UUID.randomUUID().toString();
    }

    @NonNull
    public static f_2 getSignature(@NonNull final Context context) {
        final String packageName = context.getPackageName();
        f_2 key = signatureCache.get(packageName);
        if (key == null) {
            key = createSignature(context);
            // If two threads miss at the same moment, putIfAbsent keeps the first key stored and
            // both threads return it.
            final f_2 currentKey = signatureCache.putIfAbsent(packageName, key);
            key = currentKey != null ? currentKey : key;
        }

        return key;
    }

    @NonNull
    public static f_2 createSignature(@NonNull final Context context) {
        final PackageInfo packageInfo = getPackageInfo(context);
        final String versionString = getVersionString(packageInfo);

        return new ObjectKey(versionString);
    }
}
