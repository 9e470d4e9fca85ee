/*
 * Finds calendar days whose almanac text contains a keyword. Each day is turned into a pair of
 * indexes, one in 0..11 and one in 0..59, computed from its month ordinal and its day count. The
 * pair selects a two-string array from an in-memory table that prefillCache loads from
 * AlmanacDictionary; when the table is empty, the dictionary is queried directly. findMatchingDays
 * walks solar or lunar months forward from a start date and collects the results of
 * findMatchingDaysInMonth for each month. Those results skip days before today and record each
 * day's distance from today.
 */
package calendar.almanac;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import app.calendar.db.AlmanacDictionary;
import app.navigation.CalendarUtils;

import com.ralrazo.timerpicker.SolarLunarDatePicker;

import model.AlmanacEntry;

import lunar.LunarCalendar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AlmanacQuery {

    public static final String[] COMMON_ACTIVITIES = {"嫁娶", "会亲友", "理发", "求医", "交易", "动土", "祭祀", "安葬"};
    public static final String[] LIFE_ACTIVITIES = {"嫁娶", "纳采", "纳婿", "安床", "会亲友", "出行", "扫舍", "入学", "理发", "习艺", "伐木", "栽种", "求医", "探病", "针灸", "移徙"};
    public static final String[] BUSINESS_ACTIVITIES = {"开市", "出货财", "赴任", "订盟", "纳财", "立券", "交易", "置产"};
    public static final String[] BUILDING_ACTIVITIES = {"搬家", "盖屋", "开渠", "动土", "作灶", "造仓", "作梁", "上梁", "补垣", "掘井"};
    public static final String[] RITUAL_ACTIVITIES = {"祭祀", "求嗣", "开光", "祈福", "入殓", "安葬", "安香", "除服", "修坟", "行丧"};

    // Keyed by branch * 100 + stem
    public static final SparseArray<String[]> cache = new SparseArray<>();

    /**
     * Fills all 12 × 60 = 720 keys in one pass, and returns at once if the table already holds
     * anything. For example, branch 3 and stem 45 give key 345. Because stem stays below 100, the
     * keys leave gaps but never collide.
     */
    public static void prefillCache(Context context) {
        if (cache.size() != 0) {
            return;
        }

        for (int i = 0; i < 12; i++) {
            for (int j = 0; j < 60; j++) {
                cache.put(i * 100 + j, AlmanacDictionary.queryYiJi(context, i, j));
            }
        }
    }

    /**
     * Negative indexes are not rejected here, but SparseArray.get returns null for any absent key,
     * so they give null as well. Null also comes back before prefillCache has run, which makes the
     * caller query the dictionary itself.
     */
    public static String[] getCachedActivities(int branch, int stem) {
        if (branch > 11 || stem > 59) {
            return null;
        }

        if (cache.size() == 0) {
            return null;
        }

        int key = branch * 100 + stem;
        String[] activities = null;
        try {
            activities = cache.get(key);
        } catch (Exception e) {
        }

        return activities;
    }

    /**
     * Changes start: it is advanced one month per iteration, so the caller's Calendar ends up past
     * the searched range. A monthSpan of zero or less returns an empty list.
     */
    public static List<AlmanacEntry> findMatchingDays(Context context, Calendar start, int monthSpan, String keyword, boolean matchAuspicious, SolarLunarDatePicker.CalendarType calendarType) {
        List<AlmanacEntry> result = new ArrayList<>();
        if (start == null) {
            return result;
        }

        for (int i = 0; i < monthSpan; i++) {
            // Each month is searched on a clone, because findMatchingDaysInMonth moves its
            // argument day by day in solar mode.
            Calendar monthStart = (Calendar) start.clone();

            List<AlmanacEntry> entries = findMatchingDaysInMonth(context, monthStart, keyword, matchAuspicious, calendarType);
            if (entries != null && entries.size() != 0) {
                result.addAll(entries);
            }

            int year = start.get(Calendar.YEAR);
            // Outside 1901..2099, lunar mode also steps by one solar month, since lunar conversion
            // is applied only inside that range.
            if (calendarType == SolarLunarDatePicker.CalendarType.SOLAR || year < 1901 || year > 2099) {
                start.add(Calendar.MONTH, 1);
            } else {
                // Lunar mode moves start to the first day of the next lunar month.
                int[] lunarDate = LunarCalendar.solarToLunar(year, start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
                // Finds the first day of the current lunar month, then adds that month's length,
                // using the leap-month length when lunarDate[3] is 1, to land on the next month's
                // first day.
                Calendar next = LunarCalendar.lunarToCalendar(lunarDate[0], lunarDate[1], 1, lunarDate[3] == 1);
                next.add(Calendar.DAY_OF_MONTH, lunarDate[3] == 1 ? LunarCalendar.leapMonthDays(lunarDate[0]) : LunarCalendar.lunarMonthDays(lunarDate[0], lunarDate[1]));
                start.set(next.get(Calendar.YEAR), next.get(Calendar.MONTH), next.get(Calendar.DAY_OF_MONTH));
            }
        }

        return result;
    }

    /**
     * Returns null for null or empty input or for a month before the current one. Otherwise it
     * returns a list, which may be empty.
     */
    public static List<AlmanacEntry> findMatchingDaysInMonth(Context context, Calendar start, String keyword, boolean matchAuspicious, SolarLunarDatePicker.CalendarType calendarType) {
        if (context == null || start == null || TextUtils.isEmpty(keyword)) {
            return null;
        }

        int year = start.get(Calendar.YEAR);
        int month = start.get(Calendar.MONTH);
        int day = start.get(Calendar.DAY_OF_MONTH);

        Calendar today = Calendar.getInstance();

        // Years outside 1901..2099, earlier years and earlier months of the current year return
        // null. The current month is searched from day 1; its days before today are not listed.
        if (year < 1901 || year > 2099 || year < today.get(Calendar.YEAR)
                || (year == today.get(Calendar.YEAR) && month < today.get(Calendar.MONTH))) {
            return null;
        }

        List<AlmanacEntry> resultList = new ArrayList<>();

        int daysOfThisMonth;
        Calendar startOfMonth;

        if (calendarType == SolarLunarDatePicker.CalendarType.SOLAR) {
            daysOfThisMonth = LunarCalendar.solarMonthDays(year, month);
            // startOfMonth is the caller's own Calendar. It is reset to day 1 and then advanced,
            // ending on the first day of the following month.
            startOfMonth = start;
            startOfMonth.set(Calendar.DAY_OF_MONTH, 1);

        } else {
            // Lunar mode searches the whole lunar month that contains start, beginning at its
            // first day, which may fall in the previous solar month.
            int[] lunarDate = LunarCalendar.solarToLunar(year, month, day);
            startOfMonth = LunarCalendar.lunarToCalendar(lunarDate[0], lunarDate[1], 1, lunarDate[3] == 1);
            daysOfThisMonth = lunarDate[3] == 1 ? LunarCalendar.leapMonthDays(lunarDate[0]) : LunarCalendar.lunarMonthDays(lunarDate[0], lunarDate[1]);
        }

        for (int i = 0; i < daysOfThisMonth; i++) {
            int monthOrder = LunarCalendar.monthOrdinal(startOfMonth.get(Calendar.YEAR), startOfMonth.get(Calendar.MONTH), startOfMonth.get(Calendar.DAY_OF_MONTH));
            int daysAfterEpoch = LunarCalendar.julianDay(startOfMonth.get(Calendar.YEAR), startOfMonth.get(Calendar.MONTH), startOfMonth.get(Calendar.DAY_OF_MONTH));
            // Index into the 12 day officers and the 60-day cycle
            int branch = (daysAfterEpoch - (monthOrder - 2) % 12) % 12;
            int stem = daysAfterEpoch % 60;

            String[] activities = getCachedActivities(branch, stem);

            if (activities == null) {
                activities = AlmanacDictionary.queryYiJi(context, branch, stem);
            }
            String activityText = null;

            if (activities != null) {
                if (matchAuspicious) {
                    // Element 0 is matched when matchAuspicious is true, element 1 otherwise.
                    activityText = activities[0];
                } else {
                    activityText = activities[1];
                }
            }

            if (!TextUtils.isEmpty(activityText) && activityText.contains(keyword)) {
                AlmanacEntry entry = new AlmanacEntry();
                // Cloned because startOfMonth keeps advancing after this entry is stored.
                Calendar date = (Calendar) startOfMonth.clone();
                entry.setCalendar(date);
                // Days before today give a negative span and are left out.
                int span = (int) CalendarUtils.daysBetween(today.getTimeInMillis(), date.getTimeInMillis());
                if (span >= 0) {
                    entry.setDaysFromToday(span);
                    resultList.add(entry);
                }
            }

            startOfMonth.add(Calendar.DAY_OF_MONTH, 1);
        }

        // Only the first entry is flagged, and every entry gets the final list size. The set call
        // stores the same object back.
        for (int j = 0; j < resultList.size(); j++) {
            AlmanacEntry entry = resultList.get(j);
            if (j == 0) {
                entry.setFirst(true);
            }
            entry.setTotalCount(resultList.size());
            resultList.set(j, entry);
        }

        return resultList;
    }
}
