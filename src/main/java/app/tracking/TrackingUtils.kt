package app.tracking

import ad.init.AdCallback
import ad.init.AdConfig
import ad.init.AdSdkInitializer
import ad.init.InstallDialogCallback
import ad.interstitial.InterstitialAdController
import ad.reward.RewardAdController
import ad.splash.SplashAdController
import ads.interstitial.InterstitialAdLoader
import android.app.Activity
import android.app.Application
import app.callback2.ResultCallback
import request.AdRequest
import request.SplashRequest

/**
 * The ad SDK's entry points as the app calls them: start-up, the user's token and WeChat id, and
 * the splash, interstitial, reward-video and exit ads.
 */
object TrackingUtils {

    /** The logged-in user's token, as handed over at start-up. */
    @JvmStatic
    var token: String? = null

    @JvmStatic
    fun init(application: Application?, config: AdConfig?) {
        AdSdkInitializer.init(application, config)
    }

    /** Hands the WeChat user's open id to the ad SDKs. */
    @JvmStatic
    fun track(openId: String?) {
        AdSdkInitializer.setWxOpenId(openId)
    }

    @JvmStatic
    fun showAd(request: SplashRequest?) {
        SplashAdController().loadSplashAd(request)
    }

    /** Starts loading the interstitial; the returned controller shows it through onSuccess. */
    @JvmStatic
    fun loadInterstitial(loader: InterstitialAdLoader?): ResultCallback {
        val controller = InterstitialAdController()
        controller.loadAd2(loader)
        return controller
    }

    @JvmStatic
    fun showRewardVideo(request: AdRequest?) {
        RewardAdController.RewardAdManager.start(request)
    }

    @JvmStatic
    fun showRewardVideoAd(request: AdRequest?) {
        showRewardVideo(request)
    }

    /**
     * On leaving the app, offers the SDKs' dialog for downloaded apps not yet installed; the
     * callback hears onSuccess once that dialog closes, onFailure when none was shown.
     */
    @JvmStatic
    fun showExitPrompt(activity: Activity?, callback: AdCallback?) {
        AdSdkInitializer.showInstallDialog(activity, object : InstallDialogCallback {
            override fun onDialogClosed() {
                callback?.onSuccess()
            }

            override fun onDialogUnavailable() {
                callback?.onFailure()
            }
        })
    }
}
