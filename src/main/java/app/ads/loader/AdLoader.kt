/*
 * Contract every ad loader follows: loadAd starts a request, results come back through
 * AdLoadListener, and pause, resume and destroy follow the host's lifecycle.
 */
package app.ads.loader

import android.view.View

interface AdLoader<DATA> {

    /**
     * Each callback carries the source type and ad id, so one listener can serve several loaders.
     */
    interface AdLoadListener {
        // 广告加载成功
        fun onAdLoaded(sourceType: Int, adId: String?, code: Int, message: String?)
        // 广告视图准备完毕
        fun onViewReady(sourceType: Int, adId: String?, view: View?, ecpmExtra: String?)
        // 广告加载失败
        fun onFetchFailed(sourceType: Int, adId: String?, code: Int, message: String?)
    }

    /**
     * 加载广告
     */
    fun loadAd(ecpmExtra: String?)

    /**
     * 是否有效
     */
    fun isAvailable(): Boolean

    /**
     * 暂停广告
     */
    fun pause()

    /**
     * 继续广告
     */
    fun resume()

    /**
     * 销毁广告
     */
    fun destroy()

    /**
     * 广告来源
     */
    fun getSourceType(): Int
}
