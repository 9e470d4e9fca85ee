/*
 * Keeps recently searched cities, newest first and capped at 15, in a static list that is mirrored
 * to the disk string cache as a JSON array. addHistory and removeHistory change only the in-memory
 * list and set historyChanged. saveHistory writes the list out and clears the flag. Whenever the
 * list is found empty it is reloaded from disk.
 */
package app.city;

import android.content.Context;
import android.text.TextUtils;

import app.navigation.CalendarUtils;

import java.util.ArrayList;
import java.util.List;

import city.model.CityInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import app.cache.DiskStringCache;
import app.navigation.JsonUtils;

public class CitySearchHistory {
	private static final String DATA_KEY = "lru_search_history_data_key";
	private static final String LOCK = "search_history_lock";

	private static final int MAX_HISTORY_NUM = 15;
	public static List<CityInfo> searchHistory = new ArrayList<>();
	public static boolean historyChanged = false;

	/**
	 * The city is passed to CalendarUtils.removeItem, then inserted at index 0. Entries beyond 15
	 * are trimmed from the end, so adding to a full list of 15 drops the oldest.
	 */
	public static void addHistory(Context context, CityInfo city) {
		if (context == null || city == null)
			return;
		if (searchHistory == null)
			searchHistory = new ArrayList<>();
		// Loading first keeps the stored entries from being replaced by a list holding only the
		// new city at the next save.
		if (searchHistory.size() <= 0)
			loadHistory();
		CalendarUtils.removeItem(searchHistory, city, true);
		searchHistory.add(0, city);
		while (searchHistory.size() > MAX_HISTORY_NUM)
			searchHistory.remove(searchHistory.size() - 1);
		historyChanged = true;
	}

	/**
	 * Returns the shared list itself, so callers see later changes. It reloads only when the list
	 * is empty. On a parse error, the entries read before the error remain.
	 */
	public static List<CityInfo> getHistory() {
		if (searchHistory == null)
			searchHistory = new ArrayList<>();
		if (searchHistory.size() > 0)
			return searchHistory;
		String data = DiskStringCache.get(DATA_KEY);
		if (TextUtils.isEmpty(data))
			return searchHistory;
		synchronized (LOCK) {
			try {
				searchHistory.clear();
				JSONArray array = new JSONArray(data);
				int length = array.length();
				for (int i = 0; i < length; i++) {
					JSONObject json = JsonUtils.optJSONObjectAt(array, i);
					CityInfo obj = CityInfo.fromJson(json);
					if (obj != null)
						searchHistory.add(obj);
				}
			} catch (Exception ignored) {
			}
			return searchHistory;
		}
	}

	public static void loadHistory() {
		String data = DiskStringCache.get(DATA_KEY);
		if (TextUtils.isEmpty(data))
			return;
		if (searchHistory == null)
			searchHistory = new ArrayList<>();
		synchronized (LOCK) {
			try {
				searchHistory.clear();
				JSONArray array = new JSONArray(data);
				int length = array.length();
				for (int i = 0; i < length; i++) {
					JSONObject json = JsonUtils.optJSONObjectAt(array, i);
					CityInfo obj = CityInfo.fromJson(json);
					if (obj != null)
						searchHistory.add(obj);
				}
			} catch (Exception ignored) {
			}
		}
	}

	/**
	 * Matches on the city's Chinese name and removes only the first match. historyChanged is set
	 * even when nothing matched.
	 */
	public static void removeHistory(String weatherArea) {
		if (TextUtils.isEmpty(weatherArea))
			return;
		if (searchHistory == null)
			searchHistory = new ArrayList<>();
		if (searchHistory.size() <= 0)
			loadHistory();
		for (int i = 0; i < searchHistory.size(); i++) {
			CityInfo item = searchHistory.get(i);
			if (weatherArea.equals(item.getCityZh())) {
				searchHistory.remove(i);
				break;
			}
		}
		historyChanged = true;
	}

	public static void saveHistory() {
		if (!historyChanged)
			return;
		// The flag is checked again inside the lock so that only one of two concurrent callers
		// writes. It is cleared only after a successful put, so a failure leaves it set for the
		// next save.
		synchronized (LOCK) {
			if (!historyChanged)
				return;
			if (searchHistory == null)
				searchHistory = new ArrayList<>();
			try {
				JSONArray arr = new JSONArray();
				for (CityInfo item : searchHistory) {
					JSONObject json = item.toJson();
					if (json != null)
						arr.put(json);
				}
				DiskStringCache.put(DATA_KEY, arr.toString());
				historyChanged = false;
			} catch (Exception ignored) {
			}
		}
	}
}
