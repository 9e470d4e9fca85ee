package app.navigation;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import app.prefs.CalendarPrefs;

/**
 * Date rules of the calendar: the supported range (19 Feb 1901 to 31 Dec 2099), the month pages
 * of the calendar tab (page 0 is February 1901), the week rows of a month from the week start
 * that the user set, day keys (year * 10000 + month * 100 + day, month from 1), day comparisons in
 * the local time zone, date parsing and weekday names. Several names stand for one rule because
 * the callers use them; each such group delegates to one method.
 */
public final class CalendarUtils {
    private static final int FIRST_YEAR = 1901;
    private static final int FIRST_MONTH = Calendar.FEBRUARY;
    private static final String[] WEEK_SHORT = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
    private static final String[] WEEK_LONG = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
    private static final String[] DATE_PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-M-d", "yyyyMMdd"};

    /** The first supported day, 19 Feb 1901, at its start. */
    public static final Calendar minDate = date(1901, Calendar.FEBRUARY, 19);
    /** The last supported day, 31 Dec 2099, at its last millisecond. */
    public static final Calendar maxDate = endOfDay(date(2099, Calendar.DECEMBER, 31));

    private CalendarUtils() {
    }

    private static Calendar date(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, day);
        return c;
    }

    private static Calendar endOfDay(Calendar c) {
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        c.set(Calendar.MILLISECOND, 999);
        return c;
    }

    private static Calendar ofMillis(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return c;
    }

    // ---- now, copies and the start of a day ----

    public static Calendar now() {
        return Calendar.getInstance();
    }

    public static Calendar newCalendar() {
        return Calendar.getInstance();
    }

    public static Calendar copy(Calendar calendar) {
        return calendar == null ? null : (Calendar) calendar.clone();
    }

    public static Calendar copyCalendar(Calendar calendar) {
        return copy(calendar);
    }

    /** A copy at 00:00:00.000 of the same day; null gives null. */
    public static Calendar startOfDay(Calendar calendar) {
        Calendar c = copy(calendar);
        if (c != null) {
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
        }
        return c;
    }

    public static Calendar truncateToDay(Calendar calendar) {
        return startOfDay(calendar);
    }

    // ---- same day, month, week; days between ----

    public static boolean isSameDay(Calendar a, Calendar b) {
        return a != null && b != null && a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isSameDay(long a, long b) {
        return isSameDay(ofMillis(a), ofMillis(b));
    }

    public static boolean isSameDayMillis(long a, long b) {
        return isSameDay(a, b);
    }

    public static boolean isSameDayInMillis(long a, long b) {
        return isSameDay(a, b);
    }

    public static boolean isSameMonth(Calendar a, Calendar b) {
        return a != null && b != null && a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.MONTH) == b.get(Calendar.MONTH);
    }

    public static boolean isSameMonth(long a, long b) {
        return isSameMonth(ofMillis(a), ofMillis(b));
    }

    /** Whether both days fall in one week row, the week starting on the day the user set. */
    public static boolean isSameWeek(Calendar a, Calendar b) {
        if (a == null || b == null) {
            return false;
        }
        int first = getFirstDayOfWeek();
        return isSameDay(getWeekStart(a.getTimeInMillis(), first), getWeekStart(b.getTimeInMillis(), first));
    }

    public static boolean isSameWeek(long a, long b) {
        return isSameWeek(ofMillis(a), ofMillis(b));
    }

    /** Calendar days from the first time's day to the second's: negative when the second is earlier. */
    public static long daysBetween(long from, long to) {
        return dayNumber(ofMillis(to)) - dayNumber(ofMillis(from));
    }

    private static long dayNumber(Calendar c) {
        // The local day, counted in whole days since the epoch, so that summer time changes no day.
        long local = c.getTimeInMillis() + c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET);
        return Math.floorDiv(local, 86400000L);
    }

    // ---- day keys ----

    /** year * 10000 + month * 100 + day, with the month from 1. */
    public static int getDateCode(int year, int month, int day) {
        return year * 10000 + month * 100 + day;
    }

    public static int solarToKey(int year, int month, int day) {
        return getDateCode(year, month, day);
    }

    /** The key of the calendar's day; 0 for null. */
    public static int day(Calendar calendar) {
        if (calendar == null) {
            return 0;
        }
        return getDateCode(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
    }

    public static int calendarToKey(Calendar calendar) {
        return day(calendar);
    }

    public static int toKey(Calendar calendar) {
        return day(calendar);
    }

    public static int getDayKey(Calendar calendar) {
        return day(calendar);
    }

    public static int getDateKey(Calendar calendar) {
        return day(calendar);
    }

    public static int toDateKey(Calendar calendar) {
        return day(calendar);
    }

    public static int toDayCode(Calendar calendar) {
        return day(calendar);
    }

    public static int toDateValue(Calendar calendar) {
        return day(calendar);
    }

    public static int toDayIndex(Calendar calendar) {
        return day(calendar);
    }

    /** A month and day key that keeps solar (type 0) and lunar (type 1) dates apart. */
    public static int dateKey(int month, int day, int dateType) {
        return dateType * 10000 + month * 100 + day;
    }

    // ---- parsing ----

    /**
     * Reads "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-M-d" or "yyyyMMdd"; null when the text
     * is empty or none of them fits.
     */
    public static Calendar parseCalendar(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        for (String pattern : DATE_PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setLenient(false);
            try {
                Calendar c = Calendar.getInstance();
                c.setTime(format.parse(text.trim()));
                return c;
            } catch (ParseException ignored) {
            }
        }
        return null;
    }

    public static Calendar parseDate(String text) {
        return parseCalendar(text);
    }

    public static Calendar toCalendar(String text) {
        return parseCalendar(text);
    }

    // ---- the week start ----

    /** The first day of a week row as the user set it (Calendar.SUNDAY unless changed). */
    public static int getFirstDayOfWeek() {
        return CalendarPrefs.INSTANCE.getWeekStartDay();
    }

    public static int getStartWeek() {
        return getFirstDayOfWeek();
    }

    public static int getWeekStartDay() {
        return getFirstDayOfWeek();
    }

    public static int weekStartDay() {
        return getFirstDayOfWeek();
    }

    /** The start of the week row that holds the time, the row starting on firstDayOfWeek. */
    public static Calendar getWeekStart(long millis, int firstDayOfWeek) {
        Calendar c = startOfDay(ofMillis(millis));
        int back = (c.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7;
        c.add(Calendar.DAY_OF_MONTH, -back);
        return c;
    }

    public static Calendar getWeekStart(Calendar calendar) {
        return getWeekStart(calendar.getTimeInMillis(), getFirstDayOfWeek());
    }

    private static int columnDay(int column, int firstDayOfWeek) {
        return (firstDayOfWeek - 1 + column) % 7 + 1;
    }

    /** Whether header column 0..6, in a row starting on firstDayOfWeek, is Saturday. */
    public static boolean isSaturday(int column, int firstDayOfWeek) {
        return columnDay(column, firstDayOfWeek) == Calendar.SATURDAY;
    }

    public static boolean isSunday(int column, int firstDayOfWeek) {
        return columnDay(column, firstDayOfWeek) == Calendar.SUNDAY;
    }

    // ---- a month's week rows ----

    /** The first day of the month that holds the time, at its start. */
    public static Calendar getMonthStart(long millis) {
        Calendar c = startOfDay(ofMillis(millis));
        c.set(Calendar.DAY_OF_MONTH, 1);
        return c;
    }

    /** The first day shown in the month's grid: the start of the row that holds the 1st. */
    public static Calendar getFirstWeekStart(long monthMillis, int weekStartDay) {
        return getWeekStart(getMonthStart(monthMillis).getTimeInMillis(), weekStartDay);
    }

    /** The row, from 1, of the day in its month's grid. */
    public static int getWeekIndex(long millis, int weekStartDay) {
        Calendar first = getFirstWeekStart(millis, weekStartDay);
        return (int) (daysBetween(first.getTimeInMillis(), millis) / 7) + 1;
    }

    /** How many rows the month's grid has (4 to 6). */
    public static int getWeekCount(long monthMillis, int weekStartDay) {
        Calendar last = getMonthStart(monthMillis);
        last.set(Calendar.DAY_OF_MONTH, last.getActualMaximum(Calendar.DAY_OF_MONTH));
        return getWeekIndex(last.getTimeInMillis(), weekStartDay);
    }

    /** The last row of the day's month grid, rows starting on the day the user set. */
    public static int getWeekOfYear(Calendar calendar) {
        return getWeekCount(calendar.getTimeInMillis(), getFirstDayOfWeek());
    }

    // ---- month pages and the supported range ----

    /** Month pages from February 1901 to December 2099. */
    public static int getPageCount() {
        return (2099 - FIRST_YEAR) * 12 + Calendar.DECEMBER - FIRST_MONTH + 1;
    }

    public static int getPageIndex(Calendar calendar) {
        return (calendar.get(Calendar.YEAR) - FIRST_YEAR) * 12 + calendar.get(Calendar.MONTH) - FIRST_MONTH;
    }

    /** The first day of the month on the page. */
    public static Calendar getCalendarByIndex(int index) {
        Calendar c = date(FIRST_YEAR, FIRST_MONTH, 1);
        c.add(Calendar.MONTH, index);
        return c;
    }

    /** Pages from the first time's month to the second's. */
    public static int getPageOffset(long from, long to) {
        return getPageIndex(ofMillis(to)) - getPageIndex(ofMillis(from));
    }

    /** On the last page (December 2099) or beyond. */
    public static boolean isNearMaxDate(Calendar calendar) {
        return getPageIndex(calendar) >= getPageCount() - 1;
    }

    /** On the first page (February 1901) or before. */
    public static boolean isNearMinDate(Calendar calendar) {
        return getPageIndex(calendar) <= 0;
    }

    public static boolean isInRange(Calendar calendar) {
        return isInRange(calendar, minDate, maxDate);
    }

    /** Whether the day lies from min's day to max's day, both included. */
    public static boolean isInRange(Calendar calendar, Calendar min, Calendar max) {
        if (calendar == null || min == null || max == null) {
            return false;
        }
        int key = day(calendar);
        return key >= day(min) && key <= day(max);
    }

    // ---- weekday names and day time ----

    /** The weekday's name: "周一" for Calendar.SHORT, else "星期一". */
    public static String formatWeek(Calendar calendar, int style) {
        if (calendar == null) {
            return "";
        }
        int index = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        return style == Calendar.SHORT ? WEEK_SHORT[index] : WEEK_LONG[index];
    }

    public static String formatWeekday(Calendar calendar, int style) {
        return formatWeek(calendar, style);
    }

    public static String formatDate(Calendar calendar, int style) {
        return formatWeek(calendar, style);
    }

    public static String formatDateStyle(Calendar calendar, int style) {
        return formatWeek(calendar, style);
    }

    public static String formatRelativeDay(Calendar calendar, int style) {
        return formatWeek(calendar, style);
    }

    public static String getDayLabel(Calendar calendar, int style) {
        return formatWeek(calendar, style);
    }

    public static String getWeekString(Calendar calendar, int style) {
        return formatWeek(calendar, style);
    }

    public static String formatDate(Calendar calendar) {
        return formatWeek(calendar, Calendar.LONG);
    }

    public static String getWeekText(Calendar calendar) {
        return formatWeek(calendar, Calendar.LONG);
    }

    public static String getWeekName(Calendar calendar) {
        return formatWeek(calendar, Calendar.LONG);
    }

    /**
     * Whether the day shows its day weather: for today, from 6:00 until 18:00 now; another day
     * shows its day weather.
     */
    public static boolean isDaytime(Calendar calendar) {
        Calendar now = Calendar.getInstance();
        if (calendar != null && !isSameDay(calendar, now)) {
            return true;
        }
        int hour = now.get(Calendar.HOUR_OF_DAY);
        return hour >= 6 && hour < 18;
    }

    public static boolean isDayTime(Calendar calendar) {
        return isDaytime(calendar);
    }

    // ---- lists ----

    /** Removes the item from the list: every equal entry when all is true, else the first. */
    public static <T> boolean removeItem(List<T> list, T item, boolean all) {
        if (list == null) {
            return false;
        }
        boolean removed = false;
        for (Iterator<T> it = list.iterator(); it.hasNext(); ) {
            T t = it.next();
            if (t == null ? item == null : t.equals(item)) {
                it.remove();
                removed = true;
                if (!all) {
                    break;
                }
            }
        }
        return removed;
    }
}
