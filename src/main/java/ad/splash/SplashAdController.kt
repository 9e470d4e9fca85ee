/*
 * Runs a splash ad as a waterfall. It waits on an IO thread for the SDK to be ready, checks the
 * request, then fetches a strategy and keeps only its supported ad items. It starts those items
 * one adapter at a time, moving to the next on each error. A main-looper handler enforces the
 * strategy's total timeout. The handler sets finished, which silences most later callbacks, and
 * the flags below are shared between the request path and the anonymous listener. Every stage
 * reports through logEvent and reportAdEvent, and the caller hears the outcome through the
 * request's listener.
 */
package ad.splash

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import ad.listener2.AdListener
import ad.report.AdEventReporter
import ad.report.ErrorMessages
import ad.init.AdSdkInitializer
import analytics.Analytics
import app.ad.strategy.AdHelper
import app.ad.strategy.AdStrategyRepo
import app.splash.BaseSplashAdapter
import app.splash.CsjSplashAdapter
import app.splash.GdtSplashAdapter
import app.util.ActivityUtils
import com.sdk.adsdk.entity.AdStrategy
import app.async.BackgroundTask
import app.async.ThrowingAction as TaskEmitter
import mainthread.MainThreadScheduler
import request.SplashRequest
import util.collection.CollectionUtils
import schedulers.IoScheduler
import java.util.concurrent.TimeUnit

/**
 * 开屏广告控制器. 用于分发处理不同SDK的开屏控制器{BaseSplashAdapter}
 *
 */
class SplashAdController {
    /**
     * Built per request by AdHelper.buildAdTag from the request source, and passed to the strategy
     * fetch, to every report and to each adapter's start.
     */
    private var requestId: String? = null
    /**
     * Request-level source, always sent as the controller source in reportAdEvent, separate from
     * the per-ad source each callback passes.
     */
    private var adSource = 0
    /**
     * Taken from the strategy, or 0 without one; the type 1 report sent before the strategy
     * arrives uses whatever value is already here.
     */
    private var adRuleId = 0
    /**
     * Set by the first error or timeout; onFailure logs "_fail_nodata" only when this and canRetry
     * are both true.
     */
    @Volatile
    private var timedOut = false
    /**
     * Set on the first click and not reset in this class, so event type 8 is reported at most once
     * per controller.
     */
    private var clicked = false
    /**
     * The first onAdRequest also logs and reports an aggregate request with source -1; like
     * clicked, it is not reset here.
     */
    private var requested = false
    /**
     * Cleared by a success, or by an error whose code fails AdHelper.isSupportedSource, and it
     * stays false from then on.
     */
    @Volatile
    private var canRetry = true
    /**
     * Set when the total timeout fires; after that, every listener callback except onTimeout
     * returns early, and onAdPresent clears the handler before it checks this flag.
     */
    private var finished = false
    /**
     * Position of the next item to try in the filtered list; createNextAd reads it and then
     * increments it.
     */
    private var adIndex = 0

    // 只处理广告源 1 和 2
    private fun isSupportedSource(source: Int): Boolean {
        return when (source) {
            1, 2 -> true
            else -> false
        }
    }

    /**
     * Polls AdSdkInitializer.isReady every 50 ms and blocks the thread it runs on; interruptions
     * are swallowed, so only readiness or the outer 3000 ms timeout ends the wait.
     */
    private fun awaitSdkReady(emitter: TaskEmitter) {
        while (!AdSdkInitializer.isReady) {
            try {
                Thread.sleep(50L)
            } catch (e: Throwable) {
            }
        }
        emitter.onComplete()
    }

    /**
     * Waits for the SDK on the IO scheduler, then calls requestAd on the main thread; if readiness
     * takes over 3000 ms or the chain fails, errorHandler records message 1011 and reports 1011 to
     * the listener.
     */
    @SuppressLint("CheckResult")
    fun loadSplashAd(request: SplashRequest?) {
        val errorHandler : (Throwable) -> Unit= { e ->
            Analytics.record("" + ErrorMessages.messages[1011])
            request?.listener?.onAdFailed(1011)
        }
        BackgroundTask.create { emitter ->
            awaitSdkReady(emitter)
        }
            .timeout(3000, TimeUnit.MILLISECONDS)
            .subscribeOn(IoScheduler.io())
            .observeOn(MainThreadScheduler.mainThread())
            .subscribe({ requestAd(request) }, errorHandler)
    }

