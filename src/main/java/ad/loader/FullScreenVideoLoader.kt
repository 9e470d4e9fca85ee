/*
 * Loads one full-screen video ad through the SDK's native loader and hands it to the shared loader
 * base. doLoad builds an ad slot from the strategy item's adId, gets the ad manager from
 * CsjSdkManager and starts the request. The cached callback attaches an interaction listener, then
 * calls onAdLoaded and onFetchSuccess in that order. Every failure path ends in onFetchFailed with
 * its own code. Shown, clicked and closed events go to the reporter, and createCreator supplies
 * the FullScreenVideoFeedAd renderer.
 */
package ad.loader

import ad.event.AdEventCallback
import ad.feed2.FullScreenVideoFeedAd
import ad.init.CsjSdkManager
import ad.render.AdRenderer
import app.adrequest.AdRequest
import app.ads.loader.AbstractAdLoader
import app.ads.loader.AdLoader
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdLoadType
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.sdk.adsdk.entity.AdStrategy

class FullScreenVideoLoader(
    mAdItem: AdStrategy.AdItem,
    mAdConfig: AdRequest,
    listener: AdLoader.AdLoadListener?,
    reporter: AdEventCallback?,
    forShow: Boolean
) : AbstractAdLoader<TTFullScreenVideoAd>(mAdItem, mAdConfig, listener, reporter, forShow) {
    /**
     * Forwards exposure, bar click and close to the reporter with the item's adId, while video
     * completion and skips are ignored. A null reporter drops these events without error.
     */
    private fun setInteractionListener(data: TTFullScreenVideoAd) {
        data.setFullScreenVideoAdInteractionListener(object : TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {
            override fun onAdShow() {
                reporter?.onAdExposed(
                    1,
                    mAdItem.adId,
                    null
                )
            }

            override fun onAdVideoBarClick() {
                reporter?.onAdClicked(
                    1,
                    mAdItem.adId,
                    null
                )
            }

            override fun onAdClose() {
                reporter?.onAdClosed(
                    1,
                    mAdItem.adId,
                    null
                )
            }

            override fun onVideoComplete() {
            }

            override fun onSkippedVideo() {
            }
        })
    }

    override fun getErrorCode(): Int = 106

    override fun doLoad(key: String?) {
        try {
            val adSlot =
                AdSlot.Builder().setCodeId(mAdItem.adId).setSupportDeepLink(true).setOrientation(
                    1
                ).setAdLoadType(TTAdLoadType.LOAD).build()
            val adNativeLoader = CsjSdkManager.getAdManager()
            // Without a manager no native loader can be created, so the load fails at once with
            // 107 and no request is sent.
            if (adNativeLoader == null) {
                onFetchFailed(107)
                return
            }
            val adNative = adNativeLoader.createAdNative(mAdConfig.activity)

            //请求广告
            adNative.loadFullScreenVideoAd(
                adSlot,
                object : TTAdNative.FullScreenVideoAdListener {
                    // The SDK's own numeric error is passed on as the message string, alongside
                    // code 101.
                    override fun onError(errorCode: Int, message: String?) {
                        onFetchFailed(
                            101,
                            errorCode.toString()
                        )
                    }

                    override fun onFullScreenVideoCached() {
                    }

                    // Success is reported only from the cached callback below, so the caller
                    // receives the ad only after that callback fires.
                    override fun onFullScreenVideoAdLoad(ad: TTFullScreenVideoAd?) {
                    }

                    override fun onFullScreenVideoCached(ad: TTFullScreenVideoAd?) {
                        if (ad == null) {
                            onFetchFailed(
                                102
                            )
                            return
                        }
                        // The listener is attached before onFetchSuccess, so a show that starts as
                        // soon as the ad is handed over still reports its events.
                        setInteractionListener(ad)
                        onAdLoaded()
                        onFetchSuccess(ad)
                    }
                }
            )
        } catch (t: Throwable) {
            // An exception while building the slot, creating the native loader or starting the
            // request becomes code 103.
            onFetchFailed(
                103
            )
        }
    }

    override fun createCreator(): AdRenderer<TTFullScreenVideoAd> {
        return FullScreenVideoFeedAd(
            1,
            mAdItem,
            mAdConfig,
            reporter
        )
    }
}
