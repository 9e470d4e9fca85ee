/*
 * Starts the SDK on the stub server and asks twice for the same interstitial position through
 * TrackingUtils, draining the main looper until each listener reports. The first request must fail
 * without becoming ready; the second must become ready, then visible after the returned loader's
 * onSuccess is called.
 */
package ad.interstitial

import ad.AdSdkOnStubServer
import ads.interstitial.InterstitialAdLoader
import android.app.Activity
import android.os.Looper
import app.callback2.ResultListener
import app.tracking.TrackingUtils
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The home interstitial (position 1201) as HomeAdController asks for it: the ad server's strategy
 * forbids the first chance after install (forbidTimesTotal 1), then gives GDT's ad.
 */
@RunWith(RobolectricTestRunner::class)
class InterstitialAdControllerTest {

    /**
     * Records the listener callbacks the test asserts on; clicks and closes are ignored.
     */
    private class Host : ResultListener {
        var error: Int? = null
        var ready = false
        var visible = false
        override fun onAdError(errorCode: Int) { error = errorCode }
        override fun onAdReady() { ready = true }
        override fun onAdVisible() { visible = true }
        override fun onAdClick() {}
        override fun onAdClose() {}
    }

    private lateinit var activity: Activity

    @Before
    fun setUp() {
        activity = AdSdkOnStubServer.start()
    }

    /**
     * Drains queued main-looper tasks every 20 ms until the condition holds or 10 s pass; it
     * returns quietly on timeout, so the asserts that follow report the failure.
     */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun theFirstChanceIsForbiddenAndTheNextShowsTheVideo() {
        val first = Host()
        TrackingUtils.loadInterstitial(
            InterstitialAdLoader.InterstitialBuilder().setActivity(activity).setAdType(1201).setListener(first).build()
        )
        idleUntil { first.error != null || first.ready }
        assertNotNull(first.error)
        assertFalse(first.ready)

        val second = Host()
        val ad = TrackingUtils.loadInterstitial(
            InterstitialAdLoader.InterstitialBuilder().setActivity(activity).setAdType(1201).setListener(second).build()
        )
        idleUntil { second.error != null || second.ready }
        assertTrue(second.ready)
        // The returned loader's onSuccess is called by hand, and the visible callback is awaited
        // after it.
        ad.onSuccess()
        idleUntil { second.visible }
        assertTrue(second.visible)
        assertNull(second.error)
    }
}
