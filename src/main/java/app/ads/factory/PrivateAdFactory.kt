/*
 * Builds the loader for private ads: create passes every argument unchanged to a new
 * PrivateInterstitialLoader. A fresh loader is made on each call, and the factory keeps no state
 * of its own.
 */
package app.ads.factory

import ad.event.AdEventCallback
import ad.factory.AdFactory
import ad.loader.PrivateInterstitialLoader
import app.adrequest.AdRequest
import app.ads.loader.AdLoader
import com.sdk.adsdk.entity.AdPrivate
import com.sdk.adsdk.entity.AdStrategy

/**
 * Creates a [PrivateInterstitialLoader] for [AdPrivate] ads.
 */
class PrivateAdFactory : AdFactory<AdPrivate> {

    override fun create(
        adItem: AdStrategy.AdItem,
        adConfig: AdRequest,
        listener: AdLoader.AdLoadListener?,
        eventCallback: AdEventCallback?,
        forShow: Boolean,
    ): AdLoader<AdPrivate> {
        // forShow is forwarded exactly as given, because the loader, not this factory, decides
        // what it means.
        return PrivateInterstitialLoader(adItem, adConfig, listener, eventCallback, forShow)
    }
}
