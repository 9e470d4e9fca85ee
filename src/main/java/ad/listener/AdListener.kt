package ad.listener

/**
 * Lifecycle callbacks for one ad; onAdProgress receives the current playback progress.
 */
interface AdListener {

    /**广告加载失败**/
    fun onAdFailed(i:Int)
    /**广告展示**/
    fun onAdExposed()
    /**广告加载**/
    fun onAdLoaded()
    /**广告播放进度**/
    fun onAdProgress(current:Int)
    /**广告点击**/
    fun onAdClick()
    /**广告关闭**/
    fun onAdClose()
    /**广告显示**/
    fun onAdPresent()
}
