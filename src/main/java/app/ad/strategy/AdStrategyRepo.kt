/*
 * Loads an ad strategy for a source, preferring a still-active cached copy and otherwise
 * requesting a fresh one over the network. Both fetch methods take the same path: return the
 * cached strategy at once if isStrategyActive holds, else record an event, enqueue the request,
 * and give a private callback the stale cached value as a fallback. On a valid response the
 * callback writes the new strategy to VersionedJsonCache under a per-source key and delivers it;
 * otherwise it delivers the fallback, which may be null or expired.
 */
package app.ad.strategy

import ad.init.AppIdentity
import ad.report.AdEventReporter
import analytics.Analytics
import app.cache.VersionedJsonCache
import com.sdk.adsdk.entity.AdInterstitialStrategy
import com.sdk.adsdk.entity.AdStrategy
import com.sdk.adsdk.http.AdSdkHttp
import com.sdk.adsdk.http.Call
import com.sdk.adsdk.http.Callback
import com.sdk.adsdk.http.api.AdSdkApi
import com.sdk.adsdk.http.bean.Response

/**
 * 广告策略仓库。
 */
object AdStrategyRepo {

    /**
     * Receives the result of a fetch; a null strategy means there was no valid response and no
     * cached copy.
     */
    interface StrategyCallback<T : AdStrategy> {
        fun onResult(strategy: T?)
    }

    fun fetchStrategy(scene: String?, source: Int, callback: StrategyCallback<AdStrategy>?) {
        // A null callback skips both the cache lookup and the request.
        if (callback == null) return
        val cached = getCachedStrategy(source, AdStrategy::class.java)
        // An inactive cached strategy is not discarded: it is handed to the network callback as
        // the fallback.
        if (cached != null && cached.isStrategyActive()) {
            callback.onResult(cached)
            return
        }
        AdEventReporter.recordEvent(scene, source, 0, -1, null, 2)
        val call = AdSdkApi.get().fetchAdStrategy(AppIdentity.channelId, source)
        call.enqueue(AdStrategyCallback(source, scene, callback, cached))
        Analytics.logEvent("adstrategy_${source}_request")
    }

    fun fetchInterstitialStrategy(
        scene: String?,
        source: Int,
        extraParams: MutableMap<String, String>?,
        callback: StrategyCallback<AdInterstitialStrategy>?
    ) {
        if (callback == null) return
        val cached = getCachedStrategy(source, AdInterstitialStrategy::class.java)
        if (cached != null && cached.isStrategyActive()) {
            callback.onResult(cached)
            return
        }
        AdEventReporter.recordEvent(scene, source, 0, -1, null, 2)
        val call = AdSdkApi.get().fetchAdInterstitialStrategy(AppIdentity.channelId, source, extraParams ?: emptyMap())
        call.enqueue(InterstitialStrategyCallback(source, scene, callback, cached))
        Analytics.logEvent("adstrategy_${source}_request")
    }

    private class AdStrategyCallback(
        private val source: Int,
        private val scene: String?,
        private val callback: StrategyCallback<AdStrategy>,
        private val cachedStrategy: AdStrategy?
    ) : Callback<Response<AdStrategy>> {

        override fun onResponse(call: Call<Response<AdStrategy>>, response: Response<AdStrategy>?) {
            // Data counts only when the response exists and AdSdkHttp.responseOK accepts it; an
            // accepted response with null data still takes the fallback path.
            val data = response?.takeIf { AdSdkHttp.responseOK(it) }?.data
            if (data != null) {
                // Caching before delivery lets the next fetch for this source be served from cache
                // while the new strategy stays active.
                AdStrategyRepo.cacheStrategy(source, data)
                AdEventReporter.recordEvent(
                    scene,
                    source,
                    data.adRuleId,
                    -1,
                    null,
                    3
                )
                Analytics.logEvent("adstrategy_${source}_success")
                callback.onResult(data)
                return
            }
            Analytics.logEvent("adstrategy_${source}_datainvalid")
            // On invalid data the caller gets the earlier cached strategy, even one that was no
            // longer active, or null if none was cached.
            callback.onResult(cachedStrategy)
        }

        override fun onFailure(call: Call<Response<AdStrategy>>, error: Throwable) {
            Analytics.logEvent("adstrategy_${source}_fail")
            callback.onResult(cachedStrategy)
        }
    }

    private class InterstitialStrategyCallback(
        private val source: Int,
        private val scene: String?,
        private val callback: StrategyCallback<AdInterstitialStrategy>,
        private val cachedStrategy: AdInterstitialStrategy?
    ) : Callback<Response<AdInterstitialStrategy>> {

        override fun onResponse(
            call: Call<Response<AdInterstitialStrategy>>,
            response: Response<AdInterstitialStrategy>?
        ) {
            val data = response?.takeIf { AdSdkHttp.responseOK(it) }?.data
            if (data != null) {
                AdStrategyRepo.cacheStrategy(source, data)
                // This key is fixed, not per source, so the latest interstitial response from any
                // source overwrites it.
                VersionedJsonCache.putJson(
                    "cache_key_ad_interstitial_private",
                    data.adPrivate
                )
                AdEventReporter.recordEvent(
                    scene,
                    source,
                    data.adRuleId,
                    -1,
                    null,
                    3
                )
                Analytics.logEvent("adstrategy_${source}_success")
                callback.onResult(data)
                return
            }
            Analytics.logEvent("adstrategy_${source}_datainvalid")
            callback.onResult(cachedStrategy)
        }

        override fun onFailure(call: Call<Response<AdInterstitialStrategy>>, error: Throwable) {
            Analytics.logEvent("adstrategy_${source}_fail")
            callback.onResult(cachedStrategy)
        }
    }

    fun <T : AdStrategy> getCachedStrategy(source: Int, cls: Class<T>): T? {
        // Both strategy types share this key for a given source, for example source 7 maps to
        // cache_key_ad_strategy_7, so a standard and an interstitial strategy for the same source
        // overwrite each other.
        val key = "cache_key_ad_strategy_" + source
        return VersionedJsonCache.getBean(key, cls)
    }

    fun <T : AdStrategy> cacheStrategy(source: Int, strategy: T) {
        val key = "cache_key_ad_strategy_" + source
        VersionedJsonCache.putJson(key, strategy)
    }
}
