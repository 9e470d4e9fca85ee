package lunar;

import java.util.Calendar;

/**
 * Gregorian day to lunar date, {lunar year, month 1..12, day, 1 if leap month}, as LunarCalendar
 * computes it.
 */
public class LunarConverter {

    public static int[] toLunar(Calendar calendar) {
        return lunarFields(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    public static int[] fromCalendar(Calendar calendar) {
        return lunarFields(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    public static int[] lunarFields(Calendar calendar) {
        return lunarFields(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    /** month from 0, as in Calendar. */
    public static int[] lunarFields(int year, int month, int day) {
        return LunarCalendar.solarToLunar(year, month, day);
    }
}
