/*
 * Maps city ids to CityInfo records that hold a short Chinese name, used to shorten long city
 * names. The map fills lazily. The first lookup that finds it empty returns the full name and
 * starts a background load. That load reads the JSON list from the disk cache, seeding the cache
 * from a raw resource first if it is empty. It then broadcasts a refresh action so views can ask
 * again.
 */
package app.city;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evtelix.calendar.R;

import java.util.HashMap;

import city.model.CityInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import app.cache.DiskStringCache;
import app.navigation.JsonUtils;
import app.thread.ThreadUtils;
import app.util2.FileUtils;

public class CityAbbreviations {
    public static final HashMap<String, CityInfo> abbreviations = new HashMap<>();

    /**
     * Names of five characters or fewer, or with no city id, come back unchanged. Longer names are
     * replaced only when a short name for that id is loaded and non-empty.
     */
    public static String getShortCityName(Context context, String name, String city_id) {
        if (TextUtils.isEmpty(name))
            return "";
        if (name.length() <= 5 || TextUtils.isEmpty(city_id))
            return name;
        else {
            // 简称尚未加载时在后台加载，本次仍返回原名
            boolean empty;
            synchronized (abbreviations) {
                empty = abbreviations.size() == 0;
            }
            if (empty) {
                ThreadUtils.execute(() -> {
                   reloadCityNames(context);
                });
            } else {
                CityInfo cityInfo;
                synchronized (abbreviations) {
                    cityInfo = abbreviations.get(city_id);
                }
                if (cityInfo != null && !TextUtils.isEmpty(cityInfo.getCityZhShort()))
                    return cityInfo.getCityZhShort();
            }
        }
        return name;
    }

    /**
     * Entries with the same city id overwrite earlier ones, and the map is never cleared, so a
     * reload merges into it. A parse error stops the loop but keeps the entries already added.
     */
    public static void loadAbbreviations() {
        String cache = DiskStringCache.get("short_city_zh");
		if(TextUtils.isEmpty(cache)) {
			cache = FileUtils.readRawText(R.raw.city_abbr);
			DiskStringCache.put("short_city_zh", cache);
		}

        if (TextUtils.isEmpty(cache))
            return;
        try {
            JSONArray array = new JSONArray(cache);
            if (array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject json = JsonUtils.optJSONObjectAt(array, i);
                    if (json != null) {
                        CityInfo cityInfo = CityInfo.fromJson(json);
                        if (cityInfo != null) {
                            synchronized (abbreviations) {
                                abbreviations.put(cityInfo.getCityId(), cityInfo);
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * A null context skips both the load and the broadcast.
     */
    public static void reloadCityNames(Context context) {
        if (context != null) {
            loadAbbreviations();
			context.sendBroadcast(new Intent("com.evtelix.calendar.action.refresh_city_name"));
        }
    }
}
