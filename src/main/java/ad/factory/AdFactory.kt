/*
 * Builds an AdLoader for one strategy ad item and request, with an optional listener and event
 * callback; DATA is the type of loaded ad.
 */
package ad.factory

import app.ads.loader.AdLoader
import app.adrequest.AdRequest
import ad.event.AdEventCallback
import com.sdk.adsdk.entity.AdStrategy

interface AdFactory<DATA> {
    fun create(
        adItem: AdStrategy.AdItem, adConfig: AdRequest, listener: AdLoader.AdLoadListener?,
        callback: AdEventCallback?, feedVideo: Boolean
    ): AdLoader<DATA>
}
