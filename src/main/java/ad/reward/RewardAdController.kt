/*
 * Runs one rewarded-video request from start to end. RewardAdManager keeps at most one controller
 * with its request, starts it, and owns the retry and short-watch dialogs. The controller checks
 * the request, fetches a strategy, filters its ad items, arms an overall timeout, then tries the
 * items in order through a source-specific SDK wrapper. adListener turns SDK events into analytics
 * events, stage reports and AdListener callbacks, and moves to the next item when one fails. reset
 * tears everything down and sets destroyed, so later callbacks and strategy results return early.
 */
package ad.reward

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import analytics.Analytics
import com.sdk.adsdk.R
import com.sdk.adsdk.entity.AdStrategy
import ad.report.AdEventReporter
import ad.report.ErrorMessages
import ad.reward2.BaiduRewardAd
import ad.reward2.GdtRewardAd
import ad.reward2.RewardAdBase
import ad.reward2.TtRewardAd
import app.ad.strategy.AdHelper
import app.ad.strategy.AdStrategyRepo
import app.ui.ThemeDrawables
import app.util.ActivityUtils
import app.util.getOrNull
import app.util.sizeOrZero
import callback.AdListener
import dialog.AdLoadTimer
import dialog.DialogBuilder
import ad.reward2.RewardEventListener as AdEventListener
import request.AdRequest
import app.lifecycle.ActivityLifecycleHelper

class RewardAdController private constructor() {
    private var strategy: AdStrategy? = null
    private val eventPrefix = "激励视频"
    var adType: Int = 0
    private var listener: AdListener? = null
    private var activity: Activity? = null

    /**
     * Stays true until a non-4 source loads or a failure's previousSource is unsupported; while it
     * and noFill are both true, completeAd adds the no-data report.
     */
    @Volatile
    private var canRetry: Boolean = true
    /**
     * Limits the aggregate source -1 request event and stage-4 report to one per controller, even
     * though every tried item fires onAdRequest.
     */
    private var requestReported: Boolean = false
    /**
     * Limits the stage-8 click report to the first click; every click still reaches the listener.
     */
    private var clicked: Boolean = false
    /**
     * Tag built from adType; it goes to the strategy fetch and to every stage report.
     */
    var adKey: String? = null
    /**
     * cancelTimeout sets this and timeoutTask to null, so once cancelled, postTimeout posts
     * nothing.
     */
    var handler: Handler? = Handler(Looper.getMainLooper())
    var timeoutTask: Runnable? = Runnable { onTimeout() }
    /**
     * Index into strategy.adList of the next item to try; it only grows, and onAdFail compares it
     * with the list size.
     */
    private var itemIndex: Int = 0
    private var adSdk: RewardAdBase? = null
    var adLoader: AdLoadTimer? = null

    /**
     * Set by reset and onTimeout; most listener callbacks and the strategy result check it first.
     */
    @Volatile
    private var destroyed: Boolean = false

    /**
     * Set by any item failure or by the timeout; completeAd reads it to decide whether to report
     * no-data.
     */
    @Volatile
    private var noFill: Boolean = false

    /**
     * Registered for the request's activity lifecycle, so destroying the activity calls release.
     */
    object RewardAdManager : ActivityLifecycleHelper.LifecycleCallback {

        private var controller: RewardAdController? = null
        private var request: AdRequest? = null

        /**
         * Set when the retry dialog shows and cleared only by release. Confirming keeps it true,
         * so if the restarted load fails again, the second failure goes straight to onFailed and
         * release.
         */
        private var dialogShowing: Boolean = false

        /**
         * The controller is cleared before start because start does nothing while one exists; the
         * same request is reused for the new attempt.
         */
        class RetryConfirmListener : DialogBuilder.DialogButtonListener {
            override fun onClick(dialog: DialogBuilder) {
                controller?.reportEvent(-1, "_reloaddialog_fail_click")
                controller?.reset()
                controller = null
                start(request)
            }
        }

        class RetryCancelListener : DialogBuilder.DialogButtonListener {
            override fun onClick(dialog: DialogBuilder) {
                controller?.reportEvent(-1, "_reloaddialog_fail_close")
                // Code 1 marks the network retry dialog; the short-watch dialog uses 2.
                request?.listener?.onRetryCancelled(1)
                release()
            }
        }

