/*
 * Null-tolerant readers over org.json objects and arrays: each returns a default instead of
 * throwing when the container is null, the key or index is missing, or the value has the wrong
 * type or cannot be converted.
 */
package app.navigation;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtils {

    public static boolean optBoolean(JSONObject object, String key) {
        boolean result = false;

        if (object == null) {
            return result;
        }

        try {
            result = object.getBoolean(key);
        } catch (Throwable ignored) {}

        return result;
    }

    /**
     * Missing or unconvertible values come back as -1, so callers can't tell them apart from a
     * stored -1.
     */
    public static int optInt(JSONObject object, String key) {
        return optIntWithDefault(object, key, -1);
    }

    public static int optIntWithDefault(JSONObject object, String key, int defVal) {
        int result = defVal;

        if (object == null) {
            return result;
        }

        try {
            result = object.getInt(key);
        } catch (Throwable ignored) {}

        return result;
    }

    /**
     * A negative or out-of-range index and an element that is not an object both yield null.
     */
    public static JSONObject optJSONObjectAt(JSONArray array, int at) {
        JSONObject result = null;

        if (array == null) {
            return result;
        }

        try {
            result = (JSONObject) array.getJSONObject(at);
        } catch (Throwable ignored) {}

        return result;
    }

    public static JSONObject optJSONObject(JSONObject object, String key) {
        JSONObject result = null;

        if (object == null) {
            return result;
        }

        try {
            result = object.getJSONObject(key);
        } catch (Throwable ignored) {}

        return result;
    }

    public static String optString(JSONObject object, String key) {
        return optStringWithDefault(object, key, null);
    }

    /**
     * A stored string equal to "null" in any letter case is treated as absent and replaced by
     * defVal. For example, "NULL" becomes defVal, while "nullable" is returned unchanged.
     */
    public static String optStringWithDefault(JSONObject object, String key, String defVal) {
        String result = defVal;

        if (object == null) {
            return defVal;
        }

        try {
            result = object.getString(key);

            if (result.equalsIgnoreCase("null")) {
                result = defVal;
            }
        } catch (Throwable ignored) {}

        return result;
    }
}
