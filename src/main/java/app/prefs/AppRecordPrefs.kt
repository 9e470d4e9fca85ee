/*
 * Keeps app lifecycle and upgrade-prompt records in one preferences file through
 * SharedPrefsHelper, each under its own key. Several values pack more than one field into a single
 * Long, so that a version or timestamp is stored with the counter it qualifies. The upgrade-dialog
 * counters use decimal place values, while the version-first-start and 20-second launch records go
 * through packTimesAndTime and unpackTimesAndTime. Readers decode those packs and return zero when
 * the stored version or day no longer matches. Writers read the old count first and store count
 * plus one, so a new version or day starts again at one.
 */
package app.prefs

import app.navigation.CalendarUtils
import app.util2.SharedPrefsHelper
import appbase.AppInfo

object AppRecordPrefs {
    private const val PREFERENCES_APP_RECORD = "preferences_app_record"

    /*** 总的启动次数  */
    private const val KEY_TOTAL_STARTUP_TIMES = "key_total_startup_times"

    /*** 今天启动次数  */
    private const val KEY_TODAY_STARTUP_TIMES = "key_today_startup_times"

    /*** 当前这个版本第一次启动时间  */
    private const val KEY_THIS_VERSION_FIRST_START_TIME = "key_this_version_first_start_time"

    /*** 上次启动的APP版本号  */
    private const val KEY_LAST_APP_VERSION = "key_last_app_version"

    /*** 是否请求过权限  */
    private const val KEY_HAS_REQUEST_PERMISSION = "key_has_request_permission"

    /*** 今天自动弹出升级提示cdialog次数  */
    private const val KEY_AUTO_COMMON_UPGRADE_DIALOG_TODAY_SHOW_TIMES =
        "key_auto_common_upgrade_dialog_today_show_times"

    /*** 累计自动弹出升级提示cdialog的次数  */
    private const val KEY_AUTO_COMMON_UPGRADE_DIALOG_TOTAL_SHOW_TIMES =
        "key_auto_common_upgrade_dialog_total_show_times"
    private const val KEY_UPGRADE_HAS_UPGRADE = "key_upgrade_has_upgrade"

    /*** 忽略此版本  */
    private const val KEY_UPGRADE_IGNORE_THIS_VERSION = "key_upgrade_ignore_this_version"

    /*** 20秒内启动APP次数  */
    private const val KEY_LAUNCH_TIMES_LAST_20SECONDS = "key_launch_times_last_20seconds"

    /*** 切换到后台的时间  */
    private const val KEY_SWITCH_TO_BACKGROUND_TIME = "key_switch_to_background_time"

    /*** 市场激活时间  */
    private const val KEY_MARKET_ACTIVE_TIME_ = "key_market_active_time_"

    /*** 第一次进入主界面的时间  */
    private const val KEY_FIRST_ENTRY_HOME_ACTIVITY = "key_first_entry_home_activity"

    /**
     * Negative times are dropped, and the previous value stays in place.
     */
    fun saveSwitchToBackgroundTime(time: Long) {
        if (time < 0) {
            return
        }
        SharedPrefsHelper.put(PREFERENCES_APP_RECORD, KEY_SWITCH_TO_BACKGROUND_TIME, time)
    }

    val switchToBackgroundTime: Long
        get() = SharedPrefsHelper.get(PREFERENCES_APP_RECORD, KEY_SWITCH_TO_BACKGROUND_TIME, 0L) as Long

    /**
     * Milliseconds since the saved background time, or 0 when none was saved, because the reader's
     * default is 0.
     */
    val timeSinceBackground: Long
        get() {
            val backgTime = switchToBackgroundTime
            return if (backgTime > 0) {
                System.currentTimeMillis() - backgTime
            } else 0
        }

    /**
     * The type number is appended to the key, so each type has its own slot; for example, type 3
     * uses key_market_active_time_3. Types never saved read as 0.
     */
    fun saveMarketActiveTime(activeType: Int, time: Long) {
        SharedPrefsHelper.put(
            PREFERENCES_APP_RECORD,
            KEY_MARKET_ACTIVE_TIME_ + activeType,
            time
        )
    }

    fun getMarketActiveTime(activeType: Int): Long {
        return SharedPrefsHelper.get(
            PREFERENCES_APP_RECORD,
            KEY_MARKET_ACTIVE_TIME_ + activeType,
            0L
        ) as Long
    }

    fun setRequestPermission() {
        SharedPrefsHelper.put(PREFERENCES_APP_RECORD, KEY_HAS_REQUEST_PERMISSION, true)
    }

