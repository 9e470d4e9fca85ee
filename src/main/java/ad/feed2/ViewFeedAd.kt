/*
 * Embeds a ready-made ad View inside the interstitial view layout and adds a close button that
 * reports onAdClosed. It does not use bindCommon or preloadStatus.
 */
package ad.feed2

import ad.event.AdEventCallback
import android.annotation.SuppressLint
import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import app.adrequest.AdRequest
import app.util2.ImageInfo
import click.ClickCallback
import click.ClickListenerWrapper
import com.sdk.adsdk.R
import com.sdk.adsdk.entity.AdStrategy

class ViewFeedAd(
    position: Int,
    mAdItem: AdStrategy.AdItem,
    mFeedConfig: AdRequest,
    callback: AdEventCallback?
) : BaseFeedAd<View>(position, mAdItem, mFeedConfig, callback) {

    private fun onDislikeClick(view: View) {
        callback?.onAdClosed(position, mAdItem.adId, null)
    }

    @SuppressLint("InflateParams")
    override fun render(activity: Activity?, ad: View, preloadStatus: List<ImageInfo>?): View? {
        if (activity == null) {
            return null
        }

        val adViewActual = LayoutInflater.from(activity).inflate(R.layout.adsdk_layout_interstitial_view, null)
        adViewActual.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        // The ad view is detached from any current parent first, because Android rejects adding a
        // view that already has one. Any exception here is swallowed, and the layout is returned
        // with an empty container.
        try {
            val parent = ad.parent
            if (parent is ViewGroup) {
                parent.removeView(ad)
            }

            val adContainer = adViewActual.findViewById<FrameLayout>(R.id.adsdk_ll_interstitial_content)
            adContainer.addView(ad)
        } catch (e: Exception) {
        }

        // The close text is looked up directly in the inflated layout, since this class does not
        // build a ViewHolder.
        adViewActual.findViewById<TextView>(R.id.adsdk_tv_interstitial_close).setOnClickListener(
            ClickListenerWrapper(ClickCallback { v -> onDislikeClick(v) })
        )

        return adViewActual
    }
}
