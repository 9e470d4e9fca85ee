package app.notification

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import com.evtelix.calendar.R
import com.ralrazo.notification.ResidentService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** The home screen's start posts the resident notification: date, almanac and weather in one ongoing row. */
@RunWith(RobolectricTestRunner::class)
class ResidentNotificationTest {
    private val manager = RuntimeEnvironment.getApplication()
        .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    @Test
    fun theResidentNotificationIsPostedOngoingWithItsOwnLayout() {
        NotificationHelper.loadAndShowResidentNotification()
        // Loaded on the io thread, then shown from the main thread, or by ResidentService when the daemon is on.
        var posted: Notification? = null
        for (i in 0 until 100) {
            ShadowLooper.idleMainLooper()
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedService?.let {
                Robolectric.buildService(ResidentService::class.java, it).create().startCommand(0, 1)
            }
            posted = shadowOf(manager).getNotification(20201004)
            if (posted != null) break
            Thread.sleep(50)
        }
        assertNotNull(posted)
        assertTrue(posted!!.flags and Notification.FLAG_ONGOING_EVENT != 0)
        assertEquals(R.layout.view_resident_notification, posted.contentView.layoutId)
        assertNotNull(posted.contentIntent)
    }
}
