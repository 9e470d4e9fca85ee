/*
 * Checks the almanac dictionary tables. Each setup waits for the Application's start-up fill to
 * finish and then loads the 宜/忌 table. The tests compare dictionary rows with LunarCalendar's day
 * and month arithmetic, with AlmanacQuery's lucky-day searches, with what HuangLiDetailView shows,
 * and with the keys the interpretation lookup uses. The shared database helper is closed after
 * each test.
 */
package app.calendar.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import app.navigation.CalendarUtils;
import appbase.AppContextHolder;
import calendar.almanac.AlmanacQuery;
import com.ralrazo.home.huangli.view.HuangLiDetailView;
import com.ralrazo.timerpicker.SolarLunarDatePicker;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import lunar.HuangLiDayUtils;
import lunar.LunarCalendar;
import model.AlmanacEntry;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class AlmanacDictionaryTest {
    private Context context;

    @Before
    public void setUp() throws InterruptedException {
        context = RuntimeEnvironment.getApplication();
        AppContextHolder.context = context;
        // The Application fills the almanac tables on its own start-up thread and says so with this broadcast;
        // the queries below wait for it rather than race it for the database.
        ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        // The wait is capped at 60 s; if the broadcast never comes, setup goes on regardless.
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end && app.getBroadcastIntents().stream()
                .noneMatch(i -> "com.evtelix.calendar.action.refresh_huangli".equals(i.getAction()))) {
            // Idling the main looper delivers pending broadcasts, so the recorded intents can
            // change between checks.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        AlmanacDictionary.initHuangliYiJi(CalendarDbUtils.getWritableDatabase(context));
    }

    @After
    public void closeDatabase() {
        // The shared helper instance is closed after each test, so no test starts on the handle
        // the previous one left open.
        CalendarDbHelper.closeInstance();
    }

    @Test
    public void aDaysYiAndJiComeFromTheDictionary() {
        // 2024-02-10 is a 甲辰 day of the 寅 month, a 满 day; 甲 forbids 开仓 and 辰 行丧.
        int jd = LunarCalendar.julianDay(2024, Calendar.FEBRUARY, 10);
        // The second query argument is (jd - (monthOrder - 2) % 12) % 12. For example, with
        // monthOrder 3 and jd % 12 equal to 5, it is (jd - 1) % 12 = 4.
        int monthOrder = LunarCalendar.monthOrdinal(2024, Calendar.FEBRUARY, 10);
        // yearGanzhi is given the day's place in the sixty-cycle, jd % 60, so it names the day
        // rather than a year.
        assertEquals("甲辰", LunarCalendar.yearGanzhi(jd % 60));
        assertArrayEquals(new String[] {"嫁娶 祈福 祭祀 开市 纳财 交易 立券 会亲友", "栽种 安葬 赴任 求医 动土 开仓 行丧"},
                AlmanacDictionary.queryYiJi(context, (jd - (monthOrder - 2) % 12) % 12, jd % 60));
    }

    @Test
    public void aLuckyDayQueryReturnsTheDaysOfTheMonthWhoseYiHoldsTheAct() {
        Calendar month = Calendar.getInstance();
        month.clear();
        month.set(2099, Calendar.MARCH, 1);
        List<AlmanacEntry> days = AlmanacQuery.findMatchingDaysInMonth(context, month, "嫁娶", true,
                SolarLunarDatePicker.CalendarType.SOLAR);
        // 嫁娶 suits 满, 定, 成 and 开 days but no 亥 day; the 卯 month begins at 惊蛰.
        int term = LunarCalendar.getSolarTermDay(2099, 4);
        List<Integer> expected = new ArrayList<>();
        for (int d = 1; d <= 31; d++) {
            int branch = LunarCalendar.julianDay(2099, Calendar.MARCH, d) % 12;
            // Before the term day the month offset is 2, and from that day on it is 3. Adding 12
            // keeps the result non-negative, because Java's % keeps the sign: branch 1 before the
            // term gives (1 - 2 + 12) % 12 = 11.
            int officer = (branch - (d < term ? 2 : 3) + 12) % 12;
            // Branch 11 is the 亥 day that the comment above excludes.
            if ((officer == 2 || officer == 4 || officer == 8 || officer == 10) && branch != 11) {
                expected.add(d);
            }
        }
        List<Integer> found = new ArrayList<>();
        for (AlmanacEntry day : days) {
            found.add(day.getCalendar().get(Calendar.DAY_OF_MONTH));
        }
        assertEquals(expected, found);
        // Only the first entry is checked for the first flag, and only the last one for the total,
        // which must equal the number of days found.
        assertTrue(days.get(0).isFirst());
        assertEquals(expected.size(), days.get(days.size() - 1).getTotalCount());
    }

    @Test
    public void theAlmanacTabShowsTheYiAndJiOfTheRowTheOtherScreensRead() throws InterruptedException {
        // 2026-12-16 (甲子日, 庚子月) .. 12-25 are days whose index in the sixty-cycle lies below the month's.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The loop runs two days either side of the 16th to 25th range.
        for (int d = 14; d <= 27; d++) {
            HuangLiDetailView view = new HuangLiDetailView(activity);
            Calendar day = Calendar.getInstance();
            day.set(2026, Calendar.DECEMBER, d);
            view.setDate(day);
            long end = System.currentTimeMillis() + 10000;
            // Waits up to 10 s for yiText to be filled. If it never is, the empty text is compared
            // with the row and the test fails.
            while (view.yiText.getText().length() == 0 && System.currentTimeMillis() < end) {
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            int jd = LunarCalendar.julianDay(2026, Calendar.DECEMBER, d);
            int monthOrder = LunarCalendar.monthOrdinal(2026, Calendar.DECEMBER, d);
            String[] row = AlmanacDictionary.queryYiJi(context, (jd - (monthOrder - 2) % 12) % 12, jd % 60);
            // The dictionary row separates its terms with one space and the view with two.
            assertEquals(row[0].replace(" ", "  "), view.yiText.getText().toString());
            assertEquals(row[1].replace(" ", "  "), view.jiText.getText().toString());
        }
    }

    @Test
    public void everyTermTheInterpretationLooksUpHasAMeaning() {
        AlmanacDictionary.initHuangliTrans(context, CalendarDbUtils.getWritableDatabase(context));
        Calendar day = Calendar.getInstance();
        // Sixty consecutive days take every value of jd % 60 exactly once, so every day of the
        // sixty-cycle is covered.
        for (int i = 0; i < 60; i++, day.add(Calendar.DATE, 1)) {
            int jd = LunarCalendar.julianDay(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
            // The keys as HuangLiInterpretActivity builds them.
            List<String> keys = new ArrayList<>(List.of(HuangLiDayUtils.getWuXing(0, jd), HuangLiDayUtils.getTaiShen(jd),
                    HuangLiDayUtils.getXingXiu(day).replace("-", "").substring(2, 5) + "宿星"));
            // The 彭祖 text holds its parts separated by two spaces, and each part is looked up on
            // its own.
            keys.addAll(List.of(HuangLiDayUtils.getPengZu(jd).split(" {2}")));
            for (String key : keys) {
                // The key is passed as the failure message, so a failed check names the missing
                // term.
                assertNotNull(key, AlmanacDictionary.queryTrans(context, key));
            }
        }
    }

    @Test
    public void aLuckyDayQueryListsTodayAndLaterDaysWithTheirDayCounts() {
        // This month is searched from its 1st: its days before today are left out.
        Calendar now = Calendar.getInstance();
        // The query gets a clone, so nothing it does to its Calendar moves now.
        List<AlmanacEntry> days = AlmanacQuery.findMatchingDays(context, (Calendar) now.clone(), 2, "祭祀", true,
                SolarLunarDatePicker.CalendarType.SOLAR);
        assertTrue(days.size() > 0);
        for (AlmanacEntry day : days) {
            long span = CalendarUtils.daysBetween(now.getTimeInMillis(), day.getCalendar().getTimeInMillis());
            // A span below zero would mean a day before today had been listed.
            assertTrue(span >= 0);
            assertEquals(span, day.getDaysFromToday());
        }
    }
}
