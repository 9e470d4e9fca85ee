/*
 * Persists the user's chosen city in preferences as a small JSON record (id, international flag,
 * type) and caches the resolved CityInfo in a static field. Reading rebuilds the city through
 * CityDatabase the first time. Saving updates the cache, reloads the weather and broadcasts a
 * city-changed action.
 */
package app.city;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.navigation.PreferenceStore;

import city.model.CityInfo;

import org.json.JSONObject;

import app.fortune.WeatherHelper;
import app.calendar.db.CityDatabase;
import app.navigation.JsonUtils;

public class UserCityStore {
	private static final String USER_CITY_KEY = "sp_user_city_key";
	public static CityInfo userCity;

	/**
	 * A null context returns the cached value without reading. A missing record, an empty id or a
	 * parse failure gives null. Once resolved, the city is served from the cache without reading
	 * preferences again.
	 */
	public static CityInfo getUserCity(Context context) {
		if (context == null)
			return userCity;
		if (userCity == null) {
			String dataCache = PreferenceStore.getString(context, USER_CITY_KEY, null);
			if (TextUtils.isEmpty(dataCache))
				return null;
			try {
				JSONObject json = new JSONObject(dataCache);
				String cityId = JsonUtils.optString(json, "cityId");
				boolean international = JsonUtils.optBoolean(json, "international");
				String cityType = JsonUtils.optString(json, "cityType");
				if (!TextUtils.isEmpty(cityId))
					userCity = CityDatabase.findCityById(cityId, cityType, international);
			} catch (Exception ignored) {
			}
		}
		return userCity;
	}

	public static void saveUserCity(Context context, CityInfo cityInfo) {
		if (context == null || cityInfo == null)
			return;
		try {
			JSONObject json = new JSONObject();
			json.put("cityId", cityInfo.getCityId());
			json.put("international", cityInfo.isInternational());
			json.put("cityType", cityInfo.getType());
			// If any earlier step throws, the cache update, weather reload and broadcast are all
			// skipped.
			PreferenceStore.putString(context, USER_CITY_KEY, json.toString());
			userCity = cityInfo;
			WeatherHelper.INSTANCE.loadWeather();
			context.sendBroadcast(new Intent("com.evtelix.calendar.action.city_changed"));
		} catch (Exception ignored) {
		}
	}
}
