/*
 * Loads the festival table and a 2025 holiday list off the main thread, then builds
 * WeekPagerAdapter for October 2025 with lunar labels on. The tests read back the label and the
 * holiday type that the adapter puts in a given day's MonthWeekView cell. The helpers find a day's
 * row as its days from firstWeekStart divided by seven, and its column as the remainder.
 */
package app.calendar.view;

import static org.junit.Assert.assertEquals;

import android.widget.FrameLayout;

import app.calendar.day.DayInfoCache;
import app.calendar.view2.MonthWeekView;
import app.navigation.CalendarUtils;
import appbase.AppContextHolder;
import com.evtelix.http.bean.VerData;
import com.ralrazo.http.entity.tab.CalendarTabEntity.CardCalendar.Holiday;
import data.lunar.FestivalManager;
import data.lunar.HolidayHelper;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.Executors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WeekPagerAdapterTest {

    private static Calendar day(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        // The month argument is 1-based and is converted to Calendar's 0-based month. Noon keeps
        // each date well clear of midnight when days are counted.
        c.set(year, month - 1, day, 12, 0, 0);
        return c;
    }

    @Test
    public void theMonthGridMarksLunarDatesFestivalsTermsAndHolidays() throws Exception {
        AppContextHolder.context = RuntimeEnvironment.getApplication();
        // As at start-up and after the calendar tab's data: the festival table, then the holidays (1 off, 2 worked).
        Executors.newSingleThreadExecutor().submit(() -> {
            FestivalManager.loadFestivalData();
            // Version 1 of a 2025 list: 10-01 marked 1 and 09-28 marked 2.
            return HolidayHelper.isUpdated(new VerData<>(1, Collections.singletonList(new Holiday(2025,
                    Arrays.asList(new Holiday.Item(10, 1, 1), new Holiday.Item(9, 28, 2))))));
        }).get();
        // Drops any day info cached before the festival and holiday data were in place.
        DayInfoCache.clearCache();

        Calendar october = day(2025, 10, 1);
        WeekPagerAdapter adapter = new WeekPagerAdapter(RuntimeEnvironment.getApplication(), october, october);
        adapter.setShowLunar(true);
        adapter.setDate(october, adapter.weekStartDay, Calendar.OCTOBER, october);

        assertEquals("国庆节", label(adapter, day(2025, 10, 1)));
        assertEquals(HolidayHelper.TYPE_REST, holiday(adapter, day(2025, 10, 1)));
        assertEquals(HolidayHelper.TYPE_WORK, holiday(adapter, day(2025, 9, 28)));
        // 2025-10-06 is the fifteenth of the eighth lunar month, 10-08 is 寒露, 10-09 the eighteenth.
        assertEquals("中秋节", label(adapter, day(2025, 10, 6)));
        assertEquals("寒露", label(adapter, day(2025, 10, 8)));
        assertEquals("十八", label(adapter, day(2025, 10, 9)));
        // A day with no holiday entry reports -1.
        assertEquals(-1, holiday(adapter, day(2025, 10, 9)));
    }

    private static MonthWeekView row(WeekPagerAdapter adapter, Calendar date) {
        // Days since the grid's first week start give the row: for example, 10 days is row 1,
        // column 3.
        int days = (int) CalendarUtils.daysBetween(adapter.firstWeekStart.getTimeInMillis(), date.getTimeInMillis());
        // A null convertView makes getView build a fresh row for that week.
        return (MonthWeekView) adapter.getView(days / 7, null, new FrameLayout(RuntimeEnvironment.getApplication()));
    }

    private static int column(WeekPagerAdapter adapter, Calendar date) {
        return (int) CalendarUtils.daysBetween(adapter.firstWeekStart.getTimeInMillis(), date.getTimeInMillis()) % 7;
    }

    private static String label(WeekPagerAdapter adapter, Calendar date) {
        return row(adapter, date).mLabels[column(adapter, date)];
    }

    private static int holiday(WeekPagerAdapter adapter, Calendar date) {
        return row(adapter, date).mHolidayTypes[column(adapter, date)];
    }
}
