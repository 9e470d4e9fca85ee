/*
 * Decides when to nudge the user toward the fortune feature and posts that nudge.
 * showFortuneGuideNotification saves the time it shows, and shouldShowGuide reads that time, so
 * each guide moves the next one a week later.
 */
package localpush

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Intent
import analytics.Analytics
import appbase.AppContextHolder
import app.birthday.BirthdayReminder
import com.evtelix.calendar.R
import deeplink.DeepLinkHandler
import app.notification.NotificationHelper
import app.prefs.AppRecordPrefs
import app.prefs.LocalPushPrefs
import app.navigation.CalendarUtils

object FortuneGuideNotifier {
    private const val NOTIFY_ID = 20201005

    fun shouldShowGuide(): Boolean {
        val time: Long
        val days: Int

        // Before any guide has shown, the wait is one day from the first home screen entry; after
        // that it is seven days from the last guide. E.g. a guide shown on day 10 is due again on
        // day 17, when daysBetween reaches 7.
        val lastTime = LocalPushPrefs.getFortuneGuideLastShowTime()
        if (lastTime > 0L) {
            days = 7
            time = lastTime
        } else {
            days = 1
            time = AppRecordPrefs.firstEntryHomeActivityTime
        }

        val daysBetween = CalendarUtils.daysBetween(time, System.currentTimeMillis())
        return daysBetween >= days
    }

    /**
     * The same named birth-info check that FortunePush needs before it can send.
     */
    fun isLoggedIn(): Boolean {
        val userInfo = BirthdayReminder.loadUserInfo()
        return userInfo != null && userInfo.hasName()
    }

    @SuppressLint("UnspecifiedImmutableFlag")
    fun showFortuneGuideNotification() {
        val intent = Intent("com.evtelix.calendar.action.local_push_click")
            .putExtra("key_local_push_url", DeepLinkHandler.buildDeepLink("fortune", null))
            .putExtra("key_local_push_event_param", "fortune_guide")
        val pendingIntent = PendingIntent.getBroadcast(
            AppContextHolder.getContext(),
            NOTIFY_ID,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val title = AppContextHolder.getContext().getString(R.string.notification_open_fortune_title)
        val content = AppContextHolder.getContext().getString(R.string.notification_open_fortune_detail)
        NotificationHelper.showNotification(NOTIFY_ID, null, title, content, pendingIntent)
        Analytics.logEvent("localpush_send", "fortune_guide")
        LocalPushPrefs.markFortuneGuideShown()
    }
}
