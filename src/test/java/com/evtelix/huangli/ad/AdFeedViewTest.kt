package com.evtelix.huangli.ad

import ad.AdSdkOnStubServer
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A feed ad in a list (the calendar tab's position 1301): the strategy names GDT, whose ad fills the view. */
@RunWith(RobolectricTestRunner::class)
class AdFeedViewTest {

    @Test
    fun theStrategysSourceFillsTheFeedView() {
        val activity = AdSdkOnStubServer.start()
        val feed = AdFeedView(activity)
        activity.setContentView(FrameLayout(activity).apply { addView(feed) })

        var loaded = false
        var failed = false
        feed.loadAd(AdFeedView.AdFeedConfig(1301, "AD_CODE_ID_1", "AD_POS_ID_1"), null, object : AdFeedView.FeedAdCallback {
            override fun onLoaded() { loaded = true }
            override fun onFailed() { failed = true }
            override fun onClosed() {}
        })
        val end = System.currentTimeMillis() + 10_000
        while (!loaded && !failed && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(loaded)
        assertEquals(View.VISIBLE, feed.visibility)
        assertEquals(1, feed.childCount)
    }
}
