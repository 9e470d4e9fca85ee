/*
 * Carries the inputs of one ad load: the host activity and container, a requested count, a
 * listener, a width in dp and an AdStrategy. Builder collects optional values, and build() copies
 * them onto a fresh AdRequest and fills the strategy with one AdItem per non-blank code ID,
 * primary first. Because of this, container and widthDp can only be set through build().
 */
package app.adrequest

import ad.listener.AdEventListener
import android.app.Activity
import android.view.ViewGroup
import app.util2.DensityUtils
import com.sdk.adsdk.entity.AdStrategy

open class AdRequest {

    /**
     * Open so that subclasses can override it; a plain AdRequest, including every one made by
     * build(), reports 1.
     */
    open val type = 1

    companion object

    var activity: Activity? = null
    var container: ViewGroup? = null
        private set
    var strategy: AdStrategy? = null
    var count = 0
    /**
     * Defaults to the screen width converted from px to dp, computed when the request is
     * constructed; build() replaces it only with a positive builder value.
     */
    var widthDp = DensityUtils.px2dp(DensityUtils.getScreenWidth()).toFloat()
        private set
    var listener: AdEventListener? = null

    class Builder {

        private var activity: Activity? = null
        private var container: ViewGroup? = null
        /**
         * AdRequest's own default is 0, but build() always copies this value, so a request built
         * without setCount() carries -1.
         */
        private var count = -1
        private var primaryCodeId: String? = null
        private var secondaryCodeId: String? = null
        private var widthDp = -1F
        private var listener: AdEventListener? = null

        fun setActivity(activity: Activity?): Builder {
            this.activity = activity
            return this
        }

        fun setContainer(container: ViewGroup?): Builder {
            this.container = container
            return this
        }

        fun setPrimaryCodeId(codeId: String?): Builder {
            primaryCodeId = codeId
            return this
        }

        fun setSecondaryCodeId(codeId: String?): Builder {
            secondaryCodeId = codeId
            return this
        }

        fun setCount(count: Int): Builder {
            this.count = count
            return this
        }

        fun setWidthDp(widthDp: Float): Builder {
            this.widthDp = widthDp
            return this
        }

        fun setListener(listener: AdEventListener?): Builder {
            this.listener = listener
            return this
        }

        fun build(): AdRequest {
            val adRequest = AdRequest()
            adRequest.activity = activity
            adRequest.container = container
            adRequest.count = count
            adRequest.listener = listener
            // Zero or negative values, including the -1 default, keep the screen-width default:
            // setWidthDp(320f) gives 320, while setWidthDp(0f) keeps the screen value.
            if (widthDp > 0f) {
                adRequest.widthDp = widthDp
            }

            val list = ArrayList<AdStrategy.AdItem>()

            val primary = primaryCodeId
            // A null, empty or whitespace-only ID adds no item; the primary item is tagged 1 and
            // the secondary 2, with otherwise identical settings.
            if (primary != null && !primary.isBlank()) {
                list.add(
                    AdStrategy.AdItem(
                        1,
                        primary,
                        0,
                        5 * 1000,
                        0,
                        0,
                        (0.54f * 10000).toInt(),
                        0,
                        false
                    )
                )
            }

            val secondary = secondaryCodeId
            if (secondary != null && !secondary.isBlank()) {
                list.add(
                    AdStrategy.AdItem(
                        2,
                        secondary,
                        0,
                        5 * 1000,
                        0,
                        0,
                        (0.54f * 10000).toInt(),
                        0,
                        false
                    )
                )
            }

            val strategy = AdStrategy()
            // With neither ID set, adList is null rather than an empty list.
            strategy.adList = if (list.isEmpty()) null else list
            strategy.totalTimeout = 10 * 1000

            adRequest.strategy = strategy

            return adRequest
        }

    }

}
