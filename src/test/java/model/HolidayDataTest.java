/*
 * Parses the server's statutory-holiday years with JsonParser into HolidayData and checks the
 * views it builds for 2026-02-20. It covers the current and next year, the holidays left in the
 * year, and one holiday's length and whether a day falls in its break. HolidayAdapter's range and
 * workday text are checked as well.
 */
package model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.adapter.HolidayAdapter;
import app.util2.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ralrazo.http.entity.holiday.StatutoryHolidayEntity;

import java.util.Calendar;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HolidayDataTest {

    // Holiday/Index's years as the server sends them; 春节's workdays come out of order.
    private static final String YEARS = "[{\"year\":2026,\"publish\":1,\"data\":["
            + "{\"name\":\"春节\",\"holiday\":\"2026-02-17\",\"hStart\":\"2026-02-15\",\"hEnd\":\"2026-02-23\","
            + "\"eData\":[\"2026-02-28\",\"2026-02-14\"]},"
            + "{\"name\":\"元旦\",\"holiday\":\"2026-01-01\",\"hStart\":\"2026-01-01\",\"hEnd\":\"2026-01-03\",\"eData\":[]}]},"
            + "{\"year\":2027,\"publish\":0,\"data\":[]}]";

    private static Calendar day(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.set(year, month - 1, day, 15, 0, 0);
        return c;
    }

    @Test
    public void aHolidaysDaysOffAndWorkdaysInOrder() {
        List<StatutoryHolidayEntity.YearHoliday> years =
                JsonParser.fromJson(YEARS, new TypeToken<List<StatutoryHolidayEntity.YearHoliday>>() {}.getType());
        // This day falls inside 春节's break, 02-15 to 02-23.
        Calendar today = day(2026, 2, 20);
        HolidayData data = HolidayData.from(years);
        HolidayData.YearHolidays current = data.currentYear(today);
        assertEquals(2026, current.year());
        // 2027 comes with publish 0, so its year is not official.
        assertFalse(data.nextYear(today).isOfficial());

        // Sorted by day, and on 2026-02-20 only 春节 remains, being under way.
        assertEquals("元旦", current.holidays().get(0).getName());
        List<Holiday> remaining = current.remainingHolidays(today);
        assertEquals(1, remaining.size());
        Holiday springFestival = remaining.get(0);
        // From hStart 02-15 to hEnd 02-23, counting both ends, gives 9 days.
        assertEquals(9, springFestival.getDayCount());
        assertTrue(springFestival.isOnHoliday(today));
        // 02-24 is the day after hEnd, so it lies outside the break.
        assertFalse(springFestival.isOnHoliday(day(2026, 2, 24)));

        HolidayAdapter adapter = new HolidayAdapter(RuntimeEnvironment.getApplication());
        assertEquals("02月15日~02月23日", adapter.formatRange(springFestival).toString());
        // eData arrives as 02-28 then 02-14 and comes out sorted by date, each date with its
        // weekday.
        assertEquals("02月14日(周六)、02月28日(周六)", adapter.formatDates(springFestival));
        // 元旦's empty eData prints as 无.
        assertEquals("无", adapter.formatDates(current.holidays().get(0)));
    }
}
