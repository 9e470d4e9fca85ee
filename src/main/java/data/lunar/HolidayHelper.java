package data.lunar;

import android.util.SparseIntArray;

import app.calendar.dao.HolidayDao;
import app.prefs.DatabasePrefs;
import com.evtelix.http.bean.VerData;
import com.ralrazo.database.CalendarDatabase;
import com.ralrazo.database.entity.HolidayEntity;
import com.ralrazo.http.entity.tab.CalendarTabEntity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The statutory holidays (rest days) and the adjusted workdays, as the server sends them with the
 * calendar tab (status 1: rest, 2: work) and the holiday table keeps them by version. Reads come
 * from memory; reload and isUpdated touch the database and run off the main thread.
 */
public class HolidayHelper {
    public static final String KEY_HOLIDAY_DATA_VER = "key_holiday_data_ver";
    /** A day's type: a day off. */
    public static final int TYPE_REST = 0;
    /** A day's type: a weekend day made a workday. */
    public static final int TYPE_WORK = 1;

    // yyyymmdd (month from 1) to the day's status
    private static volatile SparseIntArray dayTypes = new SparseIntArray();

    public static int getVersion() {
        return DatabasePrefs.INSTANCE.getTableVersion(KEY_HOLIDAY_DATA_VER);
    }

    /**
     * Stores the holidays of each year that the server sent, in place of that year's rows, and
     * the version; true when something was stored.
     */
    public static boolean isUpdated(VerData<List<CalendarTabEntity.CardCalendar.Holiday>> verData) {
        if (verData == null || verData.getData() == null || verData.getData().isEmpty()) {
            return false;
        }
        try {
            HolidayDao dao = CalendarDatabase.Companion.getInstance().getHolidayDao();
            List<HolidayEntity> rows = new ArrayList<>();
            for (CalendarTabEntity.CardCalendar.Holiday year : verData.getData()) {
                if (year == null || year.getItems() == null) {
                    continue;
                }
                dao.deleteByYear(year.getYear());
                for (CalendarTabEntity.CardCalendar.Holiday.Item item : year.getItems()) {
                    if (item != null) {
                        rows.add(new HolidayEntity(0, year.getYear(), item.getMonth(), item.getDay(), item.getStatus()));
                    }
                }
            }
            dao.insertAll(rows);
        } catch (Exception e) {
            return false;
        }
        DatabasePrefs.INSTANCE.setTableVersion(KEY_HOLIDAY_DATA_VER, verData.getVer());
        reload();
        return true;
    }

    /** Reads the holiday table into memory. */
    public static void reload() {
        SparseIntArray types = new SparseIntArray();
        try {
            for (HolidayEntity entity : CalendarDatabase.Companion.getInstance().getHolidayDao().getAll()) {
                types.put(entity.getYear() * 10000 + entity.getMonth() * 100 + entity.getDay(), entity.getStatus());
            }
        } catch (Exception e) {
            return;
        }
        dayTypes = types;
    }

    /** TYPE_REST, TYPE_WORK, or -1 for an ordinary day. */
    public static int getHolidayType(Calendar calendar) {
        int key = calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100
                + calendar.get(Calendar.DAY_OF_MONTH);
        switch (dayTypes.get(key)) {
            case 1:
                return TYPE_REST;
            case 2:
                return TYPE_WORK;
            default:
                return -1;
        }
    }
}