        class ShortWatchConfirmListener : DialogBuilder.DialogButtonListener {
            override fun onClick(dialog: DialogBuilder) {
                controller?.reportEvent(-1, "_reloaddialog_short_click")
                controller?.reset()
                controller = null
                start(request)
            }
        }

        class ShortWatchCancelListener : DialogBuilder.DialogButtonListener {
            override fun onClick(dialog: DialogBuilder) {
                controller?.reportEvent(-1, "_reloaddialog_short_close")
                request?.listener?.onRetryCancelled(2)
                release()
            }
        }

        /**
         * Shown when the ad closes before the video finishes. Unlike the retry dialog it has no
         * dialogShowing guard, so every early close can show it again.
         */
        fun showShortWatchDialog() {
            DialogBuilder(request?.activity)
                .setIcon(ThemeDrawables.getTintedDrawable(R.drawable.f))
                .setMessage("您未完成视频观看，请重新观看")
                .setGravity(Gravity.CENTER)
                .setPositiveText("重新观看")
                .setPositiveListener(ShortWatchConfirmListener())
                .setNegativeListener(ShortWatchCancelListener())
                .show()
            controller?.reportEvent(-1, "_reloaddialog_short_present")
            request?.listener?.onRetryDialog(2)
        }

        /**
         * callerType is the failure code from completeAd, forwarded to onFailed if a dialog was
         * already shown.
         */
        fun showRetryDialog(callerType: Int) {
            if (dialogShowing) {
                request?.listener?.onFailed(callerType)
                release()
                return
            }
            dialogShowing = true
            DialogBuilder(request?.activity).setIcon(ThemeDrawables.getTintedDrawable(R.drawable.e))
                .setMessage("网络异常，请点击重试").setGravity(Gravity.CENTER).setPositiveText("点击重试")
                .setPositiveListener(RetryConfirmListener()).setNegativeListener(RetryCancelListener()).show()
            controller?.reportEvent(-1, "_reloaddialog_fail_present")
            request?.listener?.onRetryDialog(1)
        }

        fun release() {
            dialogShowing = false
            request = null
            // reset sets destroyed, so SDK callbacks still in flight for this controller are
            // ignored.
            controller?.reset()
            controller = null
        }

        override fun onResume() = Unit

        override fun onPause() = Unit

        override fun onDestroy() = release()

        fun start(request: AdRequest?) {
            // Runs only when no controller exists, so a second start during an active request is
            // ignored.
            controller ?: run {
                this.request = request
                ActivityLifecycleHelper.register(request?.activity, this)
                controller = RewardAdController()
                controller?.initWithRequest(request)
            }
        }
    }

    /**
     * Every failure ends here. Cancelling the timeout first stops it from firing a second
     * completion. Example: onTimeout gives code 1009; noFill is true, so if nothing has loaded yet
     * (canRetry) the fail_nodata event and stage-9 report follow, then the retry dialog shows with
     * 1009. allowRetry false, used when adSwitch is -1, skips the dialog.
     */
    private fun completeAd(requestType: Int, message: String? = null, allowRetry: Boolean = true) {
        cancelTimeout()
        cancelLoader()
        if (message != null && !message.isBlank()) {
            reportEvent(-1, "_fail$message")
        }
        if (canRetry && noFill) {
            reportEvent(-1, "_fail_nodata")
            reportRequest(-1, null, 9, null)
        }
        if (allowRetry) {
            RewardAdManager.showRetryDialog(requestType)
        } else {
            listener?.onFailed(requestType)
            RewardAdManager.release()
        }
    }

    fun getAdRuleId(): Int = strategy?.adRuleId ?: 0

    private fun onTimeout() {
        // destroyed is set first so that SDK callbacks arriving after the timeout are dropped.
        destroyed = true
        if (!noFill) noFill = true
        completeAd(1009, ErrorMessages.messages[1009])
    }

