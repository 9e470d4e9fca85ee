package ad.show

import android.app.Activity
import android.content.Context
import android.widget.FrameLayout
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd

/**
 * Stands for a full-screen video ad in the interstitial chain: the SDK draws that ad itself, so
 * instead of being laid out this view shows the ad on the activity it is bound to.
 */
class AdContainerView(context: Context) : FrameLayout(context) {
    private var ad: TTFullScreenVideoAd? = null

    fun bindAd(ad: TTFullScreenVideoAd?) {
        this.ad = ad
    }

    fun bindActivity(activity: Activity?) {
        if (activity == null || activity.isFinishing) return
        ad?.showFullScreenVideoAd(activity)
    }
}
