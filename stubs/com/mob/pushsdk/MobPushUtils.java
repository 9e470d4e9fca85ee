package com.mob.pushsdk;

import android.content.Intent;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the MobTech push SDK's intent parsing (com.mob.pushsdk.MobPushUtils), which no registry serves. A
 * push-opened intent carries its fields as string extras; both forms read them into one object of a JSON array
 * (empty when the intent has none).
 */
public final class MobPushUtils {
    private MobPushUtils() {
    }

    public static JSONArray parseMainPluginPushIntent(Intent intent) {
        return parseExtras(intent);
    }

    public static JSONArray parseSchemePluginPushIntent(Intent intent) {
        return parseExtras(intent);
    }

    private static JSONArray parseExtras(Intent intent) {
        JSONArray array = new JSONArray();
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras == null) {
            return array;
        }
        JSONObject fields = new JSONObject();
        for (String key : extras.keySet()) {
            String value = extras.getString(key);
            if (value != null) {
                try {
                    fields.put(key, value);
                } catch (JSONException ignored) {
                }
            }
        }
        if (fields.length() > 0) {
            array.put(fields);
        }
        return array;
    }
}
