/*
 * Tracks when fortune data was last fetched and which fortune periods (tomorrow, week, month) are
 * locked, all in "preferences_fortune". saveExtraConfig stores lock flags from the server, and the
 * mark methods record the current time per period. The is…Unlocked checks combine the flag with
 * whether that recorded time falls in a different day, week or month from now. A check and its
 * mark must use matching keys, because isUnlockExpired chooses the calendar comparison by key
 * name.
 */
package app.prefs

import app.navigation.CalendarUtils
import app.util2.SharedPrefsHelper
import com.ralrazo.http.entity.tab.FortuneTabEntity
import kotlin.math.abs

/**
 * 运势相关偏好设置
 */
object FortunePrefs {

    fun shouldRequestFortune(): Boolean {
        val lastTime = SharedPrefsHelper.get<Long>("preferences_fortune", "key_last_request_success_time", 0L)
        val now = System.currentTimeMillis()
        // True when more than 15 minutes (900,000 ms) separate now and the last success in either
        // direction, or when they fall on different days. A value of 0, meaning never fetched,
        // always qualifies.
        return abs(now - lastTime) > 15 * 60 * 1000 || !CalendarUtils.isSameDay(now, lastTime)
    }

    fun markLastRequestSuccess() {
        SharedPrefsHelper.put("preferences_fortune", "key_last_request_success_time", System.currentTimeMillis())
    }

    fun saveExtraConfig(config: FortuneTabEntity.ExtraConfig?) {
        if (config == null) return
        val editor = SharedPrefsHelper.getEditor("preferences_fortune") ?: return
        var changed = false

        // Only 1 and -1 are saved; any other value keeps the previous flag.
        if (isTrueFlag(config.tomorrowFortuneLock)) {
            SharedPrefsHelper.putValue(editor, "key_fortune_lock_state_tomorrow", config.tomorrowFortuneLock)
            changed = true
        }
        if (isTrueFlag(config.weekFortuneLock)) {
            SharedPrefsHelper.putValue(editor, "key_fortune_lock_state_week", config.weekFortuneLock)
            changed = true
        }
        if (isTrueFlag(config.monthFortuneLock)) {
            SharedPrefsHelper.putValue(editor, "key_fortune_lock_state_month", config.monthFortuneLock)
            changed = true
        }
        if (changed) editor.commit()
    }

    fun isTomorrowFortuneUnlocked(): Boolean {
        // True only while the lock flag is 1 and the last mark is not from today. After
        // markTomorrowFortuneUnlocked it returns false until the day changes.
        return isFortuneLocked("key_fortune_lock_state_tomorrow") && isUnlockExpired("key_fortune_unlock_time_tomorrow")
    }

    fun markTomorrowFortuneUnlocked() {
        SharedPrefsHelper.put("preferences_fortune", "key_fortune_unlock_time_tomorrow", System.currentTimeMillis())
    }

    fun isWeekFortuneUnlocked(): Boolean {
        return isFortuneLocked("key_fortune_lock_state_week") && isUnlockExpired("key_fortune_unlock_time_week")
    }

    fun markWeekFortuneUnlocked() {
        SharedPrefsHelper.put("preferences_fortune", "key_fortune_unlock_time_week", System.currentTimeMillis())
    }

    fun isMonthFortuneUnlocked(): Boolean {
        return isFortuneLocked("key_fortune_lock_state_month") && isUnlockExpired("key_fortune_unlock_time_month")
    }

    fun markMonthFortuneUnlocked() {
        SharedPrefsHelper.put("preferences_fortune", "key_fortune_unlock_time_month", System.currentTimeMillis())
    }

    fun isFortuneLocked(key: String): Boolean {
        // A stored -1, or a missing key (default -1), reads as not locked.
        return !key.isBlank()
                && SharedPrefsHelper.get<Int>("preferences_fortune", key, -1) == 1
    }

    fun isUnlockExpired(unlockTimeKey: String): Boolean {
        val now = System.currentTimeMillis()
        val unlockTime = SharedPrefsHelper.get<Long>("preferences_fortune", unlockTimeKey, 0L)
        // Each key picks its own calendar period. Any key other than the three unlock-time keys
        // returns false.
        return when (unlockTimeKey) {
            "key_fortune_unlock_time_month" -> !CalendarUtils.isSameMonth(now, unlockTime)
            "key_fortune_unlock_time_tomorrow" -> !CalendarUtils.isSameDay(now, unlockTime)
            "key_fortune_unlock_time_week" -> !CalendarUtils.isSameWeek(now, unlockTime)
            else -> false
        }
    }
}
