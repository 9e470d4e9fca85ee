/*
 * Holds the app's identity in static fields that register fills once the Application attaches its
 * context. The channel and the install and update times are read from the package manager. The
 * getters return the fields as they stand, so before register runs they give null, 0 or false. The
 * channel is looked up once and cached, while the two times are looked up on every call and fall
 * back to 0 when the lookup throws.
 */
package appbase;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The app's identity (package, version, name, channel) as the Application registers it, and the
 * install and start times read from the system.
 */
public final class AppInfo {

    public static String packageName;
    public static int versionCode;
    public static String versionName;
    public static String appName;
    public static boolean debug;
    /** The time this process registered the app, i.e. the launch. */
    public static long launchTime;
    /**
     * Stays 0 until setFirstStartTime is called; register does not set it.
     */
    public static long thisVersionFirstStartTime;
    private static String channel;

    private AppInfo() {
    }

    public static void register(String packageName, int versionCode, String versionName, boolean debug,
                                boolean test, String appName) {
        AppInfo.packageName = packageName;
        AppInfo.versionCode = versionCode;
        AppInfo.versionName = versionName;
        AppInfo.debug = debug;
        AppInfo.appName = appName;
        launchTime = System.currentTimeMillis();
    }

    public static String getPackageName() {
        return packageName;
    }

    public static int getVersionCode() {
        return versionCode;
    }

    public static int getAppVerCode() {
        return versionCode;
    }

    public static String getVersionName() {
        return versionName;
    }

    public static String getAppVerName() {
        return versionName;
    }

    public static String versionName() {
        return versionName;
    }

    public static String getAppName() {
        return appName;
    }

    public static String appName() {
        return appName;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static long getLaunchTime() {
        return launchTime;
    }

    public static long getThisVersionFirstStartTime() {
        return thisVersionFirstStartTime;
    }

    public static void setFirstStartTime(long time) {
        thisVersionFirstStartTime = time;
    }

    /** The distribution channel from the manifest's UMENG_CHANNEL meta-data, "official" without one. */
    public static String getChannel() {
        // The first call does the lookup and caches the outcome, including the "official"
        // fallback, so later calls never touch the package manager.
        if (channel == null) {
            String value = null;
            // Any failure here, such as no context yet, leaves value null, which gives "official"
            // and caches it.
            try {
                Context context = AppContextHolder.getContext();
                ApplicationInfo info = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle metaData = info.metaData;
                if (metaData != null) {
                    value = metaData.getString("UMENG_CHANNEL");
                }
            } catch (Throwable ignored) {
            }
            // An empty string in the meta-data counts as missing.
            channel = value == null || value.isEmpty() ? "official" : value;
        }
        return channel;
    }

    public static long getFirstInstallTime() {
        PackageInfo info = packageInfo();
        return info == null ? 0L : info.firstInstallTime;
    }

    public static long getLastUpdateTime() {
        PackageInfo info = packageInfo();
        return info == null ? 0L : info.lastUpdateTime;
    }

    /**
     * Both time getters go through here, and they turn a null from a failed lookup into 0.
     */
    private static PackageInfo packageInfo() {
        try {
            Context context = AppContextHolder.getContext();
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Throwable e) {
            return null;
        }
    }
}
