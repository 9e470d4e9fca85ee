/*
 * Reads per-app permission states from device-specific sources on a few models, returning one
 * boolean per requested permission, or null when the source cannot be used.
 * queryPermissionsByModel picks the source from BuildChecks and Build.MODEL: either a reflective
 * call into a system class, or a content-provider table filtered by this app's package name. Both
 * sources treat empty permission names as allowed, and the table also treats permissions with no
 * row as allowed.
 */
package permission3;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import util.BuildChecks;

@SuppressWarnings("unchecked")
public class VendorPermissionHelper {
    /**
     * Provider table whose rows hold a package, a permission name and a status; the column names
     * are in the nested class below.
     */
    private static final String URI_PERMISSION_LENOVO = "content://com.lenovo.lsf.bwprovider/app_permissions_user_settings";
    private static final class LenovoDbContent {
        private static final String PERMISSION_PACKAGE_NAME = "package";
        private static final String PERMISSION_NAME = "permission";
        private static final String PERMISSION_STATUS = "permission_status";
    }
    @Nullable
    public static boolean[] queryLenovoPermissions(Context context, String... permissions) {
        // A null context or array gives null, meaning unknown rather than denied. The same holds
        // for a null resolver, a null cursor, or any query or column error.
        if (context == null || permissions == null) return null;
        final ContentResolver resolver = context.getContentResolver();
        if (resolver == null) return null;
        Map<String, Boolean> map = new HashMap<>();
        Cursor cursor = null;
        try {
            cursor = resolver.query(Uri.parse(URI_PERMISSION_LENOVO), null, LenovoDbContent.PERMISSION_PACKAGE_NAME + "=?", new String[]{context.getPackageName()}, null);
            if (cursor == null) return null;
            if (cursor.getCount() > 0) {
                // getColumnIndexOrThrow throws when a column is missing, and the catch turns that
                // into null. Status 1 means allowed and any other value means denied; for a
                // repeated permission name the last row wins.
                while (cursor.moveToNext()) {
                    String key = cursor.getString(cursor.getColumnIndexOrThrow(LenovoDbContent.PERMISSION_NAME));
                    boolean value = cursor.getInt(cursor.getColumnIndexOrThrow(LenovoDbContent.PERMISSION_STATUS)) == 1;
                    map.put(key, value);
                }
            }
        } catch (Exception ignore) {
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }
        // The result follows the input order. For example, input {A, "", B} where the table has A
        // with status 0 and no row for B gives {false, true, true}.
        boolean[] result = new boolean[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            String key = permissions[i];
            if (TextUtils.isEmpty(key)) {
                result[i] = true;
                continue;
            }
            result[i] = map.containsKey(key) ? map.get(key) : true;
        }
        return result;
    }
    @Nullable
    public static boolean[] queryVivoPermissions(String... permissions) {
        try {
            // Any failure, such as a missing class or method, a null array, or an invoke that
            // throws or returns null, lands in the catch and yields null for the whole request
            // rather than partial results.
            Class clazz = Class.forName("com.vivo.services.security.client.VivoPermissionManager");
            Method method = clazz.getDeclaredMethod("checkCallingVivoPermission", String.class);
            method.setAccessible(true);
            boolean[] result = new boolean[permissions.length];
            for (int i = 0; i < permissions.length; i++) {
                String key = permissions[i];
                if (TextUtils.isEmpty(key)) {
                    result[i] = true;
                    continue;
                }
                // Invoked with a null receiver, so the looked-up method is treated as static.
                result[i] = (boolean) method.invoke(null, key);
            }
            return result;
        } catch (Throwable ignore) {
            return null;
        }
    }
    @Nullable
    public static boolean[] queryPermissionsByModel(Context context, String... permissions) {
        // Returns null for an empty model or any unmatched device, so callers need another way to
        // check.
        final String model = Build.MODEL;
        if (!TextUtils.isEmpty(model)) {
            if (BuildChecks.isVivo() && isVivoModel(model)) {
                return queryVivoPermissions(permissions);
            } else if (BuildChecks.isLenovo() && isK50Model(model)) {
                return queryLenovoPermissions(context, permissions);
            }
        }
        return null;
    }
    public static boolean isK50Model(String model) {
        // Case-insensitive substring match; a null or empty model gives false.
        return !TextUtils.isEmpty(model) && model.toLowerCase().contains("k50-t5");
    }
    public static boolean isVivoModel(String model) {
        // Case-insensitive substring match against four tokens; a null or empty model gives false.
        return !TextUtils.isEmpty(model) && (model.toLowerCase().contains("xplay5a")
                || model.toLowerCase().contains("x6s a")
                || model.toLowerCase().contains("y67l")
                || model.toLowerCase().contains("y66"));
    }
}