    /**
     * The event name is the strategy's statisticEvent plus the source suffix and the suffix. If
     * statisticEvent is null or blank, it is the prefix plus the source suffix, the suffix, "_"
     * and adType. Example: adType 3 with suffix "_close" ends in "_close_3".
     */
    private fun reportEvent(adSource: Int, suffix: String?) {
        val eventName = strategy?.statisticEvent
        val sanitized = if (!eventName.isNullOrBlank()) eventName else null
        val resolved = if (sanitized != null) "$sanitized${AdHelper.suffixForSource(adSource)}$suffix" else null
        val fallback = "$eventPrefix${AdHelper.suffixForSource(adSource)}${suffix}_$adType"
        Analytics.logEvent(resolved ?: fallback)
    }

    fun initWithRequest(request: AdRequest?) {
        request ?: return
        adType = request.adType
        adKey = AdHelper.buildAdTag(adType)
        // Stage 1 is reported before validation, so rejected requests are counted too.
        reportRequest(-1, null, 1, null)

        if (!ActivityUtils.isAlive(request.activity)) {
            reportEvent(-1, "_fail${ErrorMessages.messages[1004]}_${request.adType}")
            request.listener?.onFailed(1004)
            RewardAdManager.release()
            return
        }
        if (adType <= 0) {
            reportEvent(-1, "_fail${ErrorMessages.messages[1002]}_${request.adType}")
            request.listener?.onFailed(1002)
            RewardAdManager.release()
            return
        }
        // Stored only after both checks pass; the request's strategy remains the fallback if the
        // fetch returns nothing.
        activity = request.activity
        strategy = request.strategy
        listener = request.listener
        fetchStrategy(request.adType)
    }

    fun reset() {
        // Set first so any callback racing with the teardown sees the controller as finished.
        destroyed = true
        cancelTimeout()
        strategy = null
        adLoader?.cancel()
        adLoader = null
        activity = null
        listener = null
        adSdk?.reset()
        adSdk = null
        clicked = false
    }

    private fun postTimeout(timeout: Long) {
        // A missing or non-positive totalTimeout means no overall timeout is armed.
        if (timeout <= 0) return
        timeoutTask?.let { handler?.postDelayed(it, timeout) }
    }

    fun nextAdItem(): AdStrategy.AdItem? {
        val adList = strategy?.adList
        if (adList.isNullOrEmpty()) return null
        val item = adList.getOrNull(itemIndex++)
        // If the item at the index is null and more entries remain, it recurses. Example: a list
        // [null, A] starting at 0 returns A and leaves itemIndex at 2.
        return if (item == null && itemIndex < adList.sizeOrZero()) nextAdItem() else item
    }

    fun startLoader() {
        // No loader is created for a dead or null activity.
        if (!ActivityUtils.isAlive(activity)) return
        if (adLoader == null) adLoader = AdLoadTimer(activity)
        adLoader?.start()
    }

    private fun cancelLoader() {
        adLoader?.cancel()
    }

    private fun cancelTimeout() {
        timeoutTask?.let { handler?.removeCallbacks(it) }
        timeoutTask = null
        handler = null
    }

    private fun reportRequest(adSource: Int, extra: String?, stage: Int, reason: String? = null) {
        // Stages used here are 1 init, 4 request, 5 load success, 6 show, 7 exposure, 8 first
        // click and 9 no data.
        AdEventReporter.recordEvent(adKey, adType, getAdRuleId(), adSource, extra, stage, reason)
    }

    private fun loadAd() {
        if (destroyed) return
        val item = nextAdItem()
        // Sources 1, 2 and 4 get their own wrappers. Source 3, which the fetch filter keeps, and a
        // null item both get TtRewardAd.
        adSdk = when (item?.adSource) {
            1 -> TtRewardAd()
            2 -> GdtRewardAd()
            4 -> BaiduRewardAd()
            else -> TtRewardAd()
        }
        adSdk?.load(activity, item, adListener)
    }

