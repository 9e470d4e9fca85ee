/*
 * Supplies loaders that yield View ads: each create call returns a new ExpressAdLoader built from
 * the same five arguments, which are passed through unchanged.
 */
package ad.factory

import android.view.View
import ad.event.AdEventCallback
import app.ads.loader.AdLoader
import app.ads.loader.ExpressAdLoader
import app.adrequest.AdRequest
import com.sdk.adsdk.entity.AdStrategy

class ViewAdFactory : AdFactory<View> {
    override fun create(
        adItem: AdStrategy.AdItem, adConfig: AdRequest, listener: AdLoader.AdLoadListener?,
        callback: AdEventCallback?, feedVideo: Boolean
    ): AdLoader<View> {
        return ExpressAdLoader(adItem, adConfig, listener, callback, feedVideo)
    }
}
