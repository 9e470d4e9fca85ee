/*
 * Holds Huangli tab settings in "preferences_huangli_tab": the interpret unlock threshold, the ad
 * refresh multiple and the limits for the pray-ad side animation. saveConfig stores server values
 * and also pushes the refresh multiple into HuangLiDetailView.adRefreshInterval in memory.
 * shouldShowAdPrayAnim combines three stored values (the close-count hide threshold, the daily
 * show limit and the side switch) with today's show count, which markAdPrayAnimShown keeps in
 * packed form.
 */
package app.prefs

import app.util2.SharedPrefsHelper
import calendar.unlock.VideoUnlockDialog
import com.ralrazo.home.huangli.view.HuangLiDetailView
import com.ralrazo.http.entity.tab.HuangLiTabEntity

/**
 * 黄历页面相关偏好设置
 */
object HuangLiPrefs {

    fun isHuangLiInterpretUnlocked(): Boolean {
        // The threshold passed here defaults to 0, unlike the -1 default used in
        // CommonConfigPrefs.
        return VideoUnlockDialog.isUnlockCountReached(
                "preferences_huangli_tab",
                "key_huangli_interpret_show_times",
                getHuangLiInterpretUnlockTimes()
        )
    }

    fun getHuangLiInterpretUnlockTimes(): Int {
        return SharedPrefsHelper.get<Int>("preferences_huangli_tab", "key_times_unlock_huangli_interpret", 0)
    }

    fun resetHuangLiInterpretTimes() {
        VideoUnlockDialog.recordUnlockCount(
                "preferences_huangli_tab",
                "key_huangli_interpret_show_times"
        )
    }

    fun saveConfig(entity: HuangLiTabEntity?) {
        if (entity == null) return
        val editor = SharedPrefsHelper.getEditor("preferences_huangli_tab") ?: return
        // Written unconditionally. The commit at the end always runs once the editor is obtained.
        SharedPrefsHelper.putValue(editor, "key_times_unlock_huangli_interpret", entity.timesUnlockHuangLiInterpret)
        // Only a positive multiple updates both the in-memory field and the store; otherwise the
        // stored value (default 4) stays.
        if (entity.switchMultipleToRefreshAd > 0) {
            HuangLiDetailView.adRefreshInterval = entity.switchMultipleToRefreshAd
            SharedPrefsHelper.putValue(editor, "key_switch_multiple_to_refresh_ad", entity.switchMultipleToRefreshAd)
        }

        entity.extraConfig?.let { config ->
            if (isTrueFlag(config.showAdPraySide)) {
                SharedPrefsHelper.putValue(editor, "key_show_ad_pray_side", config.showAdPraySide)
            }
            SharedPrefsHelper.putValue(editor, "key_show_ad_pray_anim_times", config.showAdPrayAnimTimes)
            if (config.closeTimesToHideAdPrayAnim >= 0) {
                SharedPrefsHelper.putValue(editor, "key_close_times_to_hide_ad_pray_anim", config.closeTimesToHideAdPrayAnim)
            }
        }
        editor.commit()
    }

    fun shouldShowAdPrayAnim(): Boolean {
        if (hasHiddenAdPrayAnim()) return false

        val showAdPrayAnimTimes = getShowAdPrayAnimTimes()
        if (showAdPrayAnimTimes <= 0 || !isShowAdPraySide()) {
            return false
        }
        // For example, with a limit of 2 and one show today, 1 < 2, so the animation shows. On a
        // new day the count reads as 0.
        val showNum = getTodayCount("preferences_huangli_tab", "key_ad_pray_anim_last_show_time")
        return showNum < showAdPrayAnimTimes
    }

        fun markAdPrayAnimShown() {
        // The key holds the packed count and time that shouldShowAdPrayAnim reads.
        incrementTodayCount("preferences_huangli_tab", "key_ad_pray_anim_last_show_time")
    }

    fun getAdPrayCloseTimes(): Int {
        return SharedPrefsHelper.get<Int>("preferences_huangli_tab", "key_ad_pray_close_times", 0)
    }

    fun incrementAdPrayCloseTimes() {
        val closeTimes = getAdPrayCloseTimes() + 1
        SharedPrefsHelper.put("preferences_huangli_tab", "key_ad_pray_close_times", closeTimes)
    }

    fun hasHiddenAdPrayAnim(): Boolean {
        val hideThreshold = getCloseTimesToHideAdPrayAnim()
        // A threshold of 0 or less turns hiding off.
        if (hideThreshold <= 0) {
            return false
        }
        // With the default threshold of 3, three calls to incrementAdPrayCloseTimes hide the
        // animation; nothing in this object lowers the count.
        return getAdPrayCloseTimes() >= hideThreshold
    }

    fun getCloseTimesToHideAdPrayAnim(): Int {
        return SharedPrefsHelper.get<Int>("preferences_huangli_tab", "key_close_times_to_hide_ad_pray_anim", 3)
    }

    fun isShowAdPraySide(): Boolean {
        // A stored -1 reads as false.
        val value = SharedPrefsHelper.get<Int>("preferences_huangli_tab", "key_show_ad_pray_side", 1)
        return value != null && value == 1
    }

    fun getShowAdPrayAnimTimes(): Int {
        return SharedPrefsHelper.get<Int>("preferences_huangli_tab", "key_show_ad_pray_anim_times", 1)
    }

    fun getSwitchMultipleToRefreshAd(): Int {
        return SharedPrefsHelper.get<Int>("preferences_huangli_tab", "key_switch_multiple_to_refresh_ad", 4)
    }
}
