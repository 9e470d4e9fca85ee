/*
 * Keeps an in-memory copy of the ad corner rows, keyed by each entity's unique key, so date
 * lookups need no database access. saveAdCorners replaces the stored rows, records the new table
 * version in DatabasePrefs and then calls reloadCache, which clears the map and refills it from
 * the DAO. Every read and write of the SparseArray holds lock. All errors are swallowed, so
 * callers see null or false instead of an exception.
 */
package app.calendar.day;

import android.util.SparseArray;

import com.evtelix.http.bean.VerData;
import com.ralrazo.database.CalendarDatabase;
import com.ralrazo.database.entity.AdCornerEntity;

import app.navigation.CalendarUtils;

import app.prefs.DatabasePrefs;

import java.util.Calendar;
import java.util.List;

public class AdCornerCache {
    public static final SparseArray<AdCornerEntity> adCornerCache = new SparseArray<>();
    public static final Object lock = new Object();

    /**
     * Class-level synchronization keeps two reloads from interleaving. The map is cleared first,
     * so an empty result or a failing read leaves it empty rather than stale.
     */
    public static synchronized void reloadCache() {
        try {
            clearCache();
            List<AdCornerEntity> entities = CalendarDatabase.Companion.getInstance().getAdCornerDao().getAll();
            if (entities == null || entities.isEmpty()) {
                return;
            }
            synchronized (lock) {
                for (AdCornerEntity entity : entities) {
                    if (entity == null) {
                        continue;
                    }
                    adCornerCache.put(entity.getUniqueKey(), entity);
                }
            }
        } catch (Exception ignored) {
        }
    }

    public static AdCornerEntity getAdCorner(Calendar calendar) {
        // The date is reduced to the same int form that the map is indexed by.
        int key = CalendarUtils.getDateKey(calendar);
        return getAdCornerByKey(key);
    }

    public static AdCornerEntity getAdCornerByKey(int key) {
        try {
            synchronized (lock) {
                // Returns null when no entry exists for the key.
                return adCornerCache.get(key);
            }
        } catch (Exception ignored) {
            return null;
        }
    }

    public static boolean saveAdCorners(VerData<List<AdCornerEntity>> entities) {
        if (entities == null) {
            return false;
        }
        try {
            CalendarDatabase.Companion.getInstance().getAdCornerDao().deleteAll();
            List<AdCornerEntity> list = entities.getData();
            // An empty or null list still clears the table, so the cache ends up empty.
            if (list != null && list.size() > 0) {
                CalendarDatabase.Companion.getInstance().getAdCornerDao().insertAll(list);
            }
            // The version is written only after the rows are replaced, so an exception before this
            // line leaves the old version stored.
            DatabasePrefs.INSTANCE.setTableVersion("key_calendar_ad_corner_ver", entities.getVer());
            reloadCache();
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    public static int getAdCornerVersion() {
        return DatabasePrefs.INSTANCE.getTableVersion("key_calendar_ad_corner_ver");
    }

    public static void clearCache() {
        synchronized (lock) {
            try {
                adCornerCache.clear();
            } catch (Exception ignored) {
            }
        }
    }
}
