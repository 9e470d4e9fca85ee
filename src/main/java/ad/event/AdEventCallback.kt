/*
 * Declares the callbacks an ad load reports through: request, load, show, exposure, click and
 * close events with a source type, optional ad id and ecpm extra, plus failure codes and fill
 * checks.
 */
package ad.event

import android.view.View

interface AdEventCallback {
    fun onAdRequested(sourceType: Int, adId: String?)
    fun onAdShown(sourceType: Int, adId: String?, adView: View, ecpmExtra: String?)
    fun onAdFailed(errorCode: Int)
    fun onAdExposed(sourceType: Int, adId: String?, ecpmExtra: String?)
    fun onAdLoaded(sourceType: Int, adId: String?, code: Int, ecpmExtra: String?)
    fun onAdClosed(sourceType: Int, adId: String?, ecpmExtra: String?)
    fun onAdClicked(sourceType: Int, adId: String?, ecpmExtra: String?)
    fun onFillChecked(noFill: Boolean)
}
