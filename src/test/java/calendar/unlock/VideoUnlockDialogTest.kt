package calendar.unlock

import ad.init.AdConfig
import ad.init.AdSdkInitializer
import android.app.Activity
import android.os.Looper
import android.view.View
import appbase.AppContextHolder
import com.sdk.adsdk.database.AdSdkDb
import com.evtelix.calendar.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.StubServer

/** The lucky-day query's unlock (position 1401): the dialog's button plays the strategy's reward video (CSJ, not started here, gives way to GDT), and its end unlocks. */
@RunWith(RobolectricTestRunner::class)
class VideoUnlockDialogTest {

    @Test
    fun watchingTheRewardVideoUnlocks() {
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

        var unlocked = 0
        VideoUnlockDialog.showVideoUnlockDialog(activity, 1401, object : VideoUnlockDialog.UnlockListener {
            override fun unlock() {
                unlocked++
            }
        })
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm).performClick()
        val end = System.currentTimeMillis() + 10_000
        while (unlocked == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals(1, unlocked)
    }
}
