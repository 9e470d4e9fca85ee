/*
 * Records local push timing in "preferences_local_push": the last fetch success and failure times,
 * per-push send and user-action times keyed by a push id suffix, and a packed daily send counter.
 * recordLocalPush updates the counter and the per-id time together on one editor. The query
 * methods compare stored times by calendar day through CalendarUtils.
 */
package app.prefs

import app.navigation.CalendarUtils
import app.util2.SharedPrefsHelper

/**
 * 本地推送相关偏好设置
 */
object LocalPushPrefs {

    fun getLastFetchSuccessTime(): Long {
        return SharedPrefsHelper.get<Long>("preferences_local_push", "key_last_fetch_success_time", 0L)
    }

    fun setLastFetchSuccessTime(time: Long) {
        // Non-positive times are ignored, so this setter never resets the stored time to 0.
        if (time > 0) {
            SharedPrefsHelper.putLong("preferences_local_push", "key_last_fetch_success_time", time)
        }
    }

    fun getLastFetchFailTime(): Long {
        return SharedPrefsHelper.get<Long>("preferences_local_push", "key_last_fetch_fail_time", 0L)
    }

    fun setLastFetchFailTime(time: Long) {
        if (time > 0) {
            SharedPrefsHelper.putLong("preferences_local_push", "key_last_fetch_fail_time", time)
        }
    }

    fun isUserActionSameDay(pushId: Int): Boolean {
        // The key is suffixed with the push id; for example id 7 reads "key_user_action_time_7".
        val userActionTime = SharedPrefsHelper.get<Long>("preferences_local_push", "key_user_action_time_" + pushId, 0L)
        return CalendarUtils.isSameDay(userActionTime, System.currentTimeMillis())
    }

    fun isLocalPushSentAfter(pushId: Int, sendTime: Long): Boolean {
        val lastPushTime = SharedPrefsHelper.get<Long>("preferences_local_push", "key_last_local_push_time_" + pushId, 0L)
        // A stored 0 means never sent for this id and returns false. Otherwise the result is true
        // when the last send for that id falls on the same day as sendTime.
        return lastPushTime > 0 && CalendarUtils.isSameDay(lastPushTime, sendTime)
    }

    fun getTodayLocalPushStats(): Pair<Int, Long> {
        val stats = SharedPrefsHelper.get<Long>("preferences_local_push", "key_today_local_push_times", 0L)
        // first is the send count; second is the time of the last recorded send.
        return unpackTimesAndTime(stats)
    }

    /**
     * @param pushId 本地推送Id
     * @param sendTime 发送本地推送的毫秒时间戳
     */
    fun recordLocalPush(pushId: Int, sendTime: Long) {
        val editor = SharedPrefsHelper.getEditor("preferences_local_push") ?: return
        val stats = getTodayLocalPushStats()
        // The count continues only when the last recorded send is on the same day as sendTime. For
        // example, (3, earlier today) becomes 4, while a record from yesterday restarts at 1.
        val todayPushStats = if (stats.second > 0L && CalendarUtils.isSameDay(sendTime, stats.second)) {
            stats.first + 1
        } else 1
        SharedPrefsHelper.putValue(editor, "key_today_local_push_times", packTimesAndTime(todayPushStats, sendTime))
        // Ids of 0 or less update only the daily counter.
        if (pushId > 0) {
            SharedPrefsHelper.putValue(editor, "key_last_local_push_time_" + pushId, sendTime)
        }
        // apply writes asynchronously, unlike the commit used by the save methods.
        editor.apply()
    }

    fun recordUserAction(pushId: Int) {
        SharedPrefsHelper.putLong("preferences_local_push", "key_user_action_time_" + pushId, System.currentTimeMillis())
    }

    fun getFortuneGuideLastShowTime(): Long {
        return SharedPrefsHelper.get<Long>("preferences_local_push", "key_fortune_guide_last_show_time", 0L)
    }

    fun markFortuneGuideShown() {
        SharedPrefsHelper.putLong("preferences_local_push", "key_fortune_guide_last_show_time", System.currentTimeMillis())
    }
}