    @SuppressLint("CheckResult")
    private fun requestAd(request: SplashRequest?) {
        // A null request returns with no callback at all, because there is no listener to notify.
        if (request == null) {
            return
        }
        adSource = request.adSource
        requestId = AdHelper.buildAdTag(adSource)
        // Reports event type 1 with source -1 before any validation, so each attempt is counted
        // even when it fails below.
        reportAdEvent(-1, null, 1)
        val listener = request.listener
        // A source of zero or below fails with 1002 before any strategy fetch.
        if (adSource <= 0) {
            logFail("_fail" + ErrorMessages.messages[1002] + "_" + adSource)
            listener?.onAdFailed(1002)
            return
        }
        val activity = request.activity
        // A missing or dead activity fails with 1004, since adapters are started against it.
        if (activity == null || !ActivityUtils.isAlive(activity)) {
            logFail("_fail" + ErrorMessages.messages[1004] + "_" + adSource)
            listener?.onAdFailed(1004)
            return
        }
        val container = request.container
        val splashView = request.splashView
        // Both the container and the splash view are required by every adapter, so a missing one
        // fails with 1001.
        if (container == null || splashView == null) {
            logFail("_fail" + ErrorMessages.messages[1001] + "_" + adSource)
            listener?.onAdFailed(1001)
            return
        }
        // Only the waterfall position and the finished flag are reset for each new request.
        adIndex = 0
        finished = false
        val mode = request.mode

        val strategyCallback = object : AdStrategyRepo.StrategyCallback<AdStrategy> {
            override fun onResult(result: AdStrategy?) {
                // Falls back to the strategy bundled in the request when the repository yields
                // null.
                var strategy: AdStrategy? = result ?: request.strategy
                adRuleId = strategy?.adRuleId ?: 0
                // The tag is statisticEvent, or "splash" when that is null or blank, plus "_hot"
                // for hot starts; for example, a blank event on a hot start gives "splash_hot".
                val tagBuilder = StringBuilder()
                val suffix = strategy?.statisticEvent
                val event = if (suffix.isNullOrBlank()) null else suffix
                tagBuilder.append(event ?: "splash")
                    .append(if (request.isHot) "_hot" else "")
                val eventTag = tagBuilder.toString()

                val adSwitch = strategy?.adSwitch
                // Only -1 turns ads off with 1005; a null switch, as with no strategy, carries on.
                if (adSwitch == -1) {
                    logEvent(eventTag, -1, "_fail" + ErrorMessages.messages[1005])
                    listener?.onAdFailed(1005)
                    return
                }

                var adListCopy: MutableList<AdStrategy.AdItem>? = null

                // Filters a copy, so the strategy's own list is left as it is; for example, item
                // sources [3, 1, 2] become [1, 2], in their original order.
                val adList = strategy?.adList
                if (adList != null) {
                    val copied: MutableList<AdStrategy.AdItem>? = CollectionUtils.copyOf(adList)
                    if (copied != null) {
                        val filtered = ArrayList<AdStrategy.AdItem>()
                        for (ad in copied) {
                            val sourceId = ad.adSource
                            if (isSupportedSource(sourceId)) {
                                filtered.add(ad)
                            }
                        }
                        adListCopy = filtered
                    }
                }
                val adList2 = adListCopy
                // No list, a failed copy, or no supported items all end in 1006.
                if (adList2 == null || adList2.isEmpty()) {
                    logEvent(eventTag, -1, "_fail" + ErrorMessages.messages[1006])
                    listener?.onAdFailed(1006)
                    return
                }
                var adapter: BaseSplashAdapter? = null
                // Carries only the total-timeout runnable, so removeCallbacksAndMessages(null)
                // cancels that timeout.
                val handler = Handler(Looper.getMainLooper())
                val adListener = object : AdListener {
                    // Ends the waterfall: it cancels the total timeout and passes the given code
                    // to the caller.
                    private fun onFailure(errorCode: Int) {
                        if (canRetry && timedOut) {
                            logEvent(eventTag, -1, "_fail_nodata")
                            reportAdEvent(-1, null, 9)
                        }
                        handler.removeCallbacksAndMessages(null)
                        listener?.onAdFailed(errorCode)
                    }

                    // One waterfall step: it resets the current adapter and starts the next item;
                    // once the list is used up, createNextAd returns null and the last error code
                    // is reported.
                    override fun onAdError(adSource: Int, errorCode: Int, message: String?) {
                        if (finished) {
                            return
                        }
                        if (!timedOut) {
                            timedOut = true
                        }
                        canRetry = canRetry && AdHelper.isSupportedSource(errorCode)
                        logEvent(eventTag, adSource, "_fail" + message)
                        var currentAdapter = adapter
                        if (currentAdapter != null) {
                            currentAdapter.reset()
                        }
                        adapter = createNextAd(activity, container, splashView, mode, adList2, this)
                        if (adapter == null) {
                            onFailure(errorCode)
                        }
                    }

                    // Not gated by finished, so it still logs 1009 and fails the caller after the
                    // total timeout has set finished.
                    override fun onTimeout() {
                        if (!timedOut ) {
                            timedOut = true
                        }
                        logEvent(eventTag, -1, "_fail" + ErrorMessages.messages[1009])
                        onFailure(1009)
                    }

                    // Reports event type 7 and forwards the exposure.
                    override fun onAdExposed(adSource: Int, advertiserId: String?, subAdSource: String?) {
                        if (finished) {
                            return
                        }
                        reportAdEvent(adSource, advertiserId, 7, subAdSource)
                        logEvent(eventTag, adSource, "_exposure")
                        listener?.onAdExposed()
                    }

                    // Each adapter request is logged and reported as type 4 under its own source.
                    override fun onAdRequest(adSource: Int, advertiserId: String?, subAdSource: String?) {
                        if (finished) {
                            return
                        }

                        if (!requested) {
                            requested = true
                            logEvent(eventTag, -1, "_request")
                            reportAdEvent(-1, null, 4, subAdSource)
                        }
                        logEvent(eventTag, adSource, "_request")
                        reportAdEvent(adSource, advertiserId, 4, subAdSource)
                    }

                    // A negative index drops the suffix; for example, index 2 logs "_success_2"
                    // and index -1 logs "_success"; the load is reported as type 5.
                    override fun onAdSuccess(adSource: Int, advertiserId: String?, index: Int, subAdSource: String?) {
                        if (finished) {
                            return
                        }
                        canRetry = false
                        val subSource = if (index >= 0) "$index"
                            .let { "_success_$it" } else "_success"
                        logEvent(eventTag, adSource, subSource)
                        reportAdEvent(adSource, advertiserId, 5, subAdSource)
                        listener?.onAdLoaded()
                    }

                    // The click is still logged and forwarded each time, even after type 8 has
                    // been reported once.
                    override fun onAdClick(adSource: Int, advertiserId: String?, subAdSource: String?) {
                        if (finished) {
                            return
                        }
                        if (!clicked) {
                            clicked = true
                            reportAdEvent(adSource, advertiserId, 8, subAdSource)
                        }
                        logEvent(eventTag, adSource, "_click")
                        listener?.onAdClick()
                    }

                    override fun onSkippedByUser(adSource: Int) {
                        if (finished) {
                            return
                        }
                        logEvent(eventTag, adSource, "_close")
                        listener?.onAdClose()
                    }

                    // Forwards the seconds remaining as reported by the adapter.
                    override fun onAdTimeChanged(adSource: Int, leftTimeSeconds: Int) {
                        if (finished) {
                            return
                        }
                        listener?.onAdProgress(leftTimeSeconds)
                    }

                    // Cancels the total timeout before the finished check, so a late presentation
                    // still clears the handler; the presentation is reported as type 6.
                    override fun onAdPresent(adSource: Int, advertiserId: String?, subAdSource: String?) {
                        handler.removeCallbacksAndMessages(null)
                        if (finished) {
                            return
                        }
                        reportAdEvent(adSource, advertiserId, 6, subAdSource)
                        logEvent(eventTag, adSource, "_present")
                        listener?.onAdPresent()
                    }
                }

                // Starts the first item, then schedules the total timeout for
                // strategy.totalTimeout ms.
                adapter = createNextAd(activity, container, splashView, mode, adList2, adListener)
                handler.postDelayed(Runnable {
                    finished = true
                    // adapter is a captured var, so this reaches whichever adapter the waterfall
                    // has most recently started.
                    adapter?.reportTimeout()
                }, strategy!!.totalTimeout)
            }
        }
        // The callback above does all the loading once the strategy result arrives.
        AdStrategyRepo.fetchStrategy(requestId, adSource, strategyCallback)
    }

