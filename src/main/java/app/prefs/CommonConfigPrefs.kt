/*
 * Reads and writes app-wide switches, ad timing, upgrade-prompt limits and unlock thresholds kept
 * in the "preferences_common_config" file through SharedPrefsHelper. saveConfig takes server
 * values from a CommonConfig, stages them on one editor and commits once. The getters read them
 * back with fallback defaults when a key was never written. Several values are stored in coarse
 * units (seconds, days) and scaled to milliseconds on read. The exit-dialog record packs a daily
 * count and the last show time into one Long with the PrefTimeUtils helpers, so
 * shouldShowExitDialog and increaseExitDialogShowRecord must use the same key.
 */
package app.prefs

import app.util2.SharedPrefsHelper
import calendar.unlock.VideoUnlockDialog
import com.ralrazo.http.entity.CommonConfig

/**
 * 公共配置相关偏好设置
 * 包含通用配置、控制开关、广告配置等
 */
object CommonConfigPrefs {

    /**
     * saveConfig skips blank accounts, so a blank incoming value leaves the previously saved
     * account in place and this returns it.
     */
    fun getWechatOfficialAccount(): String {
        return SharedPrefsHelper.get("preferences_common_config", "key_wechat_official_account", "")
    }

    /**
     * Defaults to enabled until setPersonalRecommendEnabled writes a value.
     */
    fun isPersonalRecommendEnabled(): Boolean {
        return SharedPrefsHelper.get<Boolean>("preferences_common_config", "key_personal_recommend_switch", true)
    }

    fun setPersonalRecommendEnabled(enabled: Boolean) {
        SharedPrefsHelper.put("preferences_common_config", "key_personal_recommend_switch", enabled)
    }

    fun isResidentNotificationEnabled(): Boolean {
        return SharedPrefsHelper.get<Boolean>("preferences_common_config", "key_resident_notification_switch", true)
    }

    fun setResidentNotificationEnabled(enabled: Boolean) {
        SharedPrefsHelper.put("preferences_common_config", "key_resident_notification_switch", enabled)
    }

    val isLoginEntryShown: Boolean
        get() {
            // Only a stored 1 shows the entry. The -1 default, and a -1 that saveConfig may store
            // because isTrueFlag accepts it, both read as hidden.
            val value = SharedPrefsHelper.get<Int>("preferences_common_config", "key_show_login_entry", -1)
            return value != null && value == 1
        }

    fun canTrafficDirectDownload(): Boolean {
        // Defaults to allowed (1) when never saved. A -1 stored by saveConfig reads as false.
        val value = SharedPrefsHelper.get<Int>("preferences_common_config", "key_can_traffic_direct_download", 1)
        return value != null && value == 1
    }

    val hotStartInterstitialInterval: Long
        get() {
            // Stored in seconds and returned in milliseconds; for example 30 becomes 30,000 ms,
            // and the default 0 gives 0 ms.
            val value = SharedPrefsHelper.get<Int>("preferences_common_config", "key_hot_start_interstitial_interval", 0)
            return value * 1000L
        }

    val hotStartSplashInterval: Long
        get() {
            val value = SharedPrefsHelper.get<Int>("preferences_common_config", "key_hot_start_splash_interval", 0)
            return value * 1000L
        }

    // ==================== VideoUnlockDialog Configuration ====================

    /**
     * 判断解梦是否已解锁
     */
    val isDreamUnlocked: Boolean
        get() {
            // Passes the file, the dream search counter key and the stored unlock threshold. The
            // threshold defaults to -1 until saveConfig writes adConfig.timesUnlockDream.
            return VideoUnlockDialog.isUnlockCountReached(
                "preferences_common_config",
                "key_search_times_dream",
                SharedPrefsHelper.get<Int>("preferences_common_config", "key_times_unlock_dream", -1)
            )
        }

    /**
     * The file and key match those read by isDreamUnlocked, so the counter recorded here is the
     * one that check uses.
     */
    fun resetDreamSearchTimes() {
        VideoUnlockDialog.recordUnlockCount(
                "preferences_common_config",
                "key_search_times_dream"
        )
    }

    val isLuckyDayUnlocked: Boolean
        get() {
            // Same pattern as isDreamUnlocked, using the lucky-day keys and the threshold from
            // adConfig.timesUnlockLuckyDay. The search key must stay in sync with
            // resetLuckyDaySearchTimes.
            return VideoUnlockDialog.isUnlockCountReached(
                "preferences_common_config",
                "key_search_times_telderix",
                SharedPrefsHelper.get<Int>("preferences_common_config", "key_times_unlock_luckyday", -1)
            )
        }

    fun resetLuckyDaySearchTimes() {
        VideoUnlockDialog.recordUnlockCount(
                "preferences_common_config",
                "key_search_times_telderix"
        )
    }

