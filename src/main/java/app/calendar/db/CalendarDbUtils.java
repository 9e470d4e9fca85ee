/*
 * Static helpers around the CalendarDbHelper singleton. Opening a database returns null on a
 * missing context or any failure instead of throwing. If a transaction can't be ended cleanly, the
 * helper is closed so the next call reopens it. initModules reloads festival and holiday data,
 * clears cached day info and announces a database refresh.
 */
package app.calendar.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.model.flags.DbRefreshEvent;
import org.greenrobot.eventbus.EventBus;
import app.calendar.day.DayInfoCache;
import data.lunar.FestivalDetailStore;
import data.lunar.FestivalManager;
import data.lunar.HolidayHelper;

public class CalendarDbUtils {
    public static void endTransactionSafely(SQLiteDatabase sQLiteDatabase) {
        if (sQLiteDatabase != null) {
            try {
                sQLiteDatabase.endTransaction();
            } catch (Throwable th) {
                // A failed endTransaction drops the shared helper, so the next getInstance builds
                // a fresh connection.
                CalendarDbHelper.closeInstance();
            }
        }
    }

    public static SQLiteDatabase getWritableDatabase(Context context) {
        if (context != null) {
            SQLiteOpenHelper instance = CalendarDbHelper.getInstance(context);
            if (instance != null) {
                try {
                    return instance.getWritableDatabase();
                } catch (Exception e) {
                    return null;
                }
            }
        }
        return null;
    }

    public static SQLiteDatabase getReadableDatabase(Context context) {
        if (context != null) {
            SQLiteOpenHelper instance = CalendarDbHelper.getInstance(context);
            if (instance != null) {
                try {
                    return instance.getReadableDatabase();
                } catch (Exception e) {
                    return null;
                }
            }
        }
        return null;
    }

    public static void initModules() {
        FestivalManager.loadFestivalData();
        FestivalDetailStore.importFestivalDetails();
        HolidayHelper.reload();
        DayInfoCache.clearCache();
        // Posted last, so subscribers on the default EventBus see the already reloaded data.
        EventBus.getDefault().post(new DbRefreshEvent());
    }
}
