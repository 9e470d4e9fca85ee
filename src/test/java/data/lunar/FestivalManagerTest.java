package data.lunar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import app.calendar.day.DayInfoCache;
import appbase.AppContextHolder;
import com.ralrazo.app.AppStartUp;
import com.ralrazo.database.entity.FestivalEntity;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FestivalManagerTest {

    @Before
    public void setUp() throws Exception {
        AppContextHolder.context = RuntimeEnvironment.getApplication();
        AppStartUp.await(RuntimeEnvironment.getApplication());
        // The built-in festivals of R.raw.festival go into the festival table, as at start-up.
        offMain(() -> {
            FestivalManager.loadFestivalData();
            return null;
        });
    }

    private static <T> T offMain(Callable<T> call) throws Exception {
        return Executors.newSingleThreadExecutor().submit(call).get();
    }

    private static Calendar day(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.set(year, month - 1, day, 12, 0, 0);
        return c;
    }

    @Test
    public void festivalsShowOnTheirLunarAndGregorianDays() {
        // 2024-02-10 is the first day of the first lunar month, 2025-01-29 too.
        assertEquals("春节", DayInfoCache.getDayInfo(day(2024, 2, 10)).getMainText());
        assertEquals("春节", DayInfoCache.getDayInfo(day(2025, 1, 29)).getMainText());
        assertEquals("国庆节", DayInfoCache.getDayInfo(day(2024, 10, 1)).getMainText());
        // A solar term labels its day; the day before the lunar new year is New Year's Eve.
        assertEquals("清明", DayInfoCache.getDayInfo(day(2024, 4, 4)).getMainText());
        assertEquals("除夕", DayInfoCache.getDayInfo(day(2024, 2, 9)).getMainText());
    }

    @Test
    public void aFestivalLeftOutBeforeItsFirstYearStillShowsInLaterYears() {
        // 国庆节 is kept from 1949 on: a look at 1948 leaves it out, and 2024 still has it.
        assertNotEquals("国庆节", DayInfoCache.getDayInfo(day(1948, 10, 1)).getMainText());
        assertEquals("国庆节", DayInfoCache.getDayInfo(day(2024, 10, 1)).getMainText());
    }

    @Test
    public void aDaysFestivalListHoldsItsLunarFestival() throws Exception {
        // 2024-09-17 is the fifteenth of the eighth lunar month.
        List<FestivalEntity> festivals = offMain(() -> FestivalManager.queryFestivalsForDate(day(2024, 9, 17)));
        assertEquals(1, festivals.size());
        assertEquals("中秋节", festivals.get(0).getName());
    }
}