    private val adListener: AdEventListener = object : AdEventListener {

        override fun onAdShow(adSource: Int, extra: String?, imageUrl: String?) {
            if (destroyed) return
            cancelLoader()
            reportEvent(adSource, "_present")
            reportRequest(adSource, extra, 6, imageUrl)
            listener?.onShow()
        }

        override fun onAdFail(adSource: Int, extra: String?, previousSource: Int, error: String?) {
            if (destroyed) return
            if (!noFill) noFill = true
            reportEvent(adSource, "_fail$error")
            // One unsupported previousSource clears canRetry for good, which suppresses the later
            // no-data report.
            canRetry = canRetry && AdHelper.isSupportedSource(previousSource)
            adSdk?.reset()
            // Falls through the list in order. Example: with three items, a failure of the third
            // leaves itemIndex at 3, so completeAd runs with previousSource as its code.
            if (itemIndex < strategy?.adList.sizeOrZero()) loadAd()
            else completeAd(previousSource)
        }

        override fun onAdClose(adSource: Int, extra: String?, unfinished: Boolean) {
            if (destroyed) return
            reportEvent(adSource, "_close")
            // The controller stays alive until a short-watch dialog button resets it or restarts
            // the load.
            if (unfinished) RewardAdManager.showShortWatchDialog()
            else {
                listener?.onClose()
                RewardAdManager.release()
            }
        }

        override fun onVideoComplete(adSource: Int, extra: String?) {
            if (destroyed) return
            reportEvent(adSource, "_finish")
            listener?.onFinish()
        }

        override fun onAdExpose(adSource: Int, extra: String?, imageUrl: String?) {
            reportEvent(adSource, "_exposure")
            reportRequest(adSource, extra, 7, null)
        }

        override fun onAdSkip(adSource: Int, extra: String?) {
            if (destroyed) return
            reportEvent(adSource, "_skip")
        }

        override fun onAdRequest(adSource: Int, extra: String?) {
            // The first request of any item also reports the aggregate request once; each item's
            // own request is reported every time.
            if (!requestReported) {
                requestReported = true
                reportEvent(-1, "_request")
                reportRequest(-1, null, 4, null)
            }
            reportEvent(adSource, "_request")
            reportRequest(adSource, extra, 4, null)
        }

        override fun onAdClick(adSource: Int, pkg: String?, imageUrl: String?) {
            if (destroyed) return
            reportEvent(adSource, "_click")
            if (!clicked) {
                clicked = true
                reportRequest(adSource, pkg, 8, imageUrl)
            }
            listener?.onAdClick()
        }

        override fun onAdLoad(adSource: Int, pkg: String?, previousSource: Int, imageUrl: String?) {
            // Runs before the destroyed check so that a success always cancels the pending
            // timeout.
            cancelTimeout()
            if (destroyed) return
            // Source 4 loads skip the success reporting and leave canRetry unchanged.
            if (adSource != 4) {
                canRetry = false
                // Example: previousSource 2 gives the event suffix "_success_2"; 0 gives plain
                // "_success".
                val suffix = if (previousSource != 0) "_$previousSource" else ""
                reportEvent(adSource, "_success$suffix")
                reportRequest(adSource, pkg, 5, imageUrl)
            }
            adSdk?.onShow(activity)
            listener?.onComplete()
        }
    }

    fun fetchStrategy(adType: Int) {
        // The loader starts before the fetch and runs until show or completion cancels it.
        startLoader()
        AdStrategyRepo.fetchStrategy(adKey, adType, object : AdStrategyRepo.StrategyCallback<AdStrategy> {
            override fun onResult(result: AdStrategy?) {
                if (destroyed) return
                // A null result keeps the strategy that came with the request; the elvis below
                // runs only when both are null.
                result?.let { strategy = it }
                strategy?.apply {
                    // adSwitch -1 fails with 1005 and offers no retry dialog.
                    if (adSwitch == -1) completeAd(1005, ErrorMessages.messages[1005], false)
                    else {
                        // Keep only ad items whose source is in 1..4
                        adList = adList?.mapNotNull {
                            if (it?.adSource in 1..4) it else null
                        }
                        val list = adList
                        if (list.isNullOrEmpty()) completeAd(1006, ErrorMessages.messages[1006])
                        else {
                            // The timeout is armed only once there are items to try, so it covers
                            // every item, not just one.
                            strategy?.totalTimeout?.let { postTimeout(it) }
                            loadAd()
                        }
                    }
                } ?: completeAd(1006, ErrorMessages.messages[1006])
            }
        })
    }
}
