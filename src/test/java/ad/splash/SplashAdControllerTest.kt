package ad.splash

import ad.AdSdkOnStubServer
import ad.listener.AdListener
import analytics.RecordedEvents
import android.app.Activity
import android.os.Looper
import android.widget.FrameLayout
import android.widget.TextView
import com.sdk.adsdk.database.AdSdkDb
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import request.SplashRequest
import java.util.concurrent.Callable
import java.util.concurrent.Executors

/**
 * The splash position's strategy from the ad server (position 1101: CSJ first, then GDT) decides which
 * SDK stand-in is asked. CSJ is not started here (no CSJ app id), so its load fails at once.
 */
@RunWith(RobolectricTestRunner::class)
class SplashAdControllerTest {

    private class Recorder : AdListener {
        var failed: Int? = null
        var loaded = false
        var presented = false
        override fun onAdFailed(i: Int) { failed = i }
        override fun onAdExposed() {}
        override fun onAdLoaded() { loaded = true }
        override fun onAdProgress(current: Int) {}
        override fun onAdClick() {}
        override fun onAdClose() {}
        override fun onAdPresent() { presented = true }
    }

    private lateinit var activity: Activity
    private lateinit var container: FrameLayout

    @Before
    fun setUp() {
        activity = AdSdkOnStubServer.start()
        container = FrameLayout(activity)
        activity.setContentView(container)
    }

    private fun load(position: Int): Recorder {
        val recorder = Recorder()
        val request = SplashRequest.Builder()
            .setSlotId(position)
            .setActivity(activity)
            .setContainer(container)
            .setSkipView(TextView(activity))
            .setListener(recorder)
            .build()
        SplashAdController().loadSplashAd(request)
        val end = System.currentTimeMillis() + 10_000
        while (recorder.failed == null && !recorder.presented && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return recorder
    }

    /**
     * Event type and ad source of each stored ad event, read off the main thread as Room asks, once
     * the presented event (stored on a worker) is there or 5 s have passed.
     */
    private fun storedEvents(): List<Pair<Int, Int>> = Executors.newSingleThreadExecutor().submit(Callable {
        val end = System.currentTimeMillis() + 5_000
        var events: List<Pair<Int, Int>>
        do {
            Thread.sleep(50)
            events = AdSdkDb.getInstance()!!.adEventDao().getAllEvents().map { it.eventType to it.adSource }
        } while (6 to 2 !in events && System.currentTimeMillis() < end)
        events
    }).get()

    @Test
    fun aFailedFirstSourceFallsBackToTheNextOfTheStrategy() {
        val recorder = load(1101)
        assertNull(recorder.failed)
        assertTrue(recorder.loaded && recorder.presented)
        assertEquals(1, container.childCount)
        // Loaded (5) and presented (6) come from GDT (source 2); CSJ (source 1) loaded nothing.
        val events = storedEvents()
        assertTrue(events.contains(5 to 2) && events.contains(6 to 2))
        assertTrue(events.none { it.second == 1 && it.first >= 5 })
    }

    @Test
    fun aStrategyIsFetchedOnceWithinItsPeriod() {
        // Position 1101's strategy stays valid for 600 s.
        assertTrue(load(1101).presented)
        assertTrue(load(1101).presented)
        val fetched = Executors.newSingleThreadExecutor().submit(Callable {
            AdSdkDb.getInstance()!!.adEventDao().getAllEvents().count { it.adPos == 1101 && it.eventType == 3 }
        }).get()
        assertEquals(1, fetched)
    }

    @Test
    fun theSplashIsReportedUnderTheStrategysStatisticEvent() {
        // Position 1101's strategy names its events "ad_splash".
        assertTrue(load(1101).presented)
        val presented = RecordedEvents.of("event").filter { it.endsWith("_present") }
        assertTrue(presented.isNotEmpty() && presented.all { it.startsWith("ad_splash_") })
    }

    @Test
    fun aPositionWithoutSourcesGivesUp() {
        val recorder = load(9)
        assertEquals(1006, recorder.failed)
        assertEquals(0, container.childCount)
    }
}
