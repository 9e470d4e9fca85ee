/*
 * Sends the configured daily tip, with its link built from urlType, unless the user has already
 * acted on type 6 today.
 */
package localpush

import com.ralrazo.http.entity.LocalPushConfig
import app.prefs.LocalPushPrefs

class DailyTipsPush : LocalPushStrategy() {

    private val pushId = 20201206

    override fun getPushId(): Int = pushId

    override fun trySend(pushMsg: LocalPushConfig.LocalPushMsg, isLate: Boolean): Boolean {
        // The argument is this message's type in the scheduler, so a same-day user action on type
        // 6 suppresses the tip.
        if (LocalPushPrefs.isUserActionSameDay(6)) {
            return false
        }
        
        var url: String? = null
        when (pushMsg.urlType) {
            1 -> url = "com.evtelix.calendar://web/android?url=" + pushMsg.url
            2 -> url = pushMsg.url
        }
        if (url == null || url.isBlank()) {
            return false
        }
        
        sendNotification(url, "dailytips", pushMsg.title, pushMsg.desc)
        return true
    }
}
