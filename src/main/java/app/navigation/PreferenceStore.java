/*
 * Wraps the app's default SharedPreferences behind a lazily created shared instance. Static
 * get/put helpers take a Context: with a null context they return the given default or skip the
 * write. Instance readers return the default for an empty key, except readInt, which passes every
 * key straight through. Writers ignore empty keys and save asynchronously with apply().
 */
package app.navigation;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

public class PreferenceStore {

    /**
     * Created on first use by getInstance and reused after that.
     */
    public static PreferenceStore instance;

    public final SharedPreferences preferences;

    public PreferenceStore(Context context) {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Double-checked creation. The first caller's Context decides which preferences are opened,
     * and Contexts passed later are ignored.
     */
    public static PreferenceStore getInstance(Context context) {
        if (instance == null) {
            synchronized (PreferenceStore.class) {
                if (instance == null) {
                    instance = new PreferenceStore(context);
                }
            }
        }
        return instance;
    }

    /**
     * A null context returns defVal without creating the shared instance.
     */
    public static int getInt(Context context, String key, int defVal) {
        return context != null ? getInstance(context).readInt(key, defVal) : defVal;
    }

    public static long getLong(Context context, String key, long defVal) {
        return context != null ? getInstance(context).readLong(key, defVal) : defVal;
    }

    public static String getString(Context context, String key, String defVal) {
        return context != null ? getInstance(context).readString(key, defVal) : defVal;
    }

    public static boolean getBoolean(Context context, String key, boolean defVal) {
        return context != null ? getInstance(context).readBoolean(key, defVal) : defVal;
    }

    public static void putInt(Context context, String key, int value) {
        if (context != null) {
            getInstance(context).writeInt(key, value);
        }
    }

    public static void putLong(Context context, String key, long value) {
        if (context != null) {
            getInstance(context).writeLong(key, value);
        }
    }

    public static void putString(Context context, String key, String value) {
        if (context != null) {
            getInstance(context).writeString(key, value);
        }
    }

    public static void putBoolean(Context context, String key, boolean value) {
        if (context != null) {
            getInstance(context).writeBoolean(key, value);
        }
    }

    public final boolean readBoolean(String key, boolean defVal) {
        if (TextUtils.isEmpty(key)) {
            return defVal;
        }

        return preferences.getBoolean(key, defVal);
    }

    /**
     * Unlike the other readers, an empty key is passed to SharedPreferences instead of returning
     * defVal early.
     */
    public final int readInt(String key, int defVal) {
        return preferences.getInt(key, defVal);
    }

    public final long readLong(String key, long defVal) {
        if (TextUtils.isEmpty(key)) {
            return defVal;
        }

        return preferences.getLong(key, defVal);
    }

    public final String readString(String key, String defVal) {
        if (TextUtils.isEmpty(key)) {
            return defVal;
        }

        return preferences.getString(key, defVal);
    }

    public final void writeBoolean(String key, boolean value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        // apply() updates the in-memory map at once and writes to disk in the background, so a
        // read right after this already sees the new value.
        preferences.edit().putBoolean(key, value).apply();
    }

    public final void writeInt(String key, int value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        preferences.edit().putInt(key, value).apply();
    }

    public final void writeLong(String key, long value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        preferences.edit().putLong(key, value).apply();
    }

    /**
     * Empty or null values are dropped rather than stored, so this can't replace an existing entry
     * with an empty string.
     */
    public final void writeString(String key, String value) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }

        preferences.edit().putString(key, value).apply();
    }
}
