package ad.event

import android.view.View

/**
 * Per-stage ad callbacks keyed by an integer source type. Every String argument may be null.
 */
interface AdEventCallback {
    fun onAdRequested(sourceType: Int, errorMsg: String?)
    fun onAdShown(sourceType: Int, pkg: String?, adView: View, imgUrl: String?)
    fun onAdFailed(sourceType: Int)
    fun onAdExposed(sourceType: Int, errorMsg: String?, extra: String?)
    fun onAdLoaded(sourceType: Int, pkg: String?, adType: Int, imgUrl: String?)
    fun onAdClosed(sourceType: Int, extra: String?, imgUrl: String?)
    fun onAdClicked(sourceType: Int, pkg: String?, imgUrl: String?)
    fun onFillChecked(noFill: Boolean)
}
