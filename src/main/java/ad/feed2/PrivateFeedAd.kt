/*
 * Renders an ad of the AdPrivate type as an image only, through bindCommon with no title,
 * description or logo. Taps on the content area open the ad through AdClickRouter. Exposure is
 * reported from an attach listener rather than at render time, so it fires once the view reaches a
 * window.
 */
package ad.feed2

import ad.event.AdEventCallback
import android.annotation.SuppressLint
import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import analytics.Analytics
import app.adrequest.AdRequest
import app.ui.AdClickRouter
import app.util2.ImageInfo
import click.ClickCallback
import click.ClickListenerWrapper
import com.sdk.adsdk.R
import com.sdk.adsdk.entity.AdPrivate
import com.sdk.adsdk.entity.AdStrategy
import ad.loader.PrivateInterstitialLoader

class PrivateFeedAd(
    position: Int,
    mAdItem: AdStrategy.AdItem,
    mAdConfig: AdRequest,
    callback: AdEventCallback?
) : BaseFeedAd<AdPrivate>(position, mAdItem, mAdConfig, callback) {

    /**
     * Logs an analytics event named statisticEvent plus "_click" only when that name has text. It
     * then opens the ad and reports the click with no extras.
     */
    private fun onAdClick(ad: AdPrivate, activity: Activity, view: View) {
        val eventName = ad.statisticEvent
        if (eventName != null && !eventName.isBlank()) {
            Analytics.onEvent("${ad.statisticEvent}_click")
        }

        AdClickRouter.openAd(activity, ad.urlType, ad.url)
        callback?.onAdClicked(position, mAdItem.adId, null)
    }

    @SuppressLint("InflateParams")
    override fun render(
        activity: Activity?,
        ad: AdPrivate,
        preloadStatus: List<ImageInfo>?
    ): View? {
        // preloadStatus is required here because bindCommon needs it to size the image.
        if (activity == null || preloadStatus == null) {
            return null
        }

        val rootView = LayoutInflater.from(activity).inflate(R.layout.adsdk_layout_interstitial_private, null)
        rootView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        val holder = ViewHolder(rootView)
        bindCommon(ad.imgUrl, null, null, null, holder, preloadStatus)

        // bindCommon already hides these because title and desc are null; hiding them again keeps
        // the image-only layout regardless of bindCommon's rules.
        holder.infoLayout.visibility = View.GONE
        holder.actionView.visibility = View.GONE

        val contentView = holder.contentLayout
        contentView.setOnClickListener(ClickListenerWrapper(ClickCallback { v ->
            onAdClick(
                ad, activity, v
            )
        }))

        rootView.addOnAttachStateChangeListener(AttachListener(ad, this))
        return rootView
    }

    private class AttachListener(
        private val ad: AdPrivate,
        private val feed: PrivateFeedAd
    ) : View.OnAttachStateChangeListener {

        /**
         * This runs on every attach to a window, so a view that is re-attached later records
         * another show and reports another exposure.
         */
        override fun onViewAttachedToWindow(v: View) {
            PrivateInterstitialLoader.recordShow(ad)
            feed.callback?.onAdExposed(feed.position, feed.mAdItem.adId, null)
        }

        override fun onViewDetachedFromWindow(v: View) {
        }
    }
}
