/*
 * Wraps SharedPreferences obtained from the application held by PermissionSdk. Library flags live
 * in the fixed file SP_NAME. Every method returns null, false or 0, or does nothing, when the
 * application is missing or a name is empty. Writes go through apply. reloadDataIfNeeded copies a
 * fixed set of legacy keys, once, from the "<package>_sp" file into SP_NAME, guarded by a stored
 * flag.
 */
package permission;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class SharedPrefs {

    private static final String SP_NAME = "com_permission_library";
    /**
     * Stored in SP_NAME. It reads as true until written, so migration is attempted on the first
     * call that finds the file available.
     */
    private static final String SP_NEED_RELOAD_DATA_KEY = "sp_need_reload_data";

    public static SharedPreferences getPrefs(String fileName) {
        // Returns null before the application is set.
        if (permission2.PermissionSdk.getApplication() == null || TextUtils.isEmpty(fileName)) return null;
        return permission2.PermissionSdk.getApplication().getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor edit(String fileName) {
        SharedPreferences prefs = getPrefs(fileName);
        return prefs == null ? null : prefs.edit();
    }

    public static void applyEditor(SharedPreferences.Editor editor) {
        if (editor == null) return;
        // apply updates the in-memory values at once and writes to disk asynchronously.
        editor.apply();
    }

    public static boolean contains(String fileName, String key) {
        if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(key)) return false;
        SharedPreferences prefs = getPrefs(fileName);
        return prefs != null && prefs.contains(key);
    }

    public static Object get(String fileName, String key, Object defValue) {
        // Returns null, not defValue, for empty names or missing prefs. The runtime type of
        // defValue picks the getter, and a default of another type also returns null.
        if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(key)) return null;
        SharedPreferences prefs = getPrefs(fileName);
        if (prefs == null) return null;
        // If the stored value has a different type than the default, the SharedPreferences getter
        // throws ClassCastException.
        if (defValue instanceof String) return prefs.getString(key, (String) defValue);
        if (defValue instanceof Integer) return prefs.getInt(key, (Integer) defValue);
        if (defValue instanceof Boolean) return prefs.getBoolean(key, (Boolean) defValue);
        if (defValue instanceof Float) return prefs.getFloat(key, (Float) defValue);
        if (defValue instanceof Long) return prefs.getLong(key, (Long) defValue);
        return null;
    }

    public static void put(String fileName, String key, Object value) {
        if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(key) || value == null) return;
        SharedPreferences.Editor editor = edit(fileName);
        if (editor == null) return;
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Any other type is stored as its toString text.
            editor.putString(key, value.toString());
        }
        applyEditor(editor);
    }

    public static String getPackagePrefsName() {
        if (permission2.PermissionSdk.getApplication() == null) return null;
        // For package "a.b" this is "a.b_sp".
        return permission2.PermissionSdk.getApplication().getPackageName() + "_sp";
    }

    public static boolean getBoolean(String key, boolean defValue) {
        // An empty key or missing prefs gives false, whatever defValue is.
        if (TextUtils.isEmpty(key)) return false;
        SharedPreferences prefs = getPrefs(SP_NAME);
        return prefs != null && prefs.getBoolean(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        // Likewise gives 0 instead of defValue.
        if (TextUtils.isEmpty(key)) return 0;
        SharedPreferences prefs = getPrefs(SP_NAME);
        return prefs == null ? 0 : prefs.getInt(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        if (TextUtils.isEmpty(key)) return;
        SharedPreferences.Editor editor = edit(SP_NAME);
        if (editor == null) return;
        editor.putBoolean(key, value);
        applyEditor(editor);
    }

    public static void putInt(String key, int value) {
        if (TextUtils.isEmpty(key)) return;
        SharedPreferences.Editor editor = edit(SP_NAME);
        if (editor == null) return;
        editor.putInt(key, value);
        applyEditor(editor);
    }

    public static void reloadDataIfNeeded() {
        try {
            // When the application is missing, getBoolean returns false, so nothing happens and
            // the flag stays unwritten.
            if (SharedPrefs.getBoolean(SP_NEED_RELOAD_DATA_KEY, true)) {
                // The flag is cleared before migrating, so an exception during migration is not
                // retried on later calls.
                SharedPrefs.putBoolean(SP_NEED_RELOAD_DATA_KEY, false);
                String spName = SharedPrefs.getPackagePrefsName();
                migrateLegacyKeys(spName);
            }
        } catch (Throwable ignored) { }
    }

    /**
     * Each key is copied only if the legacy file holds it, overwriting any value already in
     * SP_NAME. The default passed to get serves only as a type hint, and put keeps the value's
     * type.
     */
    public static void migrateLegacyKeys(String spName) {
        if (TextUtils.isEmpty(spName)) return;
        try {
            if (SharedPrefs.contains(spName, "is_first_show")) {
                // A legacy value of another type throws in get, and the catch below then skips all
                // remaining keys.
                SharedPrefs.put(SP_NAME, "is_first_show", SharedPrefs.get(spName, "is_first_show", false));
            }
            if (SharedPrefs.contains(spName, "show_privacy_agreement_key")) {
                SharedPrefs.put(SP_NAME, "show_privacy_agreement_key", SharedPrefs.get(spName, "show_privacy_agreement_key", false));
            }
            if (SharedPrefs.contains(spName, "show_permission_guide_key")) {
                SharedPrefs.put(SP_NAME, "show_permission_guide_key", SharedPrefs.get(spName, "show_permission_guide_key", false));
            }
            if (SharedPrefs.contains(spName, "show_result_after_request_key")) {
                // This key and the count key are read as int values.
                SharedPrefs.put(SP_NAME, "show_result_after_request_key", SharedPrefs.get(spName, "show_result_after_request_key", 0));
            }
            if (SharedPrefs.contains(spName, "request_permission_count_key")) {
                SharedPrefs.put(SP_NAME, "request_permission_count_key", SharedPrefs.get(spName, "request_permission_count_key", 0));
            }
            if (SharedPrefs.contains(spName, "permission_dialog_first_show_key")) {
                SharedPrefs.put(SP_NAME, "permission_dialog_first_show_key", SharedPrefs.get(spName, "permission_dialog_first_show_key", false));
            }
            if (SharedPrefs.contains(spName, "permission_dialog_from_setting_first_show_key")) {
                SharedPrefs.put(SP_NAME, "permission_dialog_from_setting_first_show_key", SharedPrefs.get(spName, "permission_dialog_from_setting_first_show_key", false));
            }
        } catch (Throwable ignored) { }
    }
}
