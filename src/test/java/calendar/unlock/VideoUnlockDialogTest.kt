package calendar.unlock

import ad.AdSdkOnStubServer
import android.os.Looper
import android.view.View
import com.evtelix.calendar.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The lucky-day query's unlock (position 1401): the dialog's button plays the strategy's reward video (CSJ, not started here, gives way to GDT), and its end unlocks. */
@RunWith(RobolectricTestRunner::class)
class VideoUnlockDialogTest {

    @Test
    fun watchingTheRewardVideoUnlocks() {
        val activity = AdSdkOnStubServer.start()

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
