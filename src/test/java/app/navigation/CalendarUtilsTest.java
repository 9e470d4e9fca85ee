/*
 * Pins down CalendarUtils' month paging, week layout and day arithmetic. Pages cover February 1901
 * to December 2099, one per month. getCalendarByIndex and getPageIndex convert between page and
 * date in both directions. Week counts and indexes depend on the week start passed in. Date codes
 * are yyyyMMdd integers with months counted from one, while Calendar month fields count from zero.
 * The day helper clears the Calendar and sets the hour with minute zero, so tests can place a time
 * near midnight.
 */
package app.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import org.junit.Test;

public class CalendarUtilsTest {

    private static Calendar day(int year, int month, int day, int hour) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, day, hour, 0);
        return c;
    }

    @Test
    public void monthPagesRunFromFebruary1901ToDecember2099() {
        // 2387 pages: 11 months of 1901 plus 198 full years from 1902 to 2099, and 198 × 12 =
        // 2376.
        assertEquals(2387, CalendarUtils.getPageCount());
        Calendar first = CalendarUtils.getCalendarByIndex(0);
        assertEquals(1901, first.get(Calendar.YEAR));
        assertEquals(Calendar.FEBRUARY, first.get(Calendar.MONTH));
        Calendar june2024 = day(2024, Calendar.JUNE, 15, 9);
        int page = CalendarUtils.getPageIndex(june2024);
        assertTrue(CalendarUtils.isSameMonth(june2024, CalendarUtils.getCalendarByIndex(page)));
        // The offset counts months from the first time's month to the second's: June to August
        // 2024 gives 2.
        assertEquals(2, CalendarUtils.getPageOffset(june2024.getTimeInMillis(), day(2024, Calendar.AUGUST, 1, 0).getTimeInMillis()));
        assertTrue(CalendarUtils.isNearMinDate(day(1901, Calendar.FEBRUARY, 20, 0)));
        assertFalse(CalendarUtils.isNearMinDate(day(1901, Calendar.MARCH, 1, 0)));
        assertTrue(CalendarUtils.isNearMaxDate(CalendarUtils.getCalendarByIndex(CalendarUtils.getPageCount() - 1)));
        // The range opens on 19 February 1901 at midnight, so one hour earlier is out.
        assertTrue(CalendarUtils.isInRange(day(1901, Calendar.FEBRUARY, 19, 0)));
        assertFalse(CalendarUtils.isInRange(day(1901, Calendar.FEBRUARY, 18, 23)));
        assertTrue(CalendarUtils.isInRange(day(2099, Calendar.DECEMBER, 31, 23)));
        // All of 31 December 2099 is in range, and 1 January 2100 at midnight is already out.
        assertFalse(CalendarUtils.isInRange(day(2100, Calendar.JANUARY, 1, 0)));
    }

    @Test
    public void aMonthsWeekRowsFollowTheWeekStart() {
        // June 2024 begins on a Saturday and has 30 days.
        long june = day(2024, Calendar.JUNE, 10, 12).getTimeInMillis();
        // With a Sunday start the rows are 26 May–1 Jun, 2–8, 9–15, 16–22, 23–29 and 30 Jun, six
        // in all. With a Monday start they are 27 May–2 Jun, 3–9, 10–16, 17–23 and 24–30, five in
        // all.
        assertEquals(6, CalendarUtils.getWeekCount(june, Calendar.SUNDAY));
        assertEquals(5, CalendarUtils.getWeekCount(june, Calendar.MONDAY));
        Calendar firstCell = CalendarUtils.getFirstWeekStart(june, Calendar.SUNDAY);
        // The first cell is the week-start day on or before the 1st: from Saturday 1 June back to
        // Sunday 26 May.
        assertEquals(20240526, CalendarUtils.day(firstCell));
        long june2 = day(2024, Calendar.JUNE, 2, 8).getTimeInMillis();
        // Week indexes count from 1. 2 June is a Sunday, so it opens row 2 when weeks start on
        // Sunday but stays in row 1 when they start on Monday.
        assertEquals(2, CalendarUtils.getWeekIndex(june2, Calendar.SUNDAY));
        assertEquals(1, CalendarUtils.getWeekIndex(june2, Calendar.MONDAY));
        // Header column 0 is Monday when the week starts on Monday, so 5 and 6 are the weekend.
        assertTrue(CalendarUtils.isSaturday(5, Calendar.MONDAY));
        assertTrue(CalendarUtils.isSunday(6, Calendar.MONDAY));
        assertTrue(CalendarUtils.isSunday(0, Calendar.SUNDAY));
    }

    @Test
    public void daysAreCountedByCalendarDayAndKeyedWithMonthsFromOne() {
        long lateNewYearsEve = day(2023, Calendar.DECEMBER, 31, 23).getTimeInMillis();
        long earlyNewYear = day(2024, Calendar.JANUARY, 1, 1).getTimeInMillis();
        // daysBetween compares calendar dates, not elapsed hours. 23:00 to 01:00 is two hours but
        // crosses one date, giving 1, and the sign follows the argument order.
        assertEquals(1, CalendarUtils.daysBetween(lateNewYearsEve, earlyNewYear));
        assertEquals(-1, CalendarUtils.daysBetween(earlyNewYear, lateNewYearsEve));
        assertFalse(CalendarUtils.isSameDay(lateNewYearsEve, earlyNewYear));
        assertEquals(20240229, CalendarUtils.getDateCode(2024, 2, 29));
        assertEquals(20240229, CalendarUtils.day(day(2024, Calendar.FEBRUARY, 29, 0)));
        // parseDate accepts an unpadded month and day, and the parsed date's code counts months
        // from one.
        assertEquals(20240301, CalendarUtils.day(CalendarUtils.parseDate("2024-3-1")));
        // dateKey keeps its third argument apart, so two keys that differ only there are unequal.
        assertFalse(CalendarUtils.dateKey(5, 5, 0) == CalendarUtils.dateKey(5, 5, 1));
    }
}
