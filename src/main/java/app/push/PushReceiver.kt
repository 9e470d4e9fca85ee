/*
 * Receives MobPush callbacks. It counts notification shows, opens links for clicked notifications
 * and applies the tags returned by tag queries.
 */
package app.push

import analytics.Analytics
import android.content.Context
import com.mob.pushsdk.MobPushCustomMessage
import com.mob.pushsdk.MobPushNotifyMessage
import com.mob.pushsdk.MobPushReceiver
import app.daemon.DaemonManager
import app.thread.ThreadUtils

class PushReceiver : MobPushReceiver {

    override fun onNotifyMessageReceive(context: Context?, message: MobPushNotifyMessage?) {
        // 通知消息到达
        DaemonManager.startDaemonServices(context)
        if (message == null) return
        Analytics.onEvent("mob_notification_show")
        Analytics.onEvent("all_notification_show")
    }

    override fun onNotifyMessageOpenedReceive(context: Context?, message: MobPushNotifyMessage?) {
        if (message == null) return
        // Only channel 0 messages are handled here; any other returns without reporting.
        if (message.channel != 0) return
        PushManager.reportNotificationClick("mobpush")

        // The link is opened 200 ms later through ThreadUtils, after the click has been reported.
        ThreadUtils.postDelayed({
            PushLinkHandler.handleNotifyClick(context, message)
        }, 200)
    }

    override fun onCustomMessageReceive(context: Context?, message: MobPushCustomMessage?) {
        // 透传消息到达
    }

    override fun onTagsCallback(context: Context?, tags: Array<String>?, operation: Int, errorCode: Int) {
        // Only operation 0 applies tags, and errorCode is not checked.
        if (operation == 0) {
            PushManager.applyTags(context, tags?.toList())
        }
    }

    override fun onAliasCallback(context: Context?, alias: String?, operation: Int, errorCode: Int) {
    }
}