    fun hasRequestedPermission(): Boolean {
        return SharedPrefsHelper.get(
            PREFERENCES_APP_RECORD,
            KEY_HAS_REQUEST_PERMISSION,
            false
        ) as Boolean
    }

    /**
     * 是否启动应用的版本变更了.
     */
    val isAppVersionChanged: Boolean
        get() {
            val version: Int? = SharedPrefsHelper.get(
                PREFERENCES_APP_RECORD,
                KEY_LAST_APP_VERSION,
                0
            ) as Int?
            val current: Int = AppInfo.getVersionCode()
            // With nothing stored, the default 0 is compared, so a fresh install reports a change
            // unless the version code itself is 0.
            return version == null || version != current
        }

    /**
     * 保存应用启动版本号.
     */
    fun saveAppVersion() {
        SharedPrefsHelper.put(PREFERENCES_APP_RECORD, KEY_LAST_APP_VERSION, AppInfo.getVersionCode())
    }

    fun isUpgradeIgnoredVersion(version: Int): Boolean {
        var ignoredVersion: Int? = SharedPrefsHelper.get(
            PREFERENCES_APP_RECORD,
            KEY_UPGRADE_IGNORE_THIS_VERSION,
            0
        ) as Int?
        return ignoredVersion != null && ignoredVersion == version
    }

    /**
     * 是否有升级信息.
     */
    fun hasUpgrade(): Boolean {
        return SharedPrefsHelper.get(
            PREFERENCES_APP_RECORD,
            KEY_UPGRADE_HAS_UPGRADE,
            false
        ) as Boolean
    }

    /**
     * 设置是否有升级信息.
     */
    fun saveHasUpgrade(hasUpgrade: Boolean) {
        SharedPrefsHelper.put(PREFERENCES_APP_RECORD, KEY_UPGRADE_HAS_UPGRADE, hasUpgrade)
    }

    /**
     * APP版本第一次启动时间.
     */
    val appVersionFirstStartTime: Long
        get() {
            val packed = SharedPrefsHelper.get(
                PREFERENCES_APP_RECORD,
                KEY_THIS_VERSION_FIRST_START_TIME, 0L
            ) as Long
            val kv = unpackTimesAndTime(packed)
            val timesKey = kv.first!!
            val timeKey = kv.second!!

            val currentVersion = AppInfo.getVersionCode()
            // This getter has a side effect. When the packed version differs from the running one,
            // or the time is not positive, it stamps the current time for this version. The first
            // read after an upgrade therefore fixes the start time, and later reads return that
            // same value.
            if (timesKey != currentVersion || timeKey <= 0L) {
                val current = System.currentTimeMillis()
                val newValue = packTimesAndTime(currentVersion, current)
                SharedPrefsHelper.set(PREFERENCES_APP_RECORD, KEY_THIS_VERSION_FIRST_START_TIME, newValue)
                return current
            }

            return timeKey
        }

    /**
     * Writes only once: the getter's default is -1, so the first call stores the current time and
     * later calls keep it.
     */
    fun recordFirstEntryHomeActivity() {
        val time = firstEntryHomeActivityTime
        if (time > 0) {
            return
        }
        SharedPrefsHelper.set(PREFERENCES_APP_RECORD, KEY_FIRST_ENTRY_HOME_ACTIVITY, System.currentTimeMillis())
    }

    val firstEntryHomeActivityTime: Long
        get() = SharedPrefsHelper.get(PREFERENCES_APP_RECORD, KEY_FIRST_ENTRY_HOME_ACTIVITY, -1L) as Long

    /**
     * 记录升级弹层展示情况
     */
    fun recordUpgradeDialogShow(version: Int) {
        // Packs version * 10^16 + count * 10^13 + millis. For example, version 5 already shown
        // twice today gives 5*10^16 + 3*10^13 + now, which decodes back to 5, 3 and now. The count
        // comes from the today reader, so a new day or a new version restarts at 1.
        run {
            val totalTimes = getTodayUpgradeDialogShowTimes(version)
            val time: Long =
                version * 10000000000000000L + (totalTimes + 1) * 10000000000000L + System.currentTimeMillis()
            SharedPrefsHelper.put(
                PREFERENCES_APP_RECORD,
                KEY_AUTO_COMMON_UPGRADE_DIALOG_TODAY_SHOW_TIMES, time
            )
        }
        // The total is stored as version * 1000 + count. For example, version 12 already shown 4
        // times is stored as 12004 and this call writes 12005; a different stored version restarts
        // the count at 1.
        run {
            val times: Long =
                version * 1000L + getTotalUpgradeDialogShowTimes(version) + 1
            SharedPrefsHelper.put(
                PREFERENCES_APP_RECORD,
                KEY_AUTO_COMMON_UPGRADE_DIALOG_TOTAL_SHOW_TIMES, times
            )
        }
    }

