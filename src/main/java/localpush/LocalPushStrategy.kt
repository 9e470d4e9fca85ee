/*
 * Base class for every push type. A subclass supplies its id and decides in trySend whether to
 * send, then calls sendNotification. That call posts a notification whose tap fires a local
 * broadcast carrying the link and the event name.
 */
package localpush

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Intent
import analytics.Analytics
import appbase.AppContextHolder
import com.ralrazo.http.entity.LocalPushConfig
import app.notification.NotificationHelper

abstract class LocalPushStrategy {
    abstract fun getPushId(): Int
    abstract fun trySend(pushMsg: LocalPushConfig.LocalPushMsg, isLate: Boolean): Boolean

    @SuppressLint("UnspecifiedImmutableFlag")
    fun sendNotification(url: String?, eventParam: String?, title: String?, content: String?) {
        if (url == null || url.isBlank()) {
            return
        }
        val intent = Intent("com.evtelix.calendar.action.local_push_click")
            .putExtra("key_local_push_url", url)
            .putExtra("key_local_push_event_param", eventParam)
        // The push id is both the request code and the notification id, so a repeat send of one
        // type replaces its earlier notification, and FLAG_UPDATE_CURRENT refreshes the extras.
        val pendingIntent = PendingIntent.getBroadcast(
            AppContextHolder.getContext(),
            getPushId(),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        
        NotificationHelper.showNotification(getPushId(), null, title, content, pendingIntent)
        Analytics.logEvent("localpush_send", eventParam)
    }
}
