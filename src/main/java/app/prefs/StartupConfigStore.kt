/*
 * Keeps startup flags and server-supplied settings in the "preferences_startup_config" store
 * through SharedPrefsHelper. Each getter passes a fixed default, so callers get a usable value
 * before any configuration has been saved. saveStartupConfig stages only the fields that pass its
 * checks on one editor and commits once, leaving earlier or default values in place for everything
 * else. Some getters scale the stored number by 1000 before returning it, while
 * getHeartbeatInterval returns its value as stored. The notification-permission guide counter and
 * timestamp are written directly by their own increment and record methods, not by
 * saveStartupConfig.
 */
package app.prefs

import android.text.TextUtils
import app.util2.SharedPrefsHelper
import com.ralrazo.http.entity.StartupConfig
import device.check.DeviceBrandChecker

object StartupConfigStore {

    fun isPrivacyAgreed(): Boolean {
        return SharedPrefsHelper.get("preferences_startup_config", "key_privacy_agree", false) as Boolean
    }

    fun markPrivacyAgreed() {
        SharedPrefsHelper.set("preferences_startup_config", "key_privacy_agree", true)
    }

    fun isPermissionRequested(): Boolean {
        return SharedPrefsHelper.get("preferences_startup_config", "key_permission_requested", false) as Boolean
    }

    fun markPermissionRequested() {
        SharedPrefsHelper.set("preferences_startup_config", "key_permission_requested", true)
    }

    val notiPermGuideCancelTimes: Int
        get() = SharedPrefsHelper.get("preferences_startup_config", "key_noti_perm_guide_cancel_times", 0) as Int

    /**
     * Reads the current count through the getter and writes it back plus one, so a count of 2
     * becomes 3.
     */
    fun incrementNotiPermGuideCancelTimes() {
        SharedPrefsHelper.set("preferences_startup_config", "key_noti_perm_guide_cancel_times", notiPermGuideCancelTimes + 1)
    }

    val notiPermGuideDaysNotShowAfterActivate: Int
        get() = SharedPrefsHelper.get("preferences_startup_config", "key_noti_perm_guide_days_not_show_after_activate", 3) as Int

    val notiPermGuideShowInterval: Int
        get() = SharedPrefsHelper.get("preferences_startup_config", "key_noti_perm_guide_show_interval", 3) as Int

    val notiPermGuideCancelTimesForbidShow: Int
        get() = SharedPrefsHelper.get("preferences_startup_config", "key_noti_perm_guide_cancel_times_forbid_show", 4) as Int

    /**
     * A value of -1 means no show time has been recorded yet.
     */
    val notiPermGuideShowTimeStamp: Long
        get() = SharedPrefsHelper.get("preferences_startup_config", "key_noti_perm_guide_show_time_stamp", -1L) as Long

    fun recordNotiPermGuideShowTime() {
        SharedPrefsHelper.set("preferences_startup_config", "key_noti_perm_guide_show_time_stamp", System.currentTimeMillis())
    }

    fun getServerDomain(): String? {
        return SharedPrefsHelper.get("preferences_startup_config", "key_server_domain", "") as String?
    }

    /**
     * The stored number is multiplied by 1000, so the default 28800 returns 28,800,000.
     */
    fun getDataValidPeriod(): Long {
        val time = SharedPrefsHelper.get("preferences_startup_config", "key_data_valid_period", 28800) as Int
        return time.toLong() * 1000
    }

    /**
     * Scaled by 1000 like getDataValidPeriod: a stored 5 returns 5000, and the default 0 returns
     * 0.
     */
    fun getInterstitialDelayTime(): Long {
        val time = SharedPrefsHelper.get("preferences_startup_config", "key_interstitial_delay_time", 0L) as Long
        return time * 1000
    }

    /**
     * Unlike the two getters above, no scaling is applied; the default is 15.
     */
    fun getHeartbeatInterval(): Long {
        val interval = SharedPrefsHelper.get("preferences_startup_config", "key_heartbeat_interval", 15L) as Long
        return interval
    }

