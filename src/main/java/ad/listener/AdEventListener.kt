package ad.listener

/**
 * What a feed, banner or interstitial request tells its host: the load failed (error code), the
 * ad is ready, it became visible, it was clicked, it was closed.
 */
interface AdEventListener {
    fun onAdError(errorCode: Int)
    fun onAdReady()
    fun onAdVisible()
    fun onAdClick()
    fun onAdClose()
}
