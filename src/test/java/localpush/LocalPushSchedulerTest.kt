/*
 * Runs LocalPushScheduler ticks on a config cached in VersionedJsonCache and checks notification
 * 20201208. It must be posted inside the message window and not again the same day, and be absent
 * outside the window or with notifications off. After midnight the config is fetched again from
 * AppApiOnStubServer and the notification cleared, and a tap must open its screen once. The clock
 * moves by changing the default time zone, which the test restores in finally.
 */
package localpush

import android.app.NotificationManager
import android.content.Context
import app.api.AppApiOnStubServer
import app.cache.VersionedJsonCache
import app.prefs.LocalPushPrefs
import com.ralrazo.app.CalendarApplication
import com.ralrazo.historytoday.view.HistoryTodayActivity
import com.ralrazo.http.entity.LocalPushConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.SimpleTimeZone
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class LocalPushSchedulerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /** Today's config is cached (fetched today), so one tick pushes from it without the network. */
    private fun tick(config: LocalPushConfig) {
        LocalPushPrefs.setLastFetchSuccessTime(System.currentTimeMillis())
        VersionedJsonCache.putJson("cache_key_local_push_config", config)
        val scheduler = LocalPushScheduler()
        scheduler.onCreate()
        scheduler.onTick(1)
    }

    /**
     * startTime and endTime count seconds from local midnight, so 0 to 86399 spans the whole day.
     */
    private fun historyToday(startTime: Int, endTime: Int) = LocalPushConfig(
        dailyTimes = 3, pushInterval = 0, startTime = startTime, endTime = endTime,
        pushMsgList = listOf(LocalPushConfig.LocalPushMsg(8, "历史上的今天", "看看今天发生了什么"))
    )

    @Test
    fun aMessageOfTheConfigIsPushedInsideItsTimeWindowOnce() {
        tick(historyToday(0, 86399))
        val posted = shadowOf(manager).getNotification(20201208)
        assertEquals("历史上的今天", shadowOf(posted).contentTitle)

        // Already sent today: the next tick pushes nothing more.
        manager.cancelAll()
        tick(historyToday(0, 86399))
        assertEquals(0, shadowOf(manager).size())
    }

    @Test
    fun nothingIsPushedOutsideTheWindowOrWithNotificationsOff() {
        // Seconds since local midnight, e.g. 10:30:00 gives 37800. Within the first minute the end
        // clamps to 0, so the start moves to 86399 to keep the window empty.
        val now = ((System.currentTimeMillis() + java.util.TimeZone.getDefault().rawOffset) % 86400000L / 1000L).toInt()
        // A window that ended before now.
        tick(historyToday(0, maxOf(0, now - 60)).also { if (now < 60) it.startTime = 86399 })
        assertNull(shadowOf(manager).getNotification(20201208))

        shadowOf(manager).setNotificationsEnabled(false)
        tick(historyToday(0, 86399))
        assertNull(shadowOf(manager).getNotification(20201208))
    }

    /** A zone in which the instant [now] reads [hour] o'clock. */
    private fun zoneAt(now: Long, hour: Int): TimeZone {
        val day = 86400000L
        // The offset is the wanted hour minus now, modulo a day, moved into ±12 hours. With now at
        // 10:00 UTC, hour 13 gives +3 hours; hour 2 gives 16 hours, minus 24, so -8 hours.
        val offset = Math.floorMod(hour * 3600000L - now, day).let { if (it > day / 2) it - day else it }
        return SimpleTimeZone(offset.toInt(), "test")
    }

    @Test
    fun theDayAfterTheDailyLimitWasReachedTheSchedulerRunsAgain() {
        AppApiOnStubServer.start()
        val zone = TimeZone.getDefault()
        val now = System.currentTimeMillis()
        try {
            // 13:00, with today's config fetched at 03:00: one push a day.
            TimeZone.setDefault(zoneAt(now, 13))
            // Ten hours before 13:00 is 03:00 the same day, so the cached config counts as fetched
            // today and the first ticks do not fetch.
            LocalPushPrefs.setLastFetchSuccessTime(now - 10 * 3600000L)
            VersionedJsonCache.putJson("cache_key_local_push_config", historyToday(0, 86399).apply { dailyTimes = 1 })
            val scheduler = LocalPushScheduler()
            scheduler.onCreate()
            scheduler.onTick(1)
            assertNotNull(shadowOf(manager).getNotification(20201208))
            scheduler.onTick(2)

            // Past midnight: the new day's config is fetched and yesterday's push is cleared.
            TimeZone.setDefault(zoneAt(now, 2))
            // At 02:00 in the new zone, the fetch time reads 16:00 of the day before, so this tick
            // fetches again and stores a time at or after now.
            scheduler.onTick(3)
            assertTrue(LocalPushPrefs.getLastFetchSuccessTime() >= now)
            assertNull(shadowOf(manager).getNotification(20201208))
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun oneTapOnAPushOpensItsScreenOnce() {
        // The receivers that the start registers once privacy is agreed (initBackgroundServices).
        CalendarApplication.registerReceivers()
        tick(historyToday(0, 86399))
        shadowOf(manager).getNotification(20201208).contentIntent.send()
        ShadowLooper.idleMainLooper()
        // Collects every started activity until none is left, so a second start of the screen
        // would show as a second entry.
        val opened = generateSequence { shadowOf(app).nextStartedActivity }.map { it.component?.className }.toList()
        assertEquals(listOf(HistoryTodayActivity::class.java.name), opened)
    }
}
