/*
 * Renders a full-screen video ad as a feed item by wrapping it in an AdContainerView bound to the
 * ad; no layout is inflated and preloadStatus is ignored.
 */
package ad.feed2

import ad.event.AdEventCallback
import ad.show.AdContainerView
import android.annotation.SuppressLint
import android.app.Activity
import android.view.View
import app.adrequest.AdRequest
import app.util2.ImageInfo
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.sdk.adsdk.entity.AdStrategy

class FullScreenVideoFeedAd(
    position: Int,
    mAdItem: AdStrategy.AdItem,
    mFeedConfig: AdRequest,
    callback: AdEventCallback?
) : BaseFeedAd<TTFullScreenVideoAd>(position, mAdItem, mFeedConfig, callback) {

    @SuppressLint("InflateParams")
    override fun render(
        activity: Activity?,
        ad: TTFullScreenVideoAd,
        preloadStatus: List<ImageInfo>?
    ): View? {
        // Without an Activity no view can be built, so the caller gets null.
        if (activity == null) {
            return null
        }

        val containerView = AdContainerView(activity)
        containerView.bindAd(ad)
        return containerView
    }
}
