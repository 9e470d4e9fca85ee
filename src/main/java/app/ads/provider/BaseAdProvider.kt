package app.ads.provider

import ad.event.AdEventCallback
import ad.factory.AdFactory
import ad.factory.NativeAdFactory
import ad.factory.ViewAdFactory
import app.adrequest.AdRequest
import app.ads.loader.AdLoader
import app.util.getOrNull
import com.sdk.adsdk.entity.AdStrategy

/**
 * Walks one position's strategy: each call of createLoader builds the loader of the next ad item,
 * by the factory of its source (1 CSJ express view, 2 GDT native), until the list is used up.
 */
open class BaseAdProvider<S : AdStrategy>(val strategy: S) {
    /** The ads shown through this provider may be closed (interstitials), feed ads may not. */
    var canClose = false
    var adIndex = 0
    val factories: MutableMap<Int, AdFactory<*>> = hashMapOf(1 to ViewAdFactory(), 2 to NativeAdFactory())

    /** The strategy's own event name, when it gives one. */
    val name: String?
        get() = strategy.statisticEvent?.takeIf { it.isNotBlank() }

    /** A switch of -1 turns the position off. */
    fun isValid(): Boolean = strategy.adSwitch != -1

    fun isExhausted(): Boolean = adIndex >= (strategy.adList?.size ?: 0)

    fun getTimeout(): Long = strategy.totalTimeout

    open fun createLoader(
        request: AdRequest,
        listener: AdLoader.AdLoadListener?,
        callback: AdEventCallback?
    ): AdLoader<*>? {
        val item = strategy.adList.getOrNull(adIndex++) ?: return null
        return factories[item.adSource]?.create(item, request, listener, callback, canClose)
    }
}
