/*
 * Checks three things about BirthInfo: its JSON round trip, the clamping applied to out-of-range
 * stored fields, and how matchesDate treats lunar and solar birthdays. fromJson returns null for
 * text that is not JSON. Otherwise it rebuilds an object equal to the source, with the same cache
 * key. The private day helper clears the Calendar before setting the date, so no time of day from
 * Calendar.getInstance enters the comparison.
 */
package app.fortune.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BirthInfoTest {

    @Test
    public void storedBirthDataReadsBackWithTheSameFields() {
        BirthInfo info = new BirthInfo();
        info.setName("张三");
        info.setGender("female");
        info.setYear(1990);
        info.setMonth(3);
        info.setDay(7);
        info.setLunar(true);

        BirthInfo back = BirthInfo.fromJson(info.toJson());

        assertEquals(info, back);
        assertEquals("张三", back.getName());
        assertEquals("female", back.getGender());
        assertEquals(1990, back.getYear());
        assertEquals(3, back.getMonth());
        assertEquals(7, back.getDay());
        assertTrue(back.isLunar());
        assertEquals(info.getCacheKey(), back.getCacheKey());
        // Unparseable input yields null rather than an exception.
        assertNull(BirthInfo.fromJson("not json"));
    }

    @Test
    public void storedValuesOutOfRangeAreClampedWhenReadBack() {
        // The stored keys are bornYear, bornMonth and bornDay, not the names of the setters.
        BirthInfo back = BirthInfo.fromJson("{\"name\":\"a\",\"gender\":\"male\",\"bornYear\":1800,\"bornMonth\":13,\"bornDay\":0}");
        // A year of 1800 falls back to 1980, month 13 is capped to 12 and day 0 is raised to 1.
        assertEquals(1980, back.getYear());
        assertEquals(12, back.getMonth());
        assertEquals(1, back.getDay());
    }

    @Test
    public void aLunarBirthdayMatchesItsLunarAnniversaryAndASolarOneItsMonthAndDay() {
        BirthInfo lunar = new BirthInfo();
        // 2024-02-10 is the first day of the first lunar month; in 2025 that day is Jan 29.
        lunar.setYear(2024);
        lunar.setMonth(2);
        lunar.setDay(10);
        lunar.setLunar(true);
        assertTrue(lunar.matchesDate(day(2025, Calendar.JANUARY, 29)));
        // A lunar birthday is not matched on its solar month and day.
        assertFalse(lunar.matchesDate(day(2025, Calendar.FEBRUARY, 10)));

        BirthInfo solar = new BirthInfo();
        solar.setYear(1990);
        solar.setMonth(3);
        solar.setDay(7);
        assertTrue(solar.matchesDate(day(2026, Calendar.MARCH, 7)));
        // A solar birthday matches the same month and day in a later year, and the day after does
        // not.
        assertFalse(solar.matchesDate(day(2026, Calendar.MARCH, 8)));
    }

    private static Calendar day(int year, int month, int date) {
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current time and milliseconds, so only the set date remains.
        calendar.clear();
        calendar.set(year, month, date);
        return calendar;
    }
}
