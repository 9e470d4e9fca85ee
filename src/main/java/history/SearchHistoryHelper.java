package history;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralrazo.database.entity.DreamEntity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import appbase.AppContextHolder;

/**
 * The dreams opened from the dream search, newest first, at most MAX_COUNT, kept in preferences
 * as a JSON array of DreamEntity.toJSONObjectWithoutContent(). Loaded once and held until release().
 */
public class SearchHistoryHelper {
    private static final String PREFS = "dream_search_history";
    private static final String KEY = "history";
    private static final int MAX_COUNT = 10;

    private static List<DreamEntity> history;

    public static synchronized List<DreamEntity> getHistory() {
        if (history == null) {
            history = new ArrayList<>();
            try {
                JSONArray array = new JSONArray(prefs(AppContextHolder.getContext()).getString(KEY, "[]"));
                for (int i = 0; i < array.length(); i++) {
                    DreamEntity dream = DreamEntity.Companion.parse(array.getJSONObject(i));
                    if (dream != null) {
                        history.add(dream);
                    }
                }
            } catch (Exception ignored) {
            }
        }
        return new ArrayList<>(history);
    }

    /** Puts dream first, dropping an older entry of the same id and any beyond MAX_COUNT. */
    public static synchronized void addHistory(Context context, DreamEntity dream) {
        getHistory();
        for (int i = history.size() - 1; i >= 0; i--) {
            if (history.get(i).getId() == dream.getId()) {
                history.remove(i);
            }
        }
        history.add(0, dream);
        while (history.size() > MAX_COUNT) {
            history.remove(history.size() - 1);
        }
        JSONArray array = new JSONArray();
        for (DreamEntity item : history) {
            JSONObject json = item.toJSONObjectWithoutContent();
            if (json != null) {
                array.put(json);
            }
        }
        prefs(context).edit().putString(KEY, array.toString()).apply();
    }

    public static synchronized void clearHistory() {
        history = new ArrayList<>();
        prefs(AppContextHolder.getContext()).edit().remove(KEY).apply();
    }

    /** Drops the list held in memory; the next getHistory() reads it again. */
    public static synchronized void release() {
        history = null;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
