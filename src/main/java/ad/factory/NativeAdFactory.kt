/*
 * Supplies loaders whose ad data is NativeUnifiedADData: each create call returns a new
 * NativeUnifiedAdLoader and passes the item, request, listener, callback and feedVideo flag
 * through unchanged.
 */
package ad.factory

import ad.event.AdEventCallback
import app.ads.loader.AdLoader
import app.ads.loader.NativeUnifiedAdLoader
import app.adrequest.AdRequest
import com.qq.e.ads.nativ.NativeUnifiedADData
import com.sdk.adsdk.entity.AdStrategy

class NativeAdFactory : AdFactory<NativeUnifiedADData> {
    override fun create(
        adItem: AdStrategy.AdItem, adConfig: AdRequest, listener: AdLoader.AdLoadListener?,
        callback: AdEventCallback?, feedVideo: Boolean
    ): AdLoader<NativeUnifiedADData> {
        return NativeUnifiedAdLoader(adItem, adConfig, listener, callback, feedVideo)
    }
}
