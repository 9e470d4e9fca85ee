/*
 * Checks that a reward-video request made with an already finishing activity fails at once and
 * does not block a later request from a live activity. The first call reports 1004 with no looper
 * draining; the second is polled for up to 10 s until it loads or fails.
 */
package ad.reward

import ad.AdSdkOnStubServer
import android.app.Activity
import android.os.Looper
import app.tracking.TrackingUtils
import callback.AdListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import request.AdRequest

/** The reward video of the lucky-day unlock (position 1401), asked for as the unlock dialog asks. */
@RunWith(RobolectricTestRunner::class)
class RewardAdControllerTest {

    /**
     * Keeps the load and failure results; the other callbacks are ignored.
     */
    private class Host : AdListener {
        var failed: Int? = null
        var loaded = false
        override fun onComplete() { loaded = true }
        override fun onShow() {}
        override fun onAdClick() {}
        override fun onFinish() {}
        override fun onClose() {}
        override fun onFailed(errorCode: Int) { failed = errorCode }
        override fun onRetryDialog(type: Int) {}
        override fun onRetryCancelled(type: Int) {}
    }

    private fun request(activity: Activity, host: Host): AdRequest =
        AdRequest.Builder().setActivity(activity).setAdPlacement(1401).setAdListener(host).build()

    @Test
    fun aRequestFromAClosingScreenDoesNotBlockTheNextVideo() {
        val activity = AdSdkOnStubServer.start()
        // A second activity is set up and then finished, so it is finishing when the first request
        // is made.
        val closing = Robolectric.buildActivity(Activity::class.java).setup().get().apply { finish() }
        val first = Host()
        TrackingUtils.showRewardVideo(request(closing, first))
        assertEquals(1004, first.failed)

        val second = Host()
        TrackingUtils.showRewardVideo(request(activity, second))
        val end = System.currentTimeMillis() + 10_000
        // The loop also stops on failure, so a failed load ends the wait early and the final
        // assert reports it.
        while (!second.loaded && second.failed == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(second.loaded)
    }
}
