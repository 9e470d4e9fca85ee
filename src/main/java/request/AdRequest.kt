package request

import android.app.Activity
import callback.AdListener
import com.sdk.adsdk.entity.AdStrategy

/**
 * One reward-video request as RewardAdController reads it: the ad position (adType), the activity
 * that shows the video, and the host's listener. The slot ids given to the builder make the
 * fallback strategy (CSJ, then GDT, then Baidu) used when the ad server gives none.
 */
class AdRequest private constructor() {
    var adType = 0
        private set
    var activity: Activity? = null
        private set
    var strategy: AdStrategy? = null
        private set
    var listener: AdListener? = null
        private set
    var bdAppId: String? = null
        private set

    class Builder {
        private val request = AdRequest()
        private var csjSlotId: String? = null
        private var gdtSlotId: String? = null
        private var bdSlotId: String? = null

        fun setActivity(activity: Activity?) = apply { request.activity = activity }

        fun setAdPlacement(adPlacement: Int) = apply { request.adType = adPlacement }

        fun setCsjSlotId(slotId: String?) = apply { csjSlotId = slotId }

        fun setGdtSlotId(slotId: String?) = apply { gdtSlotId = slotId }

        fun setBdSlotId(slotId: String?) = apply { bdSlotId = slotId }

        fun setBdAppId(appId: String?) = apply { request.bdAppId = appId }

        fun setAdListener(listener: AdListener?) = apply { request.listener = listener }

        fun build(): AdRequest {
            val items = listOf(1 to csjSlotId, 2 to gdtSlotId, 4 to bdSlotId)
                .filter { !it.second.isNullOrBlank() }
                .map { AdStrategy.AdItem(adSource = it.first, adId = it.second, timeout = AdStrategy.DEFAULT_TIMEOUT_VIDEO_SINGLE) }
            request.strategy = AdStrategy(adList = items.ifEmpty { null })
            return request
        }
    }
}
