package ad.reward2

/**
 * What one reward-video SDK adapter reports to RewardAdController: source (1 CSJ, 2 GDT, 4 Baidu),
 * the ad id, and each stage's detail (error code and message, ecpm text, whether the video was
 * closed before its duration limit).
 */
interface RewardEventListener {
    fun onAdRequest(adSource: Int, adId: String?)
    fun onAdLoad(adSource: Int, adId: String?, statusCode: Int, ecpm: String?)
    fun onAdFail(adSource: Int, adId: String?, errorCode: Int, message: String?)
    fun onAdShow(adSource: Int, adId: String?, ecpm: String?)
    fun onAdExpose(adSource: Int, adId: String?, ecpm: String?)
    fun onAdClick(adSource: Int, adId: String?, ecpm: String?)
    fun onAdClose(adSource: Int, adId: String?, unfinished: Boolean)
    fun onVideoComplete(adSource: Int, adId: String?)
    fun onAdSkip(adSource: Int, adId: String?)
}
