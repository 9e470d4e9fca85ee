/*
 * Loads a full-screen splash ad through the GDT SDK's SplashAD, which fetches the ad and shows it
 * in the container itself. The SDK's SplashADListener callbacks are mapped onto the reporting
 * methods of BaseSplashAdapter. On load, the adapter writes bidding details as JSON into
 * reportJson before reporting success.
 */
package app.splash

import app.config.RemoteAdConfig as AdConfig
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import app.util.ActivityUtils
import com.qq.e.ads.splash.SplashAD
import com.qq.e.ads.splash.SplashADListener
import com.qq.e.comm.util.AdError
import com.sdk.adsdk.download.gdt.DownloadConfirmManager
import org.json.JSONObject

internal class GdtSplashAdapter : BaseSplashAdapter(), SplashADListener {

    private var splashAd: SplashAD? = null

    override val type: Int = 2

    override fun reset() {
        super.reset()
        splashAd = null
    }

    override fun loadAd(
        activity: Activity,
        container: ViewGroup,
        skipView: View,
        heightOffset: Int,
        extra: String?,
        adId: String?,
        totalTimeout: Int
    ) {
        if (adId == null || adId.isBlank()) {
            reportFail(1008)
            return
        }

        if (!ActivityUtils.isActivityValid(activity)) {
            reportFail(1004)
            return
        }

        try {
            // The caller's skip view is hidden, and no click handler is set on it.
            skipView.visibility = View.GONE
            // totalTimeout is passed straight to the SDK constructor; any throw while creating the
            // ad or fetching reports 203.
            splashAd = SplashAD(activity, adId, this, totalTimeout)
            splashAd?.fetchFullScreenAndShowIn(container)
            reportRequest()
        } catch (e: Throwable) {
            reportFail(203)
        }
    }

    override fun onADClicked() {
        reportClick()
    }

    override fun onADDismissed() {
        reportClose()
    }

    override fun onADExposure() {
        reportExposure()
    }

    override fun onADLoaded(expireTimestamp: Long) {
        if (AdConfig.isDownloadConfirmEnabled()) {
            splashAd?.setDownloadConfirmListener(DownloadConfirmManager.DownloadConfirmListenerImpl())
        }
        // reportEcpm() runs first so that reportLoad() passes the freshly built reportJson to
        // onAdSuccess.
        reportEcpm()
        reportLoad()
    }

    override fun onADPresent() {
        reportPresent()
    }

    override fun onADTick(time: Long) {
        if (time <= 0) {
            return
        }
        // Millis are rounded up and reported only when not above the last value: 2300 ms gives 3.
        val tick = Math.ceil((time / 1000.0)).toInt()
        if (tick <= countdown) {
            countdown = tick
            reportTick(tick)
        }
    }

    override fun onNoAD(error: AdError?) {
        // The SDK error code becomes the message, for example "_4011", or "_null" when no error is
        // given.
        reportFail(201, "_${error?.errorCode}")
    }

    /**
     * Record ecpm.
     */
    private fun reportEcpm() {
        try {
            val jsonObject = JSONObject()
            splashAd?.let { ad ->
                val ecpmLevel: String? = ad.ecpmLevel
                if (ecpmLevel != null && !ecpmLevel.isBlank()) {
                    jsonObject.put("ecpmLevel", ecpmLevel)
                }

                val ecpm: Int = ad.ecpm
                if (ecpm > 0) {
                    jsonObject.put("ecpm", ecpm)
                }

                val adNetWorkName: String? = ad.adNetWorkName
                if (adNetWorkName != null && !adNetWorkName.isBlank()) {
                    jsonObject.put("adNetWorkName", adNetWorkName)
                }

                val extraInfo: Map<String, Any>? = ad.extraInfo
                if (extraInfo != null && extraInfo.isNotEmpty()) {
                    jsonObject.put("extraInfo", JSONObject(extraInfo))
                }
            }
            // Only present, non-blank or positive fields are added; an empty object leaves
            // reportJson null, and a thrown error leaves it as it was.
            reportJson = if (jsonObject.length() > 0) jsonObject.toString() else null
        } catch (e: Throwable) {
        }
    }

}
