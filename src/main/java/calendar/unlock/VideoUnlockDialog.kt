/*
 * Shows a one-button dialog that offers a rewarded video for an ad placement number. Confirming
 * builds an ad request and passes it to TrackingUtils, and the caller's UnlockListener is told to
 * unlock only when the ad reports onFinish. Showing, confirming and closing each log an analytics
 * event whose prefix comes from the placement. Two separate helpers keep a daily unlock count in
 * shared preferences, packed together with the time of the last unlock. isUnlockCountReached
 * compares a target with the count that recordUnlockCount would store next, so its answer counts
 * the unlock that has not been recorded yet.
 */
package calendar.unlock

import callback.AdListener
import request.AdRequest
import analytics.Analytics
import android.app.Activity
import androidx.core.content.ContextCompat
import appbase.AppContextHolder
import app.navigation.CalendarUtils
import app.prefs.packTimesAndTime
import app.prefs.unpackTimesAndTime
import app.util.toSpannedHtml
import app.util2.SharedPrefsHelper
import com.evtelix.calendar.R
import dialog.SingleButtonDialog
import app.tracking.TrackingUtils

object VideoUnlockDialog {
    /**
     * Maps the three known placements to event prefixes; any other placement gives an empty
     * prefix, so its events are logged as, for example, "_videounlockdialog_show".
     */
    private fun getPlacementName(adPlacement: Int): String {
        return when (adPlacement) {
            1401 -> "telderix"
            1402 -> "dream"
            1403 -> "huangliinterpret"
            else -> ""
        }
    }

    /**
     * Chooses slot and app ids for the placement; an unknown placement gets empty ids, but the
     * request is still built with that placement and the listener.
     */
    private fun buildAdRequest(activity: Activity, adPlacement: Int, onLockListener: AdListener): AdRequest {
        var bdSlotId: String?
        var bdAppId: String
        var tCsjSlotId: String
        when (adPlacement) {
            1401 -> {
                bdSlotId = "BD_SLOT_ID_TELDERIX"
                bdAppId = "BD_APP_ID_TELDERIX"
                tCsjSlotId = "CSJ_SLOT_ID_TELDERIX"
            }

            1402 -> {
                bdSlotId = "BD_SLOT_ID_DREAM"
                bdAppId = "BD_APP_ID_DREAM"
                tCsjSlotId = "CSJ_SLOT_ID_DREAM"
            }

            1403 -> {
                bdSlotId = "BD_SLOT_ID_HUANGLI"
                bdAppId = "BD_APP_ID_HUANGLI"
                tCsjSlotId = "CSJ_SLOT_ID_HUANGLI"
            }

            else -> {
                tCsjSlotId = ""
                bdAppId = ""
                bdSlotId = ""
            }
        }
        return AdRequest.Builder()
            .setActivity(activity)
            .setAdPlacement(adPlacement)
            .setCsjSlotId(tCsjSlotId)
            .setBdSlotId(bdSlotId)
            .setBdAppId(bdAppId)
            .setAdListener(onLockListener)
            .build()
    }

    /**
     * Blank or null file or key gives false. Otherwise returns true only when the next unlock
     * would make today's count exactly targetCount: stored count 2 from today with target 3 gives
     * true, while stored count 2 from yesterday gives newCount 1 and so false. Because the test is
     * equality, counts past the target also give false.
     */
    fun isUnlockCountReached(prefFile: String?, prefKey: String?, targetCount: Int): Boolean {
        if (prefFile == null || prefFile.isBlank() || prefKey == null || prefKey.isBlank()) return false
        // the stored value packs the unlock count together with the time of the last unlock
        val packed = SharedPrefsHelper.get(prefFile, prefKey, 0L)
        val (count, date) = unpackTimesAndTime(packed)
        val todayMillis = System.currentTimeMillis()
        // A date of 0, or a date on another day, restarts the count at 1 instead of continuing
        // from the stored count.
        val newCount = if (date > 0 && CalendarUtils.isSameDay(todayMillis, date)) count + 1 else 1
        return newCount == targetCount
    }

