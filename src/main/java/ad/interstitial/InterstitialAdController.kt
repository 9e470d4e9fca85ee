/*
 * Drives one interstitial request. loadAd2 checks the loader, registers for activity lifecycle
 * events and starts an InterstitialLoader with this controller as its callback. Events come back
 * through the AdEventListener and ResultCallback overrides and are mostly forwarded to the
 * listener taken from the ad data. onAdShown keeps the rendered view, and onSuccess later attaches
 * it on the main thread: it either binds an AdContainerView to the activity or wraps the view in
 * an AdShowController. onAdClose and resetState tear the ad down.
 */
package ad.interstitial

import android.app.Activity
import android.view.View
import ad.listener.AdEventListener
import ads.InterstitialLoader
import ad.report.ErrorMessages
import ad.show.AdContainerView
import ad.show.AdShowController
import ads.interstitial.InterstitialAdLoader
import app.ad.AdBannerPresenter
import app.ad.strategy.AdHelper
import app.callback2.ResultCallback
import app.ads.stats.AdFrequencyStats
import app.lifecycle.ActivityLifecycleHelper
import app.thread.ThreadUtils
import app.util.ActivityUtils
import com.sdk.adsdk.entity.AdInterstitialStrategy

class InterstitialAdController : AdBannerPresenter(), ResultCallback, AdEventListener {
    private var adView: View? = null
    private var showController: AdShowController? = null
    private var adTypeName: String = "插屏"
    private var listener: AdEventListener? = null

    fun loadAd2(adLoader: InterstitialAdLoader?) {
        adLoader ?: return
        setAdData(adLoader)
        setAdListener(this)
        // Read after setAdData, so this is the listener the loader carried.
        listener = getAdData()?.listener
        setAdKey(AdHelper.buildAdTag(adLoader.type))
        trackEvent(-1, null, 1, null)
        val activity = adLoader.activity
        // A dead activity fails with 1004 and a non-positive type with 1002. Each is reported
        // before the listener hears it, and neither case registers lifecycle callbacks or records
        // a request.
        if (!ActivityUtils.isAlive(activity)) {
            reportEvent(-1, "_fail" + ErrorMessages.messages[1004] + "_" + adLoader.type)
            listener?.onAdError(1004)
            return
        }
        if (adLoader.type <= 0) {
            reportEvent(-1, "_fail" + ErrorMessages.messages[1002] + "_" + adLoader.type)
            listener?.onAdError(1002)
            return
        }
        ActivityLifecycleHelper.register(activity, this)
        AdFrequencyStats.recordRequest(adLoader.count)
        // The !! relies on setAdKey above having stored the non-null tag from buildAdTag.
        setAdLoader(InterstitialLoader(getAdKey()!!, adLoader, this))
        getAdLoader()?.loadStrategy(true)
    }

    override fun getDefaultTag(): String = adTypeName

    override fun onAdError(errorCode: Int) {
        listener?.onAdError(errorCode)
    }

    override fun onAdReady() {
        listener?.onAdReady()
    }

    override fun onSuccess() {
        val adData = getAdData()
        val activity = adData?.activity
        val adView = adView
        // Does nothing until onAdShown has stored a view, and only while the activity is alive.
        if (adView == null || activity == null || activity.isFinishing || activity.isDestroyed) return
        val adLoader1 = getAdLoader()
        // If the loader still reports the ad ready, 1010 is reported and a show is recorded with
        // the ad data's count (0 when there is no ad data). Nothing is attached in that case.
        if (adLoader1 != null && adLoader1.isAdReady()) {
            reportEvent(-1, "_fail" + ErrorMessages.messages[1010])
            listener?.onAdError(1010)
            AdFrequencyStats.recordShow(adData?.count ?: 0)
            return
        }
        ThreadUtils.runOnMainThread { showOrAttachAd(adView, this, activity) }
    }

    override fun onFailure() {
        ThreadUtils.runOnMainThread { dismissOverlay(this) }
    }

    override fun onAdShown(sourceType: Int, adId: String?, view: View, ecpmExtra: String?) {
        adView = view
        super.onAdShown(sourceType, adId, view, ecpmExtra)
    }

    override fun onAdVisible() {
        listener?.onAdVisible()
    }

    override fun onAdClick() {
        // A click dismisses the overlay but keeps the loader and stored view until onAdClose calls
        // resetState.
        showController?.dismiss()
        listener?.onAdClick()
    }

    override fun onAdClose() {
        resetState()
        listener?.onAdClose()
    }

    /**
     * Destroys the loaded ad, dismisses and drops the overlay and clears the view. A later
     * onSuccess therefore returns early until onAdShown stores a new view.
     */
    override fun resetState() {
        getAdLoader()?.destroyAd()
        showController?.dismiss()
        showController = null
        adView = null
    }

    companion object {
        private fun dismissOverlay(controller: InterstitialAdController) {
            controller.showController?.dismiss()
        }

        private fun showOrAttachAd(
            adView: View,
            controller: InterstitialAdController,
            activity: Activity
        ) {
            if (adView is AdContainerView) {
                val container = adView
                container.bindActivity(controller.getAdData()?.activity)
            } else {
                // An existing overlay is kept, so repeated onSuccess calls do not stack a second
                // AdShowController.
                if (controller.showController != null) return
                val strategy = controller.getAdData()?.strategy as? AdInterstitialStrategy
                // A missing strategy, or one that is not an AdInterstitialStrategy, gives a forced
                // show duration of 0.
                controller.showController = AdShowController(
                    activity,
                    adView,
                    strategy?.forceShowDuration ?: 0
                )
                controller.showController?.show()
            }
        }
    }
}
