/*
 * Starts the ad SDK and the app API on stub servers, loads the almanac tab's rows through
 * HuangLiDataLoader, and takes the one AdFeedParams row among them. That row, turned into feed
 * view parameters by toFeedView(0f), is handed to an AdFeedView that is already attached to the
 * activity. The test then waits for the callback and checks that the view is visible and holds
 * exactly one child. waitFor runs the main looper between polls, so work posted there can run and
 * call back.
 */
package com.evtelix.huangli.ad

import ad.AdSdkOnStubServer
import ad.feed.AdFeedParams
import android.os.Looper
import android.util.Pair
import android.view.View
import android.widget.FrameLayout
import app.api.AppApiOnStubServer
import calendar.tab.HuangLiTabCallback
import com.ralrazo.http.entity.tab.HuangLiTabEntity
import loader.HuangLiDataLoader
import model.HuangLiInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The feed ad in the almanac tab's list: its position's strategy names GDT, whose ad fills the view. */
@RunWith(RobolectricTestRunner::class)
class AdFeedViewTest {

    @Test
    fun theStrategysSourceFillsTheFeedView() {
        val activity = AdSdkOnStubServer.start()
        AppApiOnStubServer.start()
        var rows: List<Any>? = null
        HuangLiDataLoader(object : HuangLiTabCallback {
            override fun onDataLoaded(data: Pair<HuangLiTabEntity, List<Any>>) { rows = data.second }
            override fun onInfoLoaded(info: HuangLiInfo) {}
        }).load()
        // rows is set only in onDataLoaded, so the rows!! below throws if this wait ran out
        // without data.
        waitFor { rows != null }
        val feed = AdFeedView(activity)
        activity.setContentView(FrameLayout(activity).apply { addView(feed) })

        var loaded = false
        var failed = false
        // single() fails the test if the rows hold no AdFeedParams, or more than one.
        feed.loadAd(rows!!.filterIsInstance<AdFeedParams>().single().toFeedView(0f), null, object : AdFeedView.FeedAdCallback {
            override fun onLoaded() { loaded = true }
            override fun onFailed() { failed = true }
            override fun onClosed() {}
        })
        waitFor { loaded || failed }
        assertTrue(loaded)
        assertEquals(View.VISIBLE, feed.visibility)
        assertEquals(1, feed.childCount)
    }

    private fun waitFor(done: () -> Boolean) {
        // After 10 seconds waitFor returns without failing, even if done() is still false, and the
        // assertions that follow report the failure.
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}