    /**
     * Repeats the calculation in isUnlockCountReached and stores the result, so both methods agree
     * on which number the current unlock gets; blank or null file or key stores nothing.
     */
    fun recordUnlockCount(prefFile: String?, prefKey: String?) {
        if (prefFile == null || prefFile.isBlank() || prefKey == null || prefKey.isBlank()) return
        val packed = SharedPrefsHelper.get(prefFile, prefKey, 0L)
        val (count, date) = unpackTimesAndTime(packed)
        val todayMillis = System.currentTimeMillis()
        val newCount = if (date > 0 && CalendarUtils.isSameDay(todayMillis, date)) count + 1 else 1
        // Stores the current time, which later calls compare with isSameDay to decide whether to
        // keep counting or start again at 1.
        SharedPrefsHelper.put(prefFile, prefKey, packTimesAndTime(newCount, todayMillis))
    }


    /**
     * A null activity shows nothing and logs no event. Placement 1402 gets its own background
     * drawable, and every other placement uses the default one.
     */
    fun showVideoUnlockDialog(activity: Activity?, adPlacement: Int, unlockListener: UnlockListener?) {
        if (activity == null) return
        val bgRes = if (adPlacement == 1402) {
            R.drawable.dream_category_bg_selected
        } else {
            R.drawable.bg_main_circle_normal
        }
        val bgDrawable = ContextCompat.getDrawable(AppContextHolder.getContext(), bgRes)
        val eventPrefix = getPlacementName(adPlacement)

        val singleButtonDialog = SingleButtonDialog(activity)
            .setTitle(AppContextHolder.getContext().getString(R.string.video_unlock_dialog_title))
            .setContent(AppContextHolder.getContext().getString(R.string.video_unlock_dialog_content).toSpannedHtml())
            .setConfirmText(AppContextHolder.getContext().getString(R.string.video_unlock_dialog_btn))
            .setBackground(bgDrawable)
            .setOnCloseListener(DialogCloseListener(eventPrefix))
            .setOnConfirmListener(DialogConfirmListener(activity, adPlacement, eventPrefix, unlockListener))

        singleButtonDialog.show()

        Analytics.onEvent("${eventPrefix}_videounlockdialog_show")
    }

    private class DialogConfirmListener(
        private val activity: Activity,
        private val adPlacement: Int,
        private val eventPrefix: String,
        private val unlockListener: UnlockListener?
    ) : SingleButtonDialog.ButtonListener {
        /**
         * Builds a new request and listener on each click, so every click asks TrackingUtils for a
         * separate reward video.
         */
        override fun onClick(dialog: SingleButtonDialog) {
            val request = buildAdRequest(activity, adPlacement, RewardAdListener(unlockListener))
            TrackingUtils.showRewardVideoAd(request)
            Analytics.onEvent("${eventPrefix}_videounlockdialog_click")
        }

        /**
         * 激励视频广告回调
         */
        private class RewardAdListener(private val unlockListener: UnlockListener?) : AdListener {
            /**
             * Only onFinish has any effect; completion, failure, show, close, retry and click
             * callbacks are empty, so in those cases unlock is never called.
             */
            override fun onComplete() {
            }

            override fun onFailed(errorCode: Int) {
            }

            override fun onShow() {
            }

            override fun onClose() {
            }

            /**
             * unlockListener can be null, in which case a finished video unlocks nothing.
             */
            override fun onFinish() {
                unlockListener?.unlock()
            }

            override fun onRetryDialog(type: Int) {
            }

            override fun onRetryCancelled(type: Int) {
            }

            override fun onAdClick() {
            }
        }
    }

    /**
     * Only logs the close event; it neither records a count nor unlocks.
     */
    private class DialogCloseListener(private val eventPrefix: String) : SingleButtonDialog.ButtonListener {
        override fun onClick(dialog: SingleButtonDialog) {
            Analytics.onEvent("${eventPrefix}_videounlockdialog_close")
        }
    }

    /**
     * Called when the reward video has played to its end.
     */
    interface UnlockListener {
        fun unlock()
    }
}
