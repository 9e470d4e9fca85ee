/*
 * Expands an event start time plus an rrule or rdate into the occurrence start times that fall
 * inside a window. computeInstanceTimes clamps the window to CalendarUtils.minDate and maxDate. It
 * then either turns each comma-separated yyyyMMdd rdate entry into a time at the event's hour and
 * minute, or reads the rrule frequency and calls the daily, weekly, monthly or yearly adder. Each
 * adder first finds the earliest occurrence not before the window start, using a getFirst or
 * getNextDayStart helper that keeps the event's time of day, then steps by its period. The
 * getPrevious helpers find the latest occurrence not after a bound, never earlier than the event
 * itself. formatInstanceDates lists the solar dates of a lunar anniversary.
 */
package app.repeat;

import android.text.TextUtils;

import app.navigation.CalendarUtils;
import lunar.LunarCalendar;
import lunar.LunarCalendar2;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 解析dtstart、rrule、rdate 计算出在指定时间范围内的可能出现的时间
 */
public class RecurrenceUtils {

    /**
     * 日期加1
     * @param date
     * @param dates
     * @param beginCal
     * @param endCal
     */
    public static void addDailyDates(long date, List<Long> dates, Calendar beginCal, Calendar endCal) {
        if (dates == null || beginCal == null || endCal == null) {
            return;
        }

        // The event's time of day is kept on the first day not earlier than beginCal or the event
        // start. Days are then stepped one at a time while the value stays within [beginCal, endCal).
        Calendar iter = getNextDayStart(date, beginCal);

        // The end is exclusive. For an event at 08:00 with a window from the 1st 00:00 to the 4th
        // 00:00, the 1st, 2nd and 3rd at 08:00 are added.
        while (!iter.before(beginCal) && iter.before(endCal)) {
            dates.add(iter.getTimeInMillis());
            iter.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    /**
     * 获得第一天的Calendar精确为day
     * @param date
     * @param beginCal
     * @return
     */
    public static Calendar getFirstSameDayOfMonth(long date, Calendar beginCal) {
        Calendar iter = Calendar.getInstance();
        iter.setTimeInMillis(date);

        // When the window opens before the event, the event's own start is the first occurrence,
        // unchanged.
        if (beginCal == null || beginCal.before(iter)) {
            // 如果begin时间早于date，则直接返回date
            return iter;
        }

        final int dayOfMonth = iter.get(Calendar.DAY_OF_MONTH);
        final int year = beginCal.get(Calendar.YEAR);
        final int month = beginCal.get(Calendar.MONTH);
        int count = 0;

        while (true) {
            // set with a month past 11 rolls into the next year, and a day past the month's length
            // rolls into the next month, which the day check rejects. A 31st tried in April
            // becomes May 1, is rejected, and May 31 is tried next. Hour and minute from date are
            // kept.
            iter.set(year, month + count, dayOfMonth);
            if (!iter.before(beginCal) && iter.get(Calendar.DAY_OF_MONTH) == dayOfMonth) {
                break;
            }

            count++;
        }

        return iter;
    }

    /**
     * 每月重复，每次月份+1
     * @param date
     * @param dates
     * @param beginCal
     * @param endCal
     */
    public static void addMonthlyDates(long date, List<Long> dates, Calendar beginCal, Calendar endCal) {
        if (dates == null || beginCal == null || endCal == null) {
            return;
        }

        // Each pass resets to this base date and adds count months to it. Calendar.add clamps a
        // 31st to a shorter month's last day, and the day check then skips that month: from Jan
        // 31, February is skipped and Mar 31 is added.
        Calendar iter = getFirstSameDayOfMonth(date, beginCal);
        final int year = iter.get(Calendar.YEAR);
        final int month = iter.get(Calendar.MONTH);
        final int day = iter.get(Calendar.DAY_OF_MONTH);
        int count = 0;

        while (!iter.before(beginCal) && iter.before(endCal)) {
            if (iter.get(Calendar.DAY_OF_MONTH) == day) {
                dates.add(iter.getTimeInMillis());
            }

            iter.set(year, month, day);
            count++;
            iter.add(Calendar.MONTH, count);
        }
    }

    /**
     * 获得第一天的Calendar精确为week
     * @param date
     * @param beginCal
     * @return
     */
    public static Calendar getFirstSameWeekday(long date, Calendar beginCal) {
        Calendar iter = Calendar.getInstance();
        iter.setTimeInMillis(date);

        if (beginCal == null || beginCal.before(iter)) {
            return iter;
        }

        // iter still holds date's time of day, so the result keeps the event's hour and minute.
        int dayOfWeek = iter.get(Calendar.DAY_OF_WEEK);
        iter.set(beginCal.get(Calendar.YEAR), beginCal.get(Calendar.MONTH), beginCal
                .get(Calendar.DAY_OF_MONTH));
        // Moving to dayOfWeek stays within the current locale week and can move backwards, so the
        // following check may push it one week ahead. (Setting DAY_OF_WEEK here would resolve
        // against the week of month left from date.)
        iter.add(Calendar.DAY_OF_MONTH, dayOfWeek - iter.get(Calendar.DAY_OF_WEEK));

        if (iter.before(beginCal)) {
            iter.add(Calendar.WEEK_OF_YEAR, 1);
        }

        return iter;
    }

    /**
     * 每周进一，时间精确到 week
     * @param date
     * @param dates
     * @param beginCal
     * @param endCal
     */
    public static void addWeeklyDates(long date, List<Long> dates, Calendar beginCal, Calendar endCal) {
        if (dates == null || beginCal == null || endCal == null) {
            return;
        }

        Calendar iter = getFirstSameWeekday(date, beginCal);
        final int dayOfWeek = iter.get(Calendar.DAY_OF_WEEK);

        // One value is added per week until endCal, which is exclusive.
        while (!iter.before(beginCal) && iter.before(endCal)) {
            if (iter.get(Calendar.DAY_OF_WEEK) == dayOfWeek) {
                dates.add(iter.getTimeInMillis());
            }

            iter.add(Calendar.WEEK_OF_YEAR, 1);
        }
    }

    /**
     * 获得第一天的Calendar精确为year
     * @param date
     * @param beginCal
     * @return
     */
    public static Calendar getFirstSameDateYear(long date, Calendar beginCal) {
        Calendar iter = Calendar.getInstance();
        iter.setTimeInMillis(date);

        if (beginCal == null || beginCal.before(iter)) {
            // 如果begin时间早于date，则直接返回date
            return iter;
        }

        // The loop runs while the candidate is before beginCal, or while its month and day don't
        // match and fewer than 200 tries were made, because && binds tighter than ||. A Feb 29
        // event tried in a non-leap year rolls to Mar 1 and moves on to a later year.
        final int month = iter.get(Calendar.MONTH);
        final int day = iter.get(Calendar.DATE);
        final int year = beginCal.get(Calendar.YEAR);
        int count = 0;

        // 月日不匹配时最多向后尝试200年
        do {
            iter.set(year + count, month, day);
            count++;
        } while (iter.before(beginCal)
                || (iter.get(Calendar.MONTH) != month || iter.get(Calendar.DATE) != day) && count < 200);

        return iter;
    }

    /**
     * 每年循环，时间精确到 year
     * @param date
     * @param dates
     * @param beginCal
     * @param endCal
     */
    public static void addYearlyDates(long date, List<Long> dates, Calendar beginCal, Calendar endCal) {
        if (dates == null || beginCal == null || endCal == null) {
            return;
        }

        Calendar iter = getFirstSameDateYear(date, beginCal);
        final int month = iter.get(Calendar.MONTH);
        final int day = iter.get(Calendar.DATE);
        final int year = iter.get(Calendar.YEAR);
        final int SAFETY_COUNT = 5;
        int count = 0;
        int yearOffset = 0;

        // Stepping continues past endCal until five occurrences are collected, so a yearly event
        // can yield dates beyond end. A year where set rolls the date over, such as Feb 29 in a
        // non-leap year, is skipped without being counted.
        while (!iter.before(beginCal) && (iter.before(endCal) || count < SAFETY_COUNT)) {
            if (iter.get(Calendar.MONTH) == month && iter.get(Calendar.DATE) == day) {
                dates.add(iter.getTimeInMillis());
                count++;
            }

            yearOffset++;
            iter.set(year + yearOffset, month, day);
        }
    }

    /**
     * 得到不早于beforCal的第一个日期,精确为day
     * @param date
     * @param beforCal
     * @return
     */
    public static Calendar getNextDayStart(long date, Calendar beforCal) {
        Calendar iter = Calendar.getInstance();
        iter.setTimeInMillis(date);

        // When the bound is before the event, the event time itself is returned.
        if (beforCal == null || beforCal.before(iter)) {
            return iter;
        }

        // This moves to the bound's calendar day at the event's time of day. If that time already
        // passed on that day, the next day is used: bound 12:00 with event 08:00 gives 08:00 the
        // next day.
        iter.set(beforCal.get(Calendar.YEAR), beforCal.get(Calendar.MONTH), beforCal
                .get(Calendar.DAY_OF_MONTH));
        if (iter.before(beforCal)) {
            iter.add(Calendar.DAY_OF_MONTH, 1);
        }

        return iter;
    }

    /**
     * 得到beforCal之前以第一个为单位的day
     * @param date
     * @param beforCal
     * @return
     */
    public static Calendar getPreviousDayStart(long date, Calendar beforCal) {
        Calendar iter = Calendar.getInstance();
        iter.setTimeInMillis(date);

        if (beforCal == null || beforCal.before(iter)) {
            return iter;
        }

        iter.set(beforCal.get(Calendar.YEAR), beforCal.get(Calendar.MONTH), beforCal
                .get(Calendar.DAY_OF_MONTH));
        // Mirror of getNextDayStart: steps back a day when the event's time of day falls after the
        // bound, giving the latest day-aligned time not after it.
        if (beforCal.before(iter)) {
            iter.add(Calendar.DAY_OF_MONTH, -1);
        }

        // The result is never earlier than the event start.
        if (iter.getTimeInMillis() < date) {
            iter.setTimeInMillis(date);
        }

        return iter;
    }

    /**
     * 得到beforCal之前以第一个为单位的month
     * @param date
     * @param beforCal
     * @return
     */
    public static Calendar getPreviousSameDayOfMonth(long date, Calendar beforCal) {
        Calendar iter = Calendar.getInstance();
        iter.setTimeInMillis(date);

        if (beforCal == null || beforCal.before(iter)) {
            // 如果begin时间早于date，则直接返回date
            return iter;
        }

        final int dayOfMonth = iter.get(Calendar.DAY_OF_MONTH);
        final int year = beforCal.get(Calendar.YEAR);
        final int month = beforCal.get(Calendar.MONTH);
        int count = 0;

        // Walks months backwards from the bound's month until the event's day exists in that month
        // and is not after the bound.
        while (true) {
            iter.set(year, month + count, dayOfMonth);
            if (!beforCal.before(iter) && iter.get(Calendar.DAY_OF_MONTH) == dayOfMonth) {
                break;
            }

            count--;
        }

        if (iter.getTimeInMillis() < date) {
            iter.setTimeInMillis(date);
        }

        return iter;
    }

    /**
     * 得到指定日期的第一个时间精确到week
     * @param date
     * @param beforCal
     * @return
     */
    public static Calendar getPreviousSameWeekday(long date, Calendar beforCal) {
        Calendar iter = Calendar.getInstance();
        iter.setTimeInMillis(date);

        if (beforCal == null || beforCal.before(iter)) {
            return iter;
        }

        int dayOfWeek = iter.get(Calendar.DAY_OF_WEEK);
        iter.set(beforCal.get(Calendar.YEAR), beforCal.get(Calendar.MONTH), beforCal
                .get(Calendar.DAY_OF_MONTH));
        iter.add(Calendar.DAY_OF_MONTH, dayOfWeek - iter.get(Calendar.DAY_OF_WEEK));

        // Steps back a week at a time until the candidate is not after beforCal.
        while (beforCal.before(iter)) {
            iter.add(Calendar.WEEK_OF_YEAR, -1);
        }

        if (iter.getTimeInMillis() < date) {
            iter.setTimeInMillis(date);
        }

        return iter;
    }

    /**
     * 得到指定日期的第一个时间精确到year
     * @param date
     * @param beforCal
     * @return
     */
    public static Calendar getPreviousSameDateYear(long date, Calendar beforCal) {
        Calendar iter = Calendar.getInstance();
        iter.setTimeInMillis(date);

        if (beforCal == null || beforCal.before(iter)) {
            return iter;
        }

        int month = iter.get(Calendar.MONTH);
        int day = iter.get(Calendar.DATE);
        final int year = beforCal.get(Calendar.YEAR);
        int count = 0;

        // 月日不匹配时最多向前尝试200年
        do {
            // Mirror of getFirstSameDateYear: count moves backwards, and the same && and ||
            // grouping applies, with a limit of 200 tries.
            iter.set(year + count, month, day);
            count--;
        } while (beforCal.before(iter)
                || (iter.get(Calendar.MONTH) != month || iter.get(Calendar.DATE) != day) && count > -200);

        if (iter.getTimeInMillis() < date) {
            iter.setTimeInMillis(date);
        }

        return iter;
    }

    /**
     * 将date 指定字符串（yyyyMMdd）转化成毫秒表示，如果为空或数据不合法时返回最小日期
     * @param date
     * @param hour
     * @param minute
     * @return
     */
    public static long parseDateToMillis(String date, int hour, int minute) {
        try {
            // A wrong length gives minDate, and a non-digit part throws NumberFormatException,
            // which is caught and also gives minDate.
            if (TextUtils.isEmpty(date) || date.length() != 8) {
                // 如果字符串不合法，返回最小日期
                return CalendarUtils.minDate.getTimeInMillis();
            }

            final int year = Integer.parseInt(date.substring(0, 4));
            final int month = Integer.parseInt(date.substring(4, 6));
            final int day = Integer.parseInt(date.substring(6, 8));

            Calendar calendar = Calendar.getInstance();
            // The string month is 1-based and Calendar's is 0-based. Seconds and milliseconds are
            // zeroed. Calendar is lenient here, so an out-of-range month rolls over.
            calendar.set(year, month - 1, day, hour, minute, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            return calendar.getTimeInMillis();
        } catch (Exception e) {
            // ignore
        }

        return CalendarUtils.minDate.getTimeInMillis();
    }

    /**
     * 计算指定日程在指定时间段出现的所有实例的开始时间（毫秒表示）
     * 
     * @param rrule
     *            重复规则
     * @param rdate
     *            重复时间
     * @param eventTime
     *            日程开始时间（毫秒）
     * @param begin
     *            起始时间（毫秒）
     * @param end
     *            截止时间（毫秒）
     * @return
     */
    public static long[] computeInstanceTimes(String rrule, String rdate, long eventTime,
            long begin, long end) {

        boolean hasRrule = !TextUtils.isEmpty(rrule);
        boolean hasRdate = !TextUtils.isEmpty(rdate);

        if (!hasRrule && !hasRdate) {
            return new long[0];
        }

        // begin below minDate is raised to it, and an end outside either limit becomes maxDate.
        if (begin < CalendarUtils.minDate.getTimeInMillis()) {
            begin = CalendarUtils.minDate.getTimeInMillis();
        }

        if (end < CalendarUtils.minDate.getTimeInMillis()
                || end > CalendarUtils.maxDate
                        .getTimeInMillis()) {
            end = CalendarUtils.maxDate.getTimeInMillis();
        }

        Calendar beginCal = Calendar.getInstance();
        beginCal.setTimeInMillis(begin);

        Calendar endCal = Calendar.getInstance();
        endCal.setTimeInMillis(end);

        List<Long> times = new ArrayList<Long>();

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(eventTime);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        // When both strings are present, rdate wins and rrule is ignored.
        if (hasRdate) {
            String[] _instances = rdate.split(",");
            for (String instance : _instances) {
                // Each entry gives one time at the event's hour and minute and is not checked
                // against begin or end. An entry rejected by parseDateToMillis contributes
                // minDate.
                times.add(parseDateToMillis(instance, hour, minute));
            }
        } else if (hasRrule) {
            try {
                RecurrenceRule rule = new RecurrenceRule();
                // Only rule.freq decides the expansion here. No other part of the parsed rule
                // affects the result of this method.
                rule.parse(rrule);
                // 按规则频率生成实例：4 每天、5 每周、6 每月、7 每年
                switch (rule.freq) {
                    case 4:
                        addDailyDates(eventTime, times, beginCal, endCal);
                        break;
                    case 5:
                        addWeeklyDates(eventTime, times, beginCal, endCal);
                        break;
                    case 6:
                        addMonthlyDates(eventTime, times, beginCal, endCal);
                        break;
                    case 7:
                        addYearlyDates(eventTime, times, beginCal, endCal);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                // ignore
            }
        }

        if (times.isEmpty()) {
            return new long[0];
        }

        // Copied in list order, which for rdate is the order the entries were written, not sorted.
        long[] result = new long[times.size()];
        int i = 0;
        for (long time : times) {
            result[i++] = time;
        }

        return result;
    }

    /**
     * 将beginCal到endCal的毫秒，化成天.转成: 20130801,20130815
     * @param begin
     * @param end
     * @return
     */
    public static String formatInstanceDates(long begin, long end) {
        // Builds a comma-separated yyyyMMdd string. It starts with begin's own date, then adds the
        // solar date of the same lunar month and day in each following lunar year while before
        // endCal and up to lunar year 2099.
        if (end < CalendarUtils.minDate.getTimeInMillis()
                || end > CalendarUtils.maxDate
                        .getTimeInMillis()) {
            end = CalendarUtils.maxDate.getTimeInMillis();
        }

        Calendar endCal = Calendar.getInstance();
        endCal.setTimeInMillis(end);

        Calendar iter = Calendar.getInstance();
        iter.setTimeInMillis(begin);

        if (begin < CalendarUtils.minDate.getTimeInMillis()) {
            // Only the year changes, and begin's month and day are kept.
            iter.set(Calendar.YEAR, 1901);
        }

        StringBuilder builder = new StringBuilder();
        DateFormat formatter = new SimpleDateFormat("yyyyMMdd",
                Locale.US);

        // 获得最初的日期
        builder.append(formatter.format(iter.getTime()));

        // 自开始时间的农历日期向后推一年
        int[] lunars = LunarCalendar2.solarToLunar(iter);
        // Indexes 0, 1 and 2 are used below as lunar year, month and day.
        int lunarMonth = lunars[1];
        int lunarDay = lunars[2];
        int lunarYear = lunars[0] + 1;
        lunars[0] = lunarYear;

        if (lunarYear > 2099) {
            return builder.toString();
        }

        iter = LunarCalendar.lunarToCalendar(lunarYear, lunarMonth, lunarDay, false);

        while (iter.before(endCal)) {
            int[] lunarInfo = LunarCalendar2.solarToLunar(iter);

            // A year is recorded only if converting its solar date back gives the same lunar month
            // and day.
            if (lunarInfo[1] == lunarMonth && lunarInfo[2] == lunarDay) {
                // 农历月日一致时记录对应的公历日期
                builder.append(",");
                builder.append(formatter.format(iter.getTime()));
            }

            // The lunar year advances on every pass, whether or not the date matched.
            lunarYear = lunars[0] + 1;
            lunars[0] = lunarYear;

            // 农历年大于2099则退出循环
            if (lunarYear > 2099) {
                break;
            }

            iter = LunarCalendar.lunarToCalendar(lunarYear, lunarMonth, lunarDay, false);
        }

        return builder.toString();
    }
}
