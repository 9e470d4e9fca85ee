/*
 * Loads a native express ad through the bytedance openadsdk and turns it into a View for the base
 * loader. doLoad builds an AdSlot, gets the SDK manager from CsjSdkManager and starts the load.
 * When ads arrive, the first one is kept, listeners are bound and render() is called;
 * onRenderSuccess finally hands the view to onFetchSuccess. Click, show and dislike events go to
 * the reporter, and destroy releases the kept ad.
 */
package app.ads.loader

import ad.event.AdEventCallback
import ad.feed2.ViewFeedAd
import ad.init.CsjSdkManager
import ad.render.AdRenderer
import ad.render.PlainAdRenderer
import android.view.View
import app.adrequest.AdRequest
import app.util.getOrNull
import app.util2.DensityUtils
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdDislike
import com.bytedance.sdk.openadsdk.TTAdLoadType
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.sdk.adsdk.entity.AdStrategy

class ExpressAdLoader(
    mAdItem: AdStrategy.AdItem,
    mAdConfig: AdRequest,
    listener: AdLoader.AdLoadListener?,
    reporter: AdEventCallback?,
    forShow: Boolean
): AbstractAdLoader<View>(mAdItem, mAdConfig, listener, reporter, forShow) {
    /**
     * Kept so destroy can release it; assigned only after a non-null ad arrives.
     */
    private var expressAd: TTNativeExpressAd? = null

    /**
     * Base cleanup runs first, then the SDK ad is destroyed; any exception from the SDK is
     * swallowed.
     */
    override fun destroy() {
        super.destroy()
        try {
            expressAd?.destroy()
        }catch (ignored: Throwable){
        }
    }

    override fun doLoad(ecpmExtra: String?) {
        try {
            // For display the full screen width in dp is used; otherwise the width given in the
            // AdRequest.
            val width = if (forShow) {
                DensityUtils.screenWidthDp(mAdConfig.activity)
            } else {
                mAdConfig.widthDp.toFloat()
            }

            // An adCount of zero or less falls back to 1; e.g. adCount 0 requests one ad, adCount
            // 3 requests three, though only the first is used.
            val slot = AdSlot.Builder()
                .setCodeId(mAdItem.adId)
                .setSupportDeepLink(true)
                .setAdCount(mAdItem.adCount.takeIf { it > 0 } ?: 1)
                .setExpressViewAcceptedSize(width, 0f)
                .setAdLoadType(TTAdLoadType.LOAD)
                .build()
            val mTTAdSdkManager = CsjSdkManager.getAdManager()
            if (mTTAdSdkManager == null){
                // SDK未初始化
                onFetchFailed(107)
                return
            }
            val mTTAdNative = mTTAdSdkManager.createAdNative(mAdConfig.activity)
            mTTAdNative.loadNativeExpressAd(slot, object : TTAdNative.NativeExpressAdListener {
                override fun onError(code: Int, message: String?) {
                    // The SDK's numeric code becomes the message suffix; its text message is
                    // dropped.
                    onFetchFailed(101, code.toString())
                }

                override fun onNativeExpressAdLoad(ads: MutableList<out TTNativeExpressAd>?) {
                    // Called before the list is checked, so the listener may see onAdLoaded
                    // followed by 102. It also marks succeeded, so a timeout from here on reports
                    // 106 instead of 1009.
                    onAdLoaded()
                    val ad = ads?.toList().getOrNull(0)
                    if (ad == null) {
                        // 无广告
                        onFetchFailed(102)
                        return
                    }
                    expressAd = ad
                    // Listeners are bound before render(), since the render result arrives only
                    // through them.
                    bindListeners(ad)

                    // 广告渲染
                    ad.render()
                }
            })
        } catch (e: Throwable) {
            // Any exception while building the slot or starting the load is reported as 103.
            onFetchFailed(103)
        }
    }

    private fun bindListeners(ad: TTNativeExpressAd){
        //设置广告互动监听回调
        ad.setExpressInteractionListener(object: TTNativeExpressAd.ExpressAdInteractionListener{
            override fun onAdClicked(view: View?, type: Int) {
                // Reporter events pass the fixed source value 1 rather than getSourceType().
                reporter?.onAdClicked(1, mAdItem.adId, null)
            }

            override fun onAdShow(view: View?, type: Int) {
                reporter?.onAdExposed(1, mAdItem.adId, null)
            }

            override fun onRenderFail(view: View?, msg: String?, code: Int) {
                // A render failure, like a success with a null view, ends as 103.
                onFetchFailed(103, code.toString())
            }

            override fun onRenderSuccess(view: View?, width: Float, height: Float) {
                if (view!=null){
                    onFetchSuccess(view)
                }else{
                    onFetchFailed(103)
                }
            }
        })
        //设置dislike回调
        ad.setDislikeCallback(mAdConfig.activity, object: TTAdDislike.DislikeInteractionCallback{
            // Only a chosen dislike reason is reported as a close; cancel and show do nothing.
            override fun onSelected(position: Int, value: String?, enforce: Boolean) {
                reporter?.onAdClosed(1, mAdItem.adId, null)
            }

            override fun onCancel() {
            }

            override fun onShow() {
            }
        })
    }

    /**
     * Reported by the base timeout when the ad loaded but no rendered view was ready in time.
     */
    override fun getErrorCode(): Int {
        return 106
    }

    /**
     * onFetchSuccess passes the SDK view through this renderer before onViewReady: display
     * requests use ViewFeedAd, others PlainAdRenderer.
     */
    override fun createCreator(): AdRenderer<View> {
        return if (forShow) ViewFeedAd(1, mAdItem, mAdConfig, reporter)
        else PlainAdRenderer(1, mAdItem, mAdConfig, reporter)
    }
}
