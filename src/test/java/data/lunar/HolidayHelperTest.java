/*
 * Tests how HolidayHelper takes the server's holiday data. isUpdated takes a versioned list of
 * years, each holding month-day items with a status. After that, getVersion returns the sent
 * version and getHolidayType maps a Calendar day to TYPE_REST, TYPE_WORK or -1 for an unmarked
 * day. Setup gives AppContextHolder the test application and waits on AppStartUp before any test
 * touches storage, and isUpdated runs off the main thread through offMain.
 */
package data.lunar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import appbase.AppContextHolder;
import com.evtelix.http.bean.VerData;
import com.ralrazo.app.AppStartUp;
import com.ralrazo.http.entity.tab.CalendarTabEntity.CardCalendar.Holiday;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HolidayHelperTest {

    @Before
    public void setUp() throws InterruptedException {
        AppContextHolder.context = RuntimeEnvironment.getApplication();
        AppStartUp.await(RuntimeEnvironment.getApplication());
    }

    // Room refuses the main thread, as the app's own callers do their database work off it.
    private static <T> T offMain(Callable<T> call) throws Exception {
        // A fresh single-thread executor serves each call; get() blocks until the task ends and
        // rethrows any failure wrapped in an ExecutionException.
        return Executors.newSingleThreadExecutor().submit(call).get();
    }

    private static Calendar day(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        // Months are passed 1-based and Calendar's are 0-based, hence month - 1; the time of day
        // is fixed at 12:00:00.
        c.set(year, month - 1, day, 12, 0, 0);
        return c;
    }

    private static Holiday year(int year, Holiday.Item... items) {
        return new Holiday(year, Arrays.asList(items));
    }

    @Test
    public void aStatutoryHolidayAndAnAdjustedWorkdayAreMarkedOnTheirDays() throws Exception {
        // status 1: a day off, 2: a weekend day worked
        VerData<java.util.List<Holiday>> data = new VerData<>(3, Collections.singletonList(
                year(2025, new Holiday.Item(10, 1, 1), new Holiday.Item(9, 28, 2))));
        assertTrue(offMain(() -> HolidayHelper.isUpdated(data)));

        assertEquals(3, HolidayHelper.getVersion());
        assertEquals(HolidayHelper.TYPE_REST, HolidayHelper.getHolidayType(day(2025, 10, 1)));
        assertEquals(HolidayHelper.TYPE_WORK, HolidayHelper.getHolidayType(day(2025, 9, 28)));
        // No item of the 2025 list names October 9, so the day has no type.
        assertEquals(-1, HolidayHelper.getHolidayType(day(2025, 10, 9)));
    }

    @Test
    public void aYearSentAgainReplacesItsDaysAndKeepsOtherYears() throws Exception {
        offMain(() -> HolidayHelper.isUpdated(new VerData<>(1, Arrays.asList(
                year(2024, new Holiday.Item(10, 1, 1)), year(2025, new Holiday.Item(10, 1, 1))))));
        offMain(() -> HolidayHelper.isUpdated(new VerData<>(2, Collections.singletonList(
                year(2025, new Holiday.Item(10, 2, 1))))));

        assertEquals(HolidayHelper.TYPE_REST, HolidayHelper.getHolidayType(day(2024, 10, 1)));
        // Version 2 sends 2025 again with only October 2, so version 1's 2025 October 1 entry is
        // gone, while its 2024 entry stays.
        assertEquals(-1, HolidayHelper.getHolidayType(day(2025, 10, 1)));
        assertEquals(HolidayHelper.TYPE_REST, HolidayHelper.getHolidayType(day(2025, 10, 2)));
    }
}
