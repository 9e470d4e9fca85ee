/*
 * Decides which ad loader, if any, an interstitial request gets, based on the frequency statistics
 * and the strategy's limits. A loader is built only when both the total count and the daily count
 * exceed their forbid thresholds. The first call that gets past that gate reads the daily show
 * count once, and later calls reuse that value. The next show's ordinal then picks one of three
 * sources: a single private ad, a full-screen loader for flagged items, or the base class.
 */
package app.ads.interstitial

import ad.event.AdEventCallback
import app.ads.factory.PrivateAdFactory
import app.ads.factory.TtFullScreenAdFactory
import app.ads.loader.AdLoader
import app.adrequest.AdRequest
import app.util.getOrNull
import com.sdk.adsdk.entity.AdInterstitialStrategy
import com.sdk.adsdk.entity.AdStrategy
import app.ads.stats.AdFrequencyStats
import app.ads.provider.BaseAdProvider

class InterstitialAdProvider(adStrategy: AdInterstitialStrategy) :
    BaseAdProvider<AdInterstitialStrategy>(adStrategy) {

    /**
     * checked guards the one-time daily-count lookup, and dailyShowCount stays fixed for this
     * instance afterwards.
     */
    private var checked = false
    private var dailyShowCount = 0
    /**
     * Allows at most one private ad loader per provider instance.
     */
    private var canShowPrivate = true

    init {
        canClose = true

        // The private factory is keyed by 9, the same id the private AdItem below uses.
        factories[9] = PrivateAdFactory()
    }

    override fun createLoader(
        request: AdRequest,
        listener: AdLoader.AdLoadListener?,
        callback: AdEventCallback?
    ): AdLoader<*>? {
        val analytics = AdFrequencyStats
        // Both thresholds must be strictly exceeded; with forbidTimesTotal 3, a total of exactly 3
        // still returns null.
        if (analytics.getTotalShowCount(request.count) > strategy.forbidTimesTotal
            && analytics.getDailyCount(request.count) > strategy.forbidTimesDaily) {

            if (!checked) {
                checked = true
                dailyShowCount = analytics.getDailyShowCount(request.count)
                if (dailyShowCount >= strategy.timesLimitDaily) {
                    return null
                }
                analytics.markChecked(request.count)
            }
            // This repeats the limit check for calls after the first, which skip the block above.
            if (dailyShowCount >= strategy.timesLimitDaily) {
                return null
            }

            //explicitly defined to show pvt ads
            if (strategy.timesShowPrivate?.contains(dailyShowCount + 1) == true) {
                if (canShowPrivate) {
                    canShowPrivate = false
                    return PrivateAdFactory().create(
                        AdStrategy.AdItem(9),
                        request, listener, callback, canClose
                    )
                }
                // Once the private slot is used, this ordinal yields no loader rather than falling
                // back to the list.
                return null
            }

            //otherwise take the next ad from the strategy's list
            val adItem = strategy.adList.getOrNull(adIndex)
            if (adItem?.isCSJNewInterstitial == true) {
                // adIndex is advanced here only for flagged items; other items go to the base
                // class.
                adIndex++
                return TtFullScreenAdFactory().create(
                    adItem,
                    request, listener,
                    callback, canClose
                )
            }
            return super.createLoader(request, listener, callback)
        }
        return null
    }
}
