package app.calendar.lunar;

import lunar.LunarCalendar;

/**
 * A day's lunar date and its stem-branch (ganzhi) indexes with their texts: the year's 0..59 in the
 * sixty-cycle from 甲子, the month's and the day's the full LunarCalendar numbers (monthOrdinal,
 * julianDay) that the almanac lookups take, whose % 10 and % 12 are the stem and the branch.
 * Months are from 0, as in Calendar.
 */
public class LunarFormatter {

    public static int[] solarToLunar(int year, int month, int day) {
        return LunarCalendar.solarToLunar(year, month, day);
    }

    /** The year's index, counted by lunar year. */
    public static int getYearGanZhi(int year, int month, int day) {
        return LunarCalendar.nominalAge(year, month, day) % 60;
    }

    /** The month's index; months begin on their solar term (节). */
    public static int getMonthGanZhi(int year, int month, int day) {
        return LunarCalendar.monthOrdinal(year, month, day);
    }

    public static int getDayGanZhi(int year, int month, int day) {
        return LunarCalendar.julianDay(year, month, day);
    }

    public static String getGanZhiText(int index) {
        return LunarCalendar.yearGanzhi(index);
    }

    /** The zodiac animal of a (lunar) year. */
    public static String getZodiac(int year) {
        return LunarCalendar.yearZodiac(year);
    }

    /** e.g. "正月初一", "闰四月十五". */
    public static String formatLunar(int[] lunar) {
        return LunarCalendar.formatLunarDate(lunar);
    }
}