    fun canKeepByDaemon(): Boolean {
        // On devices where isYyb() is true the default is -1, so the result is false until a 1 has
        // been saved; elsewhere a missing key yields true.
        val defaultValue = if (DeviceBrandChecker.isYyb()) -1 else 1
        val value: Int? = SharedPrefsHelper.get("preferences_startup_config", "key_can_keep_by_daemon_sdk", defaultValue)
        return value == 1
    }

    /**
     * With the default threshold of 2, currentTimes 1 gives 1 + 1 >= 2 and returns true at once,
     * while currentTimes 0 falls through to the random check below.
     */
    fun canSkipSplash(currentTimes: Int): Boolean {
        val canSkipByTimes = SharedPrefsHelper.get("preferences_startup_config", "key_splash_can_skip_times", 2) as Int
        if (currentTimes + 1 >= canSkipByTimes) {
            return true
        }

        // Before the required number of shows, skipping is allowed only by chance (percent out of 100)
        val percent = SharedPrefsHelper.get("preferences_startup_config", "key_splash_can_skip_percent", 1) as Int
        // randomValue is 1..100 and the test is inclusive. A percent p passes for p of the 100
        // values, so 10 passes 10 times in 100.
        val randomValue = (1..100).random()
        return randomValue <= percent
    }

    /**
     * Returns without writing anything when config is null or no editor is available.
     */
    fun saveStartupConfig(config: StartupConfig?) {
        if (config == null) return

        val editor = SharedPrefsHelper.edit("preferences_startup_config") ?: return
        // Gates the commit, so nothing is written when no field passes its check.
        var hasValidData = false

        if (!TextUtils.isEmpty(config.serverDomain)) {
            SharedPrefsHelper.putValue(editor, "key_server_domain", config.serverDomain)
            hasValidData = true
        }

        // Zero or negative periods are ignored, keeping the previous value or the 28800 default.
        if (config.dataValidPeriod > 0) {
            SharedPrefsHelper.putValue(editor, "key_data_valid_period", config.dataValidPeriod)
            hasValidData = true
        }

        config.adConfig?.let { ad ->
            if (ad.splashCanSkipTimes > 0) {
                SharedPrefsHelper.putValue(editor, "key_splash_can_skip_times", ad.splashCanSkipTimes)
                hasValidData = true
            }
            if (ad.splashCanSkipPercent > 0) {
                SharedPrefsHelper.putValue(editor, "key_splash_can_skip_percent", ad.splashCanSkipPercent)
                hasValidData = true
            }
            // Zero is accepted here, unlike the other ad fields, so a stored 0 makes
            // getInterstitialDelayTime return 0.
            if (ad.interstitialDelayTime >= 0) {
                SharedPrefsHelper.putValue(editor, "key_interstitial_delay_time", ad.interstitialDelayTime)
                hasValidData = true
            }
        }

        config.daemonConfig?.let { daemon ->
            if (isTrueFlag(daemon.canKeepByDaemonSDK)) {
                SharedPrefsHelper.putValue(editor, "key_can_keep_by_daemon_sdk", daemon.canKeepByDaemonSDK)
                hasValidData = true
            }
            // Any nonzero value is stored, including negatives; zero leaves the old interval.
            if (daemon.heartbeatInterval != 0L) {
                SharedPrefsHelper.putValue(editor, "key_heartbeat_interval", daemon.heartbeatInterval)
                hasValidData = true
            }
        }

        config.notiPermGuide?.let { guide ->
            if (guide.daysNotShowAfterActivate >= 0) {
                SharedPrefsHelper.putValue(editor, "key_noti_perm_guide_days_not_show_after_activate", guide.daysNotShowAfterActivate)
                hasValidData = true
            }
            if (guide.showInterval >= 0) {
                SharedPrefsHelper.putValue(editor, "key_noti_perm_guide_show_interval", guide.showInterval)
                hasValidData = true
            }
            if (guide.cancelTimesForbidShow > 0) {
                SharedPrefsHelper.putValue(editor, "key_noti_perm_guide_cancel_times_forbid_show", guide.cancelTimesForbidShow)
                hasValidData = true
            }
        }

        if (hasValidData) {
            // A single commit writes all the staged keys together.
            editor.commit()
        }
    }
}
