/*
 * Builds the loader for full-screen video ads: create passes all five arguments straight to a new
 * FullScreenVideoLoader. It returns a separate loader on each call and holds no state between
 * calls.
 */
package app.ads.factory

import ad.event.AdEventCallback
import ad.factory.AdFactory
import ad.loader.FullScreenVideoLoader
import app.adrequest.AdRequest
import app.ads.loader.AdLoader
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.sdk.adsdk.entity.AdStrategy

/**
 * Creates a [FullScreenVideoLoader] for full-screen video ads.
 */
class TtFullScreenAdFactory : AdFactory<TTFullScreenVideoAd> {

    override fun create(
        adItem: AdStrategy.AdItem,
        adConfig: AdRequest,
        listener: AdLoader.AdLoadListener?,
        eventCallback: AdEventCallback?,
        forShow: Boolean,
    ): AdLoader<TTFullScreenVideoAd> {
        // The listener and eventCallback may be null, and they reach the loader unchanged.
        return FullScreenVideoLoader(adItem, adConfig, listener, eventCallback, forShow)
    }
}
