package ad.listener2

/**
 * Callbacks of one splash adapter to the splash controller; each carries the adapter's ad source,
 * most also the ad id and the report extra.
 */
interface AdListener {
    fun onAdSuccess(adSource: Int, advertiserId: String?, index: Int, subAdSource: String?)
    fun onAdClick(adSource: Int, advertiserId: String?, subAdSource: String?)
    fun onAdError(adSource: Int, errorCode: Int, message: String?)
    fun onTimeout()
    fun onAdRequest(adSource: Int, advertiserId: String?, subAdSource: String?)
    fun onAdExposed(adSource: Int, advertiserId: String?, subAdSource: String?)

    fun onAdPresent(adSource: Int, advertiserId: String?, subAdSource: String?)
    fun onAdTimeChanged(adSource: Int, leftTimeSeconds: Int)
    fun onSkippedByUser(adSource: Int)
}
