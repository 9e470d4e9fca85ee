/*
 * Sends the configured title and text with a fixed link to the history-today page, unless the user
 * has already acted on type 8 today.
 */
package localpush

import com.ralrazo.http.entity.LocalPushConfig
import app.prefs.LocalPushPrefs

class HistoryTodayPush : LocalPushStrategy() {

    private val pushId = 20201208

    override fun getPushId(): Int = pushId

    override fun trySend(pushMsg: LocalPushConfig.LocalPushMsg, isLate: Boolean): Boolean {
        if (LocalPushPrefs.isUserActionSameDay(8)) {
            return false
        }
        sendNotification("com.evtelix.calendar://historytoday/android", "historytoday", pushMsg.title, pushMsg.desc)
        return true
    }
}
