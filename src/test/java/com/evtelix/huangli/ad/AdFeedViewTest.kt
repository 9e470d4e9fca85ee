package com.evtelix.huangli.ad

import ad.init.AdConfig
import ad.init.AdSdkInitializer
import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import appbase.AppContextHolder
import com.sdk.adsdk.database.AdSdkDb
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.StubServer

/** A feed ad in a list (the calendar tab's position 1301): the strategy names GDT, whose ad fills the view. */
@RunWith(RobolectricTestRunner::class)
class AdFeedViewTest {

    @Test
    fun theStrategysSourceFillsTheFeedView() {
        val app = RuntimeEnvironment.getApplication()
        AppContextHolder.context = app
        StubServer.start()
        val db = AdSdkDb.getInstance()
        AdSdkInitializer.init(
            app,
            AdConfig.AdConfigBuilder()
                .setValidBaseUrl(StubServer.baseUrl())
                .setUrgentBaseUrl(StubServer.baseUrl())
                .setAppName("calendar")
                .setGdtAppId("gdt_app")
                .build()
        )
        // The SDK is set up once per process; the wait is for this test's own set-up to finish.
        while (AdSdkDb.getInstance() === db) Thread.sleep(20)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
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
