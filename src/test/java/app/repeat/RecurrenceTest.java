/*
 * Checks the next-occurrence time that a Reminder computes for each repeat type, measured in whole
 * days from now through CalendarUtils.daysBetween. next() builds a Reminder from a start date and
 * reads getEventTime() only after toContentValues(). It also asserts that the 9:30 time of day is
 * kept. The tests then bound how far ahead each occurrence may lie.
 */
package app.repeat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import lunar.LunarCalendar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import reminder.Reminder;

/** The next occurrence that the reminder list and the alarms use, from the start of today on. */
@RunWith(RobolectricTestRunner.class)
public class RecurrenceTest {
    private static Calendar at(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        // clear() zeroes seconds and milliseconds, so every start is exactly 9:30:00.000 on the
        // given day.
        c.clear();
        c.set(year, month, day, 9, 30);
        return c;
    }

    private static Calendar next(Calendar start, RepeatTypes.RepeatType type, boolean lunar) {
        Reminder r = new Reminder();
        r.setContent("x");
        r.setTime(start.getTimeInMillis());
        r.setLunar(lunar);
        r.setRepeatType(type);
        r.toContentValues();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(r.getEventTime());
        // A non-repeating reminder keeps its 2020 start, which lies in the past, so only repeating
        // ones must land today or later.
        assertTrue(type == RepeatTypes.RepeatType.REPEAT_TYPE_NO_REPEAT || daysFromToday(c) >= 0);
        assertEquals(9, c.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, c.get(Calendar.MINUTE));
        return c;
    }

    private static long daysFromToday(Calendar c) {
        return app.navigation.CalendarUtils.daysBetween(System.currentTimeMillis(), c.getTimeInMillis());
    }

    @Test
    public void dailyWeeklyMonthlyAndYearlyRepeatsComeNextOnTheirDay() {
        Calendar start = at(2020, Calendar.JANUARY, 31);
        assertEquals(0, daysFromToday(next(start, RepeatTypes.RepeatType.REPEAT_TYPE_EVERY_DAY, false)));

        Calendar weekly = next(start, RepeatTypes.RepeatType.REPEAT_TYPE_EVERY_WEEK, false);
        // 2020-01-31 was a Friday, so the weekly occurrence keeps that weekday and falls within
        // the next seven days.
        assertEquals(Calendar.FRIDAY, weekly.get(Calendar.DAY_OF_WEEK));
        assertTrue(daysFromToday(weekly) < 7);

        // A monthly repeat on the 31st skips the months without one.
        Calendar monthly = next(start, RepeatTypes.RepeatType.REPEAT_TYPE_EVERY_MONTH, false);
        assertEquals(31, monthly.get(Calendar.DAY_OF_MONTH));
        // Only months with a 31st qualify, so the gap can exceed a month. Seen from 1 February,
        // the next one is 31 March, 58 or 59 days on, and 62 bounds every such gap.
        assertTrue(daysFromToday(monthly) < 62);

        Calendar yearly = next(at(2020, Calendar.MARCH, 10), RepeatTypes.RepeatType.REPEAT_TYPE_EVERY_YEAR, false);
        assertEquals(Calendar.MARCH, yearly.get(Calendar.MONTH));
        assertEquals(10, yearly.get(Calendar.DAY_OF_MONTH));
        assertTrue(daysFromToday(yearly) < 366);

        // Without a repeat the reminder stays at its own time.
        assertEquals(2020, next(start, RepeatTypes.RepeatType.REPEAT_TYPE_NO_REPEAT, false).get(Calendar.YEAR));
    }

    @Test
    public void aLunarYearlyRepeatComesNextOnItsLunarDay() {
        // 2020-01-25 was the first day of the first lunar month.
        Calendar c = next(at(2020, Calendar.JANUARY, 25), RepeatTypes.RepeatType.REPEAT_TYPE_EVERY_YEAR, true);
        int[] lunar = LunarCalendar.solarToLunar(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        assertArrayEquals(new int[] {1, 1}, new int[] {lunar[1], lunar[2]});
        // A lunar year with a leap month runs 383 to 385 days, so the bound is 390 rather than
        // 366.
        assertTrue(daysFromToday(c) < 390);
    }
}