    /**
     * 保存公共配置到 SharedPreferences
     */
    fun saveConfig(config: CommonConfig?) {
        if (config == null) return
        val editor = SharedPrefsHelper.getEditor("preferences_common_config") ?: return
        // Tracks whether anything was staged, so the commit at the end runs only when needed.
        var changed = false

        // Only 1 or -1 are stored. Any other value, such as 0, leaves the previously stored flag
        // untouched.
        if (isTrueFlag(config.canTrafficDirectDownload)) {
            SharedPrefsHelper.putValue(editor, "key_can_traffic_direct_download", config.canTrafficDirectDownload)
            changed = true
        }

        // Negative hot-start intervals count as absent and are skipped. Exit show times and both
        // unlock thresholds are written whenever adConfig is present.
        config.adConfig?.let { adConfig ->
            if (adConfig.hotStartSplashInterval >= 0) {
                SharedPrefsHelper.putValue(editor, "key_hot_start_splash_interval", adConfig.hotStartSplashInterval)
            }
            if (adConfig.hotStartInterstitialInterval >= 0) {
                SharedPrefsHelper.putValue(editor, "key_hot_start_interstitial_interval", adConfig.hotStartInterstitialInterval)
            }
            SharedPrefsHelper.putValue(editor, "key_exit_dialog_show_times", adConfig.exitDialogShowTimes)
            // This interval must be strictly positive, whereas the two hot-start intervals accept
            // 0.
            if (adConfig.exitDialogShowInterval > 0) {
                SharedPrefsHelper.putValue(editor, "key_exit_dialog_show_interval", adConfig.exitDialogShowInterval)
            }
            SharedPrefsHelper.putValue(editor, "key_times_unlock_luckyday", adConfig.timesUnlockLuckyDay)
            SharedPrefsHelper.putValue(editor, "key_times_unlock_dream", adConfig.timesUnlockDream)
            changed = true
        }

        if (isTrueFlag(config.showLoginEntry)) {
            SharedPrefsHelper.putValue(editor, "key_show_login_entry", config.showLoginEntry)
            changed = true
        }
        val account = config.wechatOfficialAccount?.takeIf { !it.isBlank() }
        if (account != null) {
            SharedPrefsHelper.putValue(editor, "key_wechat_official_account", account)
            changed = true
        }

        // Each upgrade limit is written only when non-negative; a negative value keeps the old
        // one.
        config.upgradeConfig?.let { upgrade ->
            if (upgrade.ignoreAutoCheckDays >= 0) {
                SharedPrefsHelper.putValue(editor, "key_upgrade_ignore_autocheck_days", upgrade.ignoreAutoCheckDays)
                changed = true
            }
            if (upgrade.dailyAutoCheckDialogNotShowTimes >= 0) {
                SharedPrefsHelper.putValue(editor, "key_upgrade_daily_autocheck_dialog_not_showtimes", upgrade.dailyAutoCheckDialogNotShowTimes)
                changed = true
            }
            if (upgrade.dailyAutoCheckDialogShowTimes >= 0) {
                SharedPrefsHelper.putValue(editor, "key_upgrade_daily_autocheck_dialog_showtimes", upgrade.dailyAutoCheckDialogShowTimes)
                changed = true
            }
            if (upgrade.totalAutoCheckDialogShowTimes >= 0) {
                SharedPrefsHelper.putValue(editor, "key_upgrade_total_autocheck_dialog_showtimes", upgrade.totalAutoCheckDialogShowTimes)
                changed = true
            }
        }

        if (changed) {
            // commit writes synchronously, so the values are persisted by the time saveConfig
            // returns.
            editor.commit()
        }
    }

    // ==================== Ad Config ====================

    fun shouldShowExitDialog(): Boolean {
        val showRecord = SharedPrefsHelper.get<Long>("preferences_common_config", "key_exit_dialog_show_record", 0L)
        val unpacked = unpackTimesAndTime(showRecord)
        val today = System.currentTimeMillis()
        val record = getTodayCount("preferences_common_config", "key_exit_dialog_show_record")
        // The last show time is 0 when the dialog was never shown, so the interval check below
        // passes.
        val lastShowTime = unpacked.second

        // When the server never sent a limit, this allows one show per day.
        val maxTimes = SharedPrefsHelper.get<Int>("preferences_common_config", "key_exit_dialog_show_times", 1)
        // Only today's count is compared. A count from another day reads as 0.
        if (record >= maxTimes) return false

        // Stored in seconds; for example 60 requires 60,000 ms since the last show. With the
        // default 0, any elapsed time passes.
        val showRecordInterval = SharedPrefsHelper.get<Int>("preferences_common_config", "key_exit_dialog_show_interval", 0).toLong() * 1000L
        return (today - lastShowTime) >= showRecordInterval
    }

    fun increaseExitDialogShowRecord() {
        // getTodayCount drops counts from other days. For example, two shows yesterday and none
        // today store a count of 1 with the current time.
        val count = getTodayCount("preferences_common_config", "key_exit_dialog_show_record")
        SharedPrefsHelper.put("preferences_common_config", "key_exit_dialog_show_record", packTimesAndTime(count + 1, System.currentTimeMillis()))
    }

    // ==================== Upgrade Config ====================

    val ignoreAutoCheckIntervalMillis: Long
        get() {
            // Stored in days; for example 3 gives 3 × 86,400,000 = 259,200,000 ms. The default 0
            // means no ignore window.
            val days = SharedPrefsHelper.get<Int>("preferences_common_config", "key_upgrade_ignore_autocheck_days", 0)
            return days * 24 * 60 * 60 * 1000L
        }

    /**
     * This getter and the next two fall back to 0, 1 and 3 when saveConfig never stored a
     * non-negative value.
     */
    val dailyAutoCheckDialogNotShowTimes: Int
        get() = SharedPrefsHelper.get<Int>("preferences_common_config", "key_upgrade_daily_autocheck_dialog_not_showtimes", 0)

    val dailyAutoCheckDialogShowTimes: Int
        get() = SharedPrefsHelper.get<Int>("preferences_common_config", "key_upgrade_daily_autocheck_dialog_showtimes", 1)

    val totalAutoCheckDialogShowTimes: Int
        get() = SharedPrefsHelper.get<Int>("preferences_common_config", "key_upgrade_total_autocheck_dialog_showtimes", 3)
}
