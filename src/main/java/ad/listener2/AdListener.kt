package ad.listener2

/**
 * Callbacks for ad loading and display; most carry adPos and requestId to identify the request.
 */
interface AdListener {
    fun onAdLoaded(adPos: Int, adId: String, adSource: Int, requestId: String)
    fun onAdLoadFailed(adPos: Int, adId: String, requestId: String)
    fun onAdError(adPos: Int, adSource: Int, message: String)
    fun onTimeout()
    fun onAdShown(adPos: Int, adId: String, requestId: String)
    fun onAdClosed(adPos: Int, adId: String, requestId: String)

    fun onAdClicked(adPos: Int, adId: String, requestId: String)
    fun onAdProgress(progress: Int, duration: Int)
    fun onAdStatus(status: Int)
}
