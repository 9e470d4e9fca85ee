package lunar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import app.calendar.lunar.LunarFormatter;
import java.util.Calendar;
import org.junit.Test;

public class LunarCalendarTest {

    @Test
    public void gregorianDaysBecomeTheirLunarDatesAcrossALeapMonth() {
        // 2024-02-10 is the first day of the year of the dragon; 2024-02-09 is New Year's Eve.
        assertArrayEquals(new int[] {2024, 1, 1, 0}, LunarCalendar.solarToLunar(2024, Calendar.FEBRUARY, 10));
        assertArrayEquals(new int[] {2023, 12, 30, 0}, LunarCalendar.solarToLunar(2024, Calendar.FEBRUARY, 9));
        // 2023 has a leap second month: 2023-03-22 opens it, 2023-04-20 opens the third month.
        assertEquals(2, LunarCalendar.leapMonth(2023));
        assertArrayEquals(new int[] {2023, 2, 1, 1}, LunarCalendar.solarToLunar(2023, Calendar.MARCH, 22));
        assertEquals("闰二月初一", LunarCalendar.formatLunarDate(LunarCalendar.solarToLunar(2023, Calendar.MARCH, 22)));
        assertArrayEquals(new int[] {2023, 3, 1, 0}, LunarCalendar.solarToLunar(2023, Calendar.APRIL, 20));
        Calendar leap = LunarCalendar.lunarToCalendar(2023, 2, 15, true);
        assertEquals("2023-4-5", leap.get(Calendar.YEAR) + "-" + (leap.get(Calendar.MONTH) + 1) + "-" + leap.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void solarTermsFallOnTheirDays() {
        assertEquals("清明", LunarCalendar.solarTermNameOn(2024, Calendar.APRIL, 4));
        assertEquals("冬至", LunarCalendar.solarTermNameOn(2024, Calendar.DECEMBER, 21));
        // 霜降 2023 came at 04:21 on Oct 24, China time.
        assertEquals("", LunarCalendar.solarTermNameOn(2023, Calendar.OCTOBER, 23));
        assertEquals("霜降", LunarCalendar.solarTermNameOn(2023, Calendar.OCTOBER, 24));
    }

    @Test
    public void yearMonthAndDayTakeTheirStemsAndBranches() {
        // The year changes at the lunar new year, the month at its solar term (立春 2024-02-04).
        assertEquals("癸卯", LunarFormatter.getGanZhiText(LunarFormatter.getYearGanZhi(2024, Calendar.FEBRUARY, 9)));
        assertEquals("甲辰", LunarFormatter.getGanZhiText(LunarFormatter.getYearGanZhi(2024, Calendar.FEBRUARY, 10)));
        assertEquals("龙", LunarFormatter.getZodiac(2024));
        assertEquals("乙丑", LunarFormatter.getGanZhiText(LunarFormatter.getMonthGanZhi(2024, Calendar.FEBRUARY, 3)));
        assertEquals("丙寅", LunarFormatter.getGanZhiText(LunarFormatter.getMonthGanZhi(2024, Calendar.FEBRUARY, 4)));
        // 1949-10-01 was a 甲子 day.
        assertEquals("甲子", LunarFormatter.getGanZhiText(LunarFormatter.getDayGanZhi(1949, Calendar.OCTOBER, 1)));
    }
}
