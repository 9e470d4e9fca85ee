package app.shared.kit.helpers;

import app.util2.SharedPrefsHelper;

/**
 * Small helpers the almanac view calls: a stored setting with its default, and text joined into a
 * builder.
 */
public class Helpers {

    /** The value stored under key in the preferences file, else the default; message names the call. */
    public static Object getPreference(Object defaultValue, String file, String key, String message) {
        return SharedPrefsHelper.INSTANCE.get(file, key, defaultValue);
    }

    public static StringBuilder concat(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            sb.append(part);
        }
        return sb;
    }
}