    private fun createNextAd(
        activity: Activity,
        container: ViewGroup,
        splashView: View,
        mode: Int,
        adList: MutableList<AdStrategy.AdItem>,
        adListener: AdListener
    ): BaseSplashAdapter? {
        // Post-increment means that, with two items, successive calls return adapters for items 0
        // and 1 and then null, while adIndex keeps counting up.
        val index = adIndex
        adIndex++
        return if (index in 0 until adList.size) {
            val adItem = adList[index]
            // Source 2 gets GdtSplashAdapter and every other source gets CsjSplashAdapter; after
            // filtering, only 1 and 2 reach this point.
            val splashAdapter: BaseSplashAdapter =
                when (adItem.adSource) {
                    2 -> GdtSplashAdapter()
                    1 -> CsjSplashAdapter()
                    else -> CsjSplashAdapter()
                }
            // The adapter starts loading straight away, and the item's timeout is narrowed to Int.
            splashAdapter.start(
                activity, container, splashView, mode, requestId,
                adItem.adId, adItem.timeout.toInt(), adListener
            )
            splashAdapter
        } else {
            null
        }
    }

    /**
     * Always pairs the controller's requestId, request source and rule id with the per-event
     * source, so -1 marks an aggregate event.
     */
    private fun reportAdEvent(adSource: Int, advertiserId: String?, messageType: Int, subAdSource: String? = null) {
        AdEventReporter.recordEvent(requestId, this.adSource, adRuleId, adSource, advertiserId, messageType, subAdSource)
    }

    /**
     * The tag is eventName, then AdHelper.suffixForSource(reason), then suffix; for example,
     * "splash" with reason -1 and "_request" joins those three parts in that order.
     */
    private fun logEvent(eventName: String, reason: Int, suffix: String?) {
        val code = AdHelper.suffixForSource(reason)
        val eventTag = eventName + code + suffix
        Analytics.record(eventTag)
    }

    /**
     * Failures before the strategy arrives have no event tag, so the name starts empty.
     */
    private fun logFail(suffix: String) {
        logEvent("", -1, suffix)
    }
}
