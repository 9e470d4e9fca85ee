/*
 * Drives one interstitial or feed ad request. loadStrategy fetches a strategy, falling back to
 * config.strategy, and wraps it in a provider. loadAd then asks that provider for a loader, which
 * reports back through the AdLoader.AdLoadListener callbacks here. Each fetch failure records the
 * error and calls loadAd again, so loaders are tried one after another until one shows, the
 * provider is invalid or exhausted, or the main-thread timeout fires. The finished flag is set
 * only by the timeout and turns every later callback into a no-op. The fill state reaches the
 * listener at most once through notifyOnce, and failures end in notifyFailure.
 */
package ads

import analytics.Analytics
import android.os.Handler
import android.os.Looper
import android.view.View
import app.cache.VersionedJsonCache
import ad.event.AdEventCallback
import com.sdk.adsdk.entity.AdInterstitialStrategy
import com.sdk.adsdk.entity.AdStrategy
import ad.report.ErrorMessages
import app.ads.loader.AdLoader
import ad.loader.PrivateInterstitialLoader
import app.ads.interstitial.InterstitialAdProvider
import app.adrequest.AdRequest
import app.ads.provider.BaseAdProvider as AdSource
import ads.interstitial.InterstitialAdLoader
import app.ad.strategy.AdHelper
import app.ad.strategy.AdStrategyRepo
import app.util.nullToEmpty

