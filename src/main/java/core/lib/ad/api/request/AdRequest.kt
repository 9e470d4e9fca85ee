package core.lib.ad.api.request

import android.view.ViewGroup
import core.lib.ad.api.listener.AdListener

/** One request for a position's own ad: the position, the view that holds the ad, the listener. */
class AdRequest private constructor() {
    var adId = 0
        private set
    var container: ViewGroup? = null
        private set
    /** Ask the ad server even when a copy of the position's ads is kept. */
    var noCache = false
        private set
    var listener: AdListener? = null
        private set

    class Builder {
        private val request = AdRequest()

        fun setAdId(adId: Int) = apply { request.adId = adId }

        fun setContainer(container: ViewGroup?) = apply { request.container = container }

        fun setNoCache() = apply { request.noCache = true }

        fun setListener(listener: AdListener?) = apply { request.listener = listener }

        fun build(): AdRequest = request
    }
}
