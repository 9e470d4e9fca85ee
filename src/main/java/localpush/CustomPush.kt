/*
 * Sends the configured message as is, shown under id 20201207 and logged with the custom event
 * name.
 */
package localpush

import com.ralrazo.http.entity.LocalPushConfig

class CustomPush : LocalPushStrategy() {

    private val pushId = 20201207

    override fun getPushId(): Int = pushId

    override fun trySend(pushMsg: LocalPushConfig.LocalPushMsg, isLate: Boolean): Boolean {
        var url: String? = null
        // Types other than 1 and 2 yield no link, so trySend returns false and the scheduler tries
        // the next message.
        when (pushMsg.urlType) {
            1 -> url = "com.evtelix.calendar://web/android?url=" + pushMsg.url
            2 -> url = pushMsg.url
        }
        if (url == null || url.isBlank()) {
            return false
        }
        sendNotification(url, "custom", pushMsg.title, pushMsg.desc)
        return true
    }
}