/** 插屏广告加载器 */
class InterstitialLoader(
    private var slotId: String?,
    private val config: AdRequest,
    private val listener: AdEventCallback
): AdLoader.AdLoadListener {

    private var provider: AdSource<*>? = null                  // 广告提供者
    private var adRuleId = 0                    // 广告规则 id
    private var adInstance: AdLoader<*>? = null     // 广告实例
    private var failSource: Int = -1            // 失败来源
    private var errorMessage: String? = null         // 错误信息
    private var errorCode = 0                    // 错误码
    private var statusText = ""                // 状态文本
    private var firstLoad = true               // 首次加载
    private var finished = false               // 结束
    /**
     * Becomes true on the first fetch failure or on timeout; together with canRetry it forms the
     * onFillChecked argument.
     */
    @Volatile private var loaded = false                 // 加载过
    @Volatile private var notified = false               // 通知过
    /**
     * Starts true and only ever goes false: on onAdLoaded, on failWithCode, or on a non-private
     * loader failure whose code AdHelper.isSupportedSource rejects.
     */
    @Volatile private var canRetry = true                // 可重试
    private var mainHandler = Handler(Looper.getMainLooper()) // 主线程消息处理
    /**
     * scheduleTimeout posts this same instance and cancelTimeout removes it, so removeCallbacks
     * matches what was posted.
     */
    private var timeoutTask = Runnable {
        onTimeout()
    }// 超时任务

    /** 返回当前广告规则 id */
    fun getRuleId(): Int = adRuleId

    /** 返回当前广告来源的名称 */
    fun getSourceName(): String = provider?.name ?: statusText

    /** 判断当前广告是否已准备好并可展示 */
    fun isAdReady(): Boolean = adInstance?.isAvailable() == true

    /**
     * Does nothing if no timeout is pending.
     */
    fun cancelTimeout() {
        mainHandler.removeCallbacks(timeoutTask)
    }

    /** 恢复当前广告 */
    fun resumeAd() {
        adInstance?.resume()
    }

    /**
     * 确保无填充状态只回调一次，参数表示可重试且已加载过。
     */
    fun notifyOnce() {
        // Example: one failure with a supported code and then a timeout gives onFillChecked(true);
        // if onAdLoaded ran first, canRetry is false and it gives false. Later calls return at
        // once.
        if (notified) return
        notified = true
        listener.onFillChecked(canRetry && loaded)
    }

    override fun onViewReady(type: Int, unitId: String?, view: View?, extra: String?) {
        if (finished) return
        // A null view counts as a fetch failure with code 99, with unitId passed as the message,
        // so the next loader is tried.
        if (view == null) {
            onFetchFailed(type, unitId, 99, null)
            return
        }
        // The timeout is stopped only once a view is delivered.
        cancelTimeout()
        listener.onAdShown(type, unitId, view, extra)
    }

    override fun onFetchFailed(source: Int, message: String?, code: Int, detail: String?) {
        if (finished) return
        if (!loaded) loaded = true
        // Failures from the private loader leave canRetry unchanged.
        if (adInstance !is PrivateInterstitialLoader) {
            canRetry = canRetry && AdHelper.isSupportedSource(code)
        }
        failSource = source
        errorMessage = message
        errorCode = code
        // The event name is the source label, the source suffix, "_fail" and the detail, which is
        // empty when null.
        reportEvent(source, "_fail", detail.nullToEmpty())
        // Retries with the same provider; loadAd decides whether another loader can be created.
        loadAd()
    }

    override fun onAdLoaded(type: Int, unitId: String?, code: Int, extra: String?) {
        if (finished) return
        // Once an ad has loaded, a later fill check reports false.
        canRetry = false
        listener.onAdLoaded(type, unitId, code, extra)
    }

    /** 销毁当前广告 */
    fun destroyAd() {
        adInstance?.destroy()
    }

    /** 暂停当前广告 */
    fun pauseAd() {
        adInstance?.pause()
    }

    /** 判断给定数字代表的来源是否属于允许的来源类型 */
    private fun isAllowedSourceType(sourceType: Int): Boolean =
        sourceType in listOf(2, 1)

    /** 判断广告来源类型是否允许纳入当前的广告调度逻辑 */
    private fun isAllowedSourceKind(sourceType: Int): Boolean =
        sourceType in listOf(2, 1)

    /**
     * 加载广告策略。
     *
     * @param privateMode true 表示加载插屏策略，false 表示加载信息流策略。
     */
    fun loadStrategy(privateMode: Boolean) {
        if (privateMode) {
            statusText = "插屏"
            AdStrategyRepo.fetchInterstitialStrategy(
                scene = slotId,
                source = config.count,
                extraParams = mutableMapOf(
                    "verAdPrivate" to "${VersionedJsonCache.getVer("cache_key_ad_interstitial_private")}"
                ),
                callback = object : AdStrategyRepo.StrategyCallback<AdInterstitialStrategy> {
                    override fun onResult(strategy: AdInterstitialStrategy?) {
                        // A null result from the repo falls back to the strategy carried by
                        // config, if it is an interstitial one; with neither, the flow fails with
                        // code 1006.
                        var result = strategy ?: config.strategy as? AdInterstitialStrategy
                        if (result == null) {
                            failWithCode(1006)
                            return
                        }
                        adRuleId = result.adRuleId
                        val fetched = result.adList
                        val items = if (fetched != null) {
                            val filtered = fetched.filterNotNull()
                                .filter { isAllowedSourceKind(it.adSource) }
                                .toMutableList()
                            // If no item is flagged isCSJNewInterstitial and config is an
                            // InterstitialAdLoader with a non-blank unit id, an item built from
                            // that id is put first, with timeout 5000 and valid period 3600.
                            if (filtered.firstOrNull { it.isCSJNewInterstitial } == null) {
                                (config as? InterstitialAdLoader)?.getAdUnitId()?.takeIf { it.isNotBlank() }?.let {
                                    filtered.add(0, AdStrategy.AdItem(
                                        adSource = 1,
                                        adId = it,
                                        timeout = 5000,
                                        validPeriodToShow = 3600,
                                        isCSJNewInterstitial = true
                                    ))
                                }
                            }
                            // An item with adSource 9 is always appended last, and it is the only
                            // item when the strategy had no list. Example: [source 1, source 3]
                            // with no flagged item and no unit id becomes [source 1, source 9].
                            filtered.add(AdStrategy.AdItem(adSource = 9))
                            filtered
                        } else listOf(AdStrategy.AdItem(adSource = 9))
                        result.adList = items
                        provider = InterstitialAdProvider(result)
                        loadAd()
                    }
                }
            )
        } else {
            statusText = "信息流"
            AdStrategyRepo.fetchStrategy(
                scene = slotId,
                source = config.count,
                callback = object : AdStrategyRepo.StrategyCallback<AdStrategy> {
                    override fun onResult(strategy: AdStrategy?) {
                        val result = strategy ?: config.strategy
                        if (result == null) {
                            failWithCode(1006)
                            return
                        }
                        adRuleId = result.adRuleId
                        val fetched = result.adList
                        // Drops null entries and any source other than 1 or 2; a null list stays
                        // null.
                        result.adList = fetched?.filter { it != null && isAllowedSourceType(it.adSource) }
                        provider = AdSource(result)
                        loadAd()
                    }
                }
            )
        }
    }

    /**
     * 加载当前广告实例，并在首次加载时开启超时计时。
     */
    private fun loadAd() {
        // A missing or invalid provider fails with 1005 and an exhausted one with 1006; both go
        // through failWithCode, which also clears canRetry.
        val currentContext = provider ?: run {
            failWithCode(1005)
            return
        }
        if (!currentContext.isValid()) {
            failWithCode(1005)
            return
        }
        if (currentContext.isExhausted()) {
            failWithCode(1006)
            return
        }
        // Destroys the previous loader before a new one replaces it.
        adInstance?.destroy()
        adInstance = currentContext.createLoader(config, this, listener)
        // A null loader ends the flow with the code of the last fetch failure, or 0 if nothing
        // failed yet.
        if (adInstance == null) {
            notifyFailure(errorCode)
            return
        }
        // The private loader reports the fill state immediately.
        if (adInstance is PrivateInterstitialLoader) notifyOnce()
        // Only the first non-private load starts the timer and fires onAdRequested(-1, null);
        // retries after failures keep the already running timer.
        if (firstLoad && adInstance !is PrivateInterstitialLoader) {
            scheduleTimeout()
            firstLoad = false
            listener.onAdRequested(-1, null)
        }
        adInstance?.loadAd(slotId)
    }

    /** 加载超时处理。 */
    private fun onTimeout() {
        // Marks the flow finished so that late callbacks from the loader are ignored.
        finished = true
        if (!loaded) loaded = true
        // The label uses the source type of the current loader, or -1 when there is none.
        reportEvent(-1, "_fail", ErrorMessages.messages[1009] + AdHelper.suffixForSource(adInstance?.getSourceType() ?: -1))
        notifyFailure(1009)
    }

    /** 通知加载失败。 */
    fun notifyFailure(code: Int) {
        // Cancels the timer and sends the fill check before onAdFailed; notifyOnce skips the fill
        // check if it was already sent.
        cancelTimeout()
        notifyOnce()
        listener.onAdFailed(code)
    }

    /**
     * 上报事件标签。
     *
     * @param sourceType 广告来源编号
     * @param suffix 事件后缀
     * @param extra 额外描述（可选）
     */
    private fun reportEvent(sourceType: Int, suffix: String, extra: String = "") {
        // Uses the provider name once a strategy is applied, otherwise the mode label set by
        // loadStrategy.
        Analytics.onEvent((provider?.name ?: statusText) + AdHelper.suffixForSource(sourceType) + suffix + extra)
    }

    /**
     * 根据错误码上报加载失败并结束流程。
     *
     * @param code 错误码
     */
    private fun failWithCode(code: Int) {
        canRetry = false
        // Here the error message follows "_fail" directly and no extra is passed.
        reportEvent(-1, "_fail" + ErrorMessages.messages[code])
        notifyFailure(code)
    }

    /**
     * 启动超时计时器，超时时间由当前广告来源提供。
     */
    private fun scheduleTimeout() {
        // With no provider or a non-positive timeout no task is posted, so the flow ends only
        // through callbacks; a value of 5000 posts the task 5000 ms later.
        val timeout = provider?.getTimeout() ?: 0L
        if (timeout > 0) {
            mainHandler.postDelayed(timeoutTask, timeout)
        }
    }
}