    /**
     * 获取今天弹升级弹层的次数，需要版本和时间都一致才有效
     */
    fun getTodayUpgradeDialogShowTimes(version: Int): Int {
        val time =
            SharedPrefsHelper.get(
                PREFERENCES_APP_RECORD,
                KEY_AUTO_COMMON_UPGRADE_DIALOG_TODAY_SHOW_TIMES, 0L
            ) as Long
        // Decodes the layout written by recordUpgradeDialogShow into the version, the count and the
        // millis.
        val storedVersion: Int = (time / 10000000000000000L).toInt()
        val showTimes: Int = (time / 10000000000000L % 1000).toInt()
        val lastShownMillis = time % 10000000000000L
        // Both the version and the calendar day of the last show must match the current ones;
        // otherwise 0 is returned.
        return if (storedVersion == version && CalendarUtils.isSameDay(
                lastShownMillis,
                System.currentTimeMillis()
            )
        ) showTimes else 0
    }

    /**
     * 获取弹窗一共展示了几次，需要版本一致才有效
     */
    fun getTotalUpgradeDialogShowTimes(version: Int): Int {
        val times =
            SharedPrefsHelper.get(
                PREFERENCES_APP_RECORD,
                KEY_AUTO_COMMON_UPGRADE_DIALOG_TOTAL_SHOW_TIMES, 0L
            ) as Long
        val storedVersion: Int = (times / 1000).toInt()
        val showTimes = times % 1000
        return if (storedVersion == version) showTimes.toInt() else 0
    }

    fun saveIgnoredVersion(version: Int) {
        // Zero and negative versions are not saved.
        if (version <= 0) {
            return
        }
        SharedPrefsHelper.put(
            PREFERENCES_APP_RECORD,
            KEY_UPGRADE_IGNORE_THIS_VERSION,
            version
        )
    }

    /**
     * 记录应用启动次数
     */
    fun recordStartup() {
        run {
            // A negative stored total is treated as 0 before incrementing.
            var total = totalStartupTimes
            if (total < 0) {
                total = 0
            }
            total++
            SharedPrefsHelper.set(PREFERENCES_APP_RECORD, KEY_TOTAL_STARTUP_TIMES, total)
        }

        incrementTodayCount(PREFERENCES_APP_RECORD, KEY_TODAY_STARTUP_TIMES)
    }

    /**
     * 获取总编启动次数
     */
    val totalStartupTimes: Int
        get() = SharedPrefsHelper.get(PREFERENCES_APP_RECORD, KEY_TOTAL_STARTUP_TIMES, 0) as Int

    /**
     * 获取今天编启动次数
     */
    val todayStartupTimes: Int
        get() = getTodayCount(PREFERENCES_APP_RECORD, KEY_TODAY_STARTUP_TIMES)

    /**
     * 如果上次启动距离这次时间小于20秒，那么该值累加一次，否则重置为1
     */
    fun recordLaunchTimes() {
        val packed = SharedPrefsHelper.get(
            PREFERENCES_APP_RECORD,
            KEY_LAUNCH_TIMES_LAST_20SECONDS, 0L
        ) as Long
        val kv = unpackTimesAndTime(packed)
        val times = kv.first!!
        val timeMs = kv.second!!
        val now = System.currentTimeMillis()
        val diff = now - timeMs
        val value: Long
        // The window counts from the first launch of a burst, because the stored time is kept when
        // the count goes up. Launches at t, t+5s and t+15s give 3, and one at t+25s resets to 1
        // with a new time. A negative diff, as when the clock moves back, also resets.
        if (diff in 0..<20 * 1000) {
            value = packTimesAndTime(times + 1, timeMs)
        } else {
            value = packTimesAndTime(1, System.currentTimeMillis())
        }

        SharedPrefsHelper.set(PREFERENCES_APP_RECORD, KEY_LAUNCH_TIMES_LAST_20SECONDS, value)
    }

    /** 获取20秒内启动晚吗的次数  */
    fun getLaunchTimesLast20Seconds(): Int {
        val packed = SharedPrefsHelper.get(
            PREFERENCES_APP_RECORD,
            KEY_LAUNCH_TIMES_LAST_20SECONDS, 0L
        ) as Long
        val kv = unpackTimesAndTime(packed)
        val times: Int = kv.first!!
        val timeMs = kv.second!!
        val now = System.currentTimeMillis()
        val diff = now - timeMs
        // Returns the count only within 20 seconds of the burst's first launch, otherwise 0;
        // reading never writes.
        return if (diff in 0..<20 * 1000) times else 0
    }
}
