/*
 * Walks the lock-screen flow from a SCREEN_ON broadcast to the unlock tap. A default
 * InitConfig.AdLock is stored first, and ScreenLockReceiver is called directly. The activity it
 * starts is then built from that same intent.
 */
package com.evtelix.adsdk.adlock

import android.content.Intent
import android.view.View
import android.widget.TextView
import app.config.AdLockStore
import appbase.AppContextHolder
import com.evtelix.adsdk.adlock.view.AdLockActivity
import com.sdk.adsdk.R
import com.sdk.adsdk.entity.InitConfig
import com.sdk.adsdk.receiver.ScreenLockReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Lock-screen ad: the screen coming on opens the page, which shows the lunar date and unlocks on a tap. */
@RunWith(RobolectricTestRunner::class)
class AdLockActivityTest {

    @Test
    fun screenOnOpensTheLockPageWhichUnlocksOnTap() {
        val app = RuntimeEnvironment.getApplication()
        AppContextHolder.context = app
        AdLockStore.update(InitConfig.AdLock())
        ScreenLockReceiver().onReceive(app, Intent(Intent.ACTION_SCREEN_ON))
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(AdLockActivity::class.java.name, intent.component?.className)

        val activity = Robolectric.buildActivity(AdLockActivity::class.java, intent).setup().get()
        // The lunar date text is expected to contain 月, the character for a month.
        assertTrue(activity.findViewById<TextView>(R.id.adsdk_tv_lunar_date).text.contains("月"))
        activity.findViewById<View>(R.id.adsdk_fl_unlock).performClick()
        // isFinishing is true once the tap has called finish().
        assertTrue(activity.isFinishing)
    }
}
