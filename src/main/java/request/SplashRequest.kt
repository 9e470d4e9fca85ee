package request

import ad.listener.AdListener
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.sdk.adsdk.entity.AdStrategy

/**
 * One splash-ad request as SplashAdController reads it: the ad position, where the ad goes, the
 * skip view, the height left to the ad (mode), hot or cold start, and the listener. The strategy
 * is only the fallback when the ad server gives none; a request built here carries none.
 */
class SplashRequest private constructor() {
    var adSource = 0
        private set
    var appId: String? = null
        private set
    var posId: String? = null
        private set
    var activity: Activity? = null
        private set
    var container: ViewGroup? = null
        private set
    var splashView: View? = null
        private set
    var mode = 0
        private set
    var isHot = false
        private set
    var strategy: AdStrategy? = null
        private set
    var listener: AdListener? = null
        private set

    class Builder {
        private val request = SplashRequest()

        fun setSlotId(slotId: Int) = apply { request.adSource = slotId }

        fun setAppId(appId: String?) = apply { request.appId = appId }

        fun setPosId(posId: String?) = apply { request.posId = posId }

        fun setActivity(activity: Activity?) = apply { request.activity = activity }

        fun setContainer(container: ViewGroup?) = apply { request.container = container }

        fun setSkipView(skipView: View?) = apply { request.splashView = skipView }

        fun setFetchMode(mode: Int) = apply { request.mode = mode }

        fun setHotStart(hot: Boolean) = apply { request.isHot = hot }

        fun setListener(listener: AdListener?) = apply { request.listener = listener }

        fun build(): SplashRequest = request
    }
}
