/*
 * Loads a native unified ad through the com.qq.e SDK and passes its data object to the base loader
 * for rendering. doLoad creates a NativeUnifiedAD with a listener. On load the first ad is kept
 * and its eCPM is summarised as JSON by buildEcpmExtra, which is sent with both onAdLoaded and
 * onViewReady. onFetchSuccess renders the ad through GdtFeedAd or GdtAdRenderer. pause and resume
 * drive video playback of the kept ad, and destroy releases it.
 */
package app.ads.loader

import app.config.RemoteAdConfig
import ad.event.AdEventCallback
import ad.feed2.GdtFeedAd
import ad.render.AdRenderer
import ad.render.GdtAdRenderer
import app.adrequest.AdRequest
import app.util.getOrNull
import com.qq.e.ads.cfg.DownAPPConfirmPolicy
import com.qq.e.ads.nativ.NativeADUnifiedListener
import com.qq.e.ads.nativ.NativeUnifiedAD
import com.qq.e.ads.nativ.NativeUnifiedADData
import com.qq.e.comm.util.AdError
import com.sdk.adsdk.download.gdt.DownloadConfirmManager
import com.sdk.adsdk.entity.AdStrategy
import org.json.JSONObject

class NativeUnifiedAdLoader(
    mAdItem: AdStrategy.AdItem,
    mAdConfig: AdRequest,
    listener: AdLoader.AdLoadListener?,
    reporter: AdEventCallback?,
    forShow: Boolean
) : AbstractAdLoader<NativeUnifiedADData>(mAdItem, mAdConfig, listener, reporter, forShow) {
    companion object {

        /**
         * 根据广告的ecpm信息构建JSON字符串
         */
        fun buildEcpmExtra(ad: NativeUnifiedADData?): String? {
            // Returns null for a null ad, when neither field is usable, or if building the JSON
            // throws. Example: blank ecpmLevel and ecpm 150 give {"ecpm":150}; ecpm 0 omits that
            // key.
            if (ad == null) {
                return null
            }
            try {
                val obj = JSONObject()
                if (!ad.ecpmLevel.isNullOrBlank()) {
                    obj.put("ecpmLevel", ad.ecpmLevel)
                }
                if (ad.ecpm > 0) {
                    obj.put("ecpm", ad.ecpm)
                }
                return if (obj.length() > 0) obj.toString() else null
            } catch (ignored: Throwable) {
            }
            return null
        }
    }

    /**
     * Kept for pause, resume and destroy.
     */
    private var nativeAd: NativeUnifiedADData? = null

    override fun destroy() {
        super.destroy()
        try {
            // AD的 destroy
            nativeAd?.destroy()
        } catch (e: Throwable) {
        }
    }

    override fun resume() {
        super.resume()
        // Exceptions from the SDK are swallowed; ads of any other pattern type are left untouched.
        try {
            nativeAd?.run {
                // 2为视频广告
                if (adPatternType == 2) {
                    resumeVideo()
                }
            }
        } catch (e: Throwable) {
        }
    }

    override fun pause() {
        super.pause()
        try {
            nativeAd?.run {
                // 2为视频广告
                if (adPatternType == 2) {
                    pauseVideo()
                }
            }
        } catch (e: Throwable) {
        }
    }

    override fun doLoad(ecpmExtra: String?) {
        try {
            val adm = NativeUnifiedAD(mAdConfig.activity, mAdItem.adId, object: NativeADUnifiedListener {
                override fun onADLoaded(ads: MutableList<NativeUnifiedADData>?) {
                    val ad = ads?.toList().getOrNull(0)
                    // Runs before the null check, so an empty result yields onAdLoaded then 202.
                    // The eCPM JSON rides in the message slot, with the code left at -1.
                    onAdLoaded(msg = buildEcpmExtra(ad))
                    if (ad == null) {
                        // 无广告
                        onFetchFailed(202)
                    } else {
                        // The confirm listener is attached only when the remote flag is on, and
                        // before the ad is handed on.
                        if (RemoteAdConfig.isDownloadConfirmEnabled()){
                            ad.setDownloadConfirmListener(DownloadConfirmManager.DownloadConfirmListenerImpl())
                        }
                        nativeAd = ad
                        // The ecpmExtra given to onViewReady is rebuilt from the ad, not taken
                        // from doLoad's argument.
                        onFetchSuccess(ad, ecpmExtra = buildEcpmExtra(ad))
                    }
                }

                override fun onNoAD(adError: AdError?) {
                    // The SDK error code, if present, becomes the message suffix.
                    onFetchFailed(201, adError?.errorCode?.toString())
                }
            })
            // The policy and count are set before loadData starts the request; an adCount of zero
            // or less falls back to 1.
            adm.setDownAPPConfirmPolicy(DownAPPConfirmPolicy.NOConfirm);
            adm.loadData(mAdItem.adCount.takeIf { it > 0 } ?: 1)
        } catch (e: Throwable) {
            // Any exception while creating or starting the request is reported as 203.
            onFetchFailed(203)
        }
    }

    /**
     * Reported by the base timeout when onAdLoaded ran but no view reached onViewReady in time.
     */
    override fun getErrorCode(): Int {
        return 207
    }

    /**
     * Display requests render with GdtFeedAd, others with GdtAdRenderer.
     */
    override fun createCreator(): AdRenderer<NativeUnifiedADData> {
        return if (forShow) GdtFeedAd(2, mAdItem, mAdConfig, reporter)
        else GdtAdRenderer(2, mAdItem, mAdConfig, reporter)
    }
}
