/*
 * Sends the overall fortune for today or tomorrow based on the saved birth info. It needs a user
 * with a name, is skipped if the user has already acted on type 1 today, and may first fetch fresh
 * fortune data.
 */
package localpush

import app.birthday.BirthdayReminder
import com.ralrazo.http.entity.LocalPushConfig
import com.ralrazo.http.entity.tab.fortune.FortuneEntity
import app.prefs.FortunePrefs
import app.prefs.LocalPushPrefs
import app.fortune.model.BirthInfo
import app.fortune.FortuneTabHelper
import java.util.Calendar

class FortunePush : LocalPushStrategy() {

    private val pushId = 20201201

    override fun getPushId(): Int = pushId

    override fun trySend(pushMsg: LocalPushConfig.LocalPushMsg, isLate: Boolean): Boolean {
        val userInfo = BirthdayReminder.loadUserInfo()
        if (userInfo == null || !userInfo.hasName()) {
            return false
        }
        if (LocalPushPrefs.isUserActionSameDay(1)) {
            return false
        }
        
        // When a fetch is due, trySend returns true at once and the notification goes out only in
        // onSuccess. The scheduler therefore records this push even if the fetch never succeeds.
        if (FortunePrefs.shouldRequestFortune()) {
            // 先拉取运势数据，成功后再发送通知
            FortuneTabHelper.fetchFortune(userInfo, object : FortuneTabHelper.FortuneLoadListener {
                override fun onSuccess() {
                    sendFortunePush(isLate, userInfo)
                }
            })
            return true
        }
        
        return sendFortunePush(isLate, userInfo)
    }

    fun sendFortunePush(isLate: Boolean, userInfo: BirthInfo): Boolean {
        val entity: FortuneEntity?
        val url: String
        val title: String

        // isLate is true after the config's todayTimeLimit; the push then shows tomorrow's fortune
        // and opens the tomorrow sub-tab.
        if (isLate) {
            entity = FortuneTabHelper.getTomorrowEntity(userInfo, Calendar.getInstance())
            url = "com.evtelix.calendar://fortune/android?subTab=tomorrow"
            title = "明日"
        } else {
            entity = FortuneTabHelper.getTodayEntity(userInfo, Calendar.getInstance())
            url = "com.evtelix.calendar://fortune/android?subTab=today"
            title = "今日"
        }
        
        val whole = entity?.whole
        // With no entity or no whole section there is nothing to show; false lets the scheduler
        // try the next message, and the value is ignored when called from onSuccess.
        if (whole == null) {
            return false
        }
        
        sendNotification(url, "fortune", title + "运势：" + whole.evaluation, "掌握运势，顺势而为，查看详情>>")
        return true
    }
}
