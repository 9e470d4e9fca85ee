/*
 * Loads and shows a splash ad through the CSJ SDK and reports each stage through the callbacks
 * inherited from BaseSplashAdapter. loadAd() sizes the ad slot and requests the ad. Once the ad is
 * rendered, it is placed in the container, the SDK skip button is replaced by the caller's
 * skipView, and this class is registered as the SplashAdListener. A CountDownTimer then reports
 * the remaining seconds; skipping, the SDK close event and the timer's finish all end in
 * onSplashClosed().
 */
package app.splash

import ad.init.CsjSdkManager
import android.app.Activity
import android.os.CountDownTimer
import android.view.View
import android.view.ViewGroup
import app.util2.DensityUtils
import app.util.ActivityUtils
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.CSJAdError
import com.bytedance.sdk.openadsdk.CSJSplashAd
import com.bytedance.sdk.openadsdk.TTAdLoadType
import com.bytedance.sdk.openadsdk.TTAdNative
import click.ClickListenerWrapper

class CsjSplashAdapter : BaseSplashAdapter(), CSJSplashAd.SplashAdListener {

    override val type: Int = 1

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

        try {
            var width = DensityUtils.getScreenWidth()
            var height = DensityUtils.getScreenHeight()

            // An offset is used only when it is positive and under 20% of the screen height: on a
            // 2000 px screen an offset of 300 gives 1700 px, while 500 falls through to the
            // container branch.
            if (heightOffset > 0 && heightOffset < height * 0.2) {
                height -= heightOffset
            } else {
                // (1 shl 30) - 1 is the largest size a MeasureSpec can hold; only a positive
                // laid-out width or height replaces the screen value.
                container.measure(
                    View.MeasureSpec.makeMeasureSpec(
                        (1 shl 30) - 1,
                        View.MeasureSpec.AT_MOST
                    ),
                    View.MeasureSpec.makeMeasureSpec(
                        (1 shl 30) - 1,
                        View.MeasureSpec.AT_MOST
                    )
                )
                if (container.width > 0) {
                    width = container.width
                }
                if (container.height > 0) {
                    height = container.height
                }
            }

            val adSlot = AdSlot.Builder()
                .setCodeId(adId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(width, height)
                .setExpressViewAcceptedSize(
                    DensityUtils.px2dp(width).toFloat(),
                    DensityUtils.px2dp(height).toFloat()
                )
                .setAdLoadType(TTAdLoadType.LOAD)
                .build()

            // Without an ad manager the load fails with 107 and no request is reported.
            val ttAdManager = CsjSdkManager.getAdManager()
            if (ttAdManager == null) {
                reportFail(107)
                return
            }
            val adNative = ttAdManager.createAdNative(activity)
            adNative.loadSplashAd(adSlot, object : TTAdNative.CSJSplashAdListener {

                override fun onSplashLoadFail(error: CSJAdError?) {
                    handleLoadError(error)
                }

                override fun onSplashLoadSuccess(ad: CSJSplashAd?) {
                    reportLoad()
                }

                override fun onSplashRenderFail(ad: CSJSplashAd?, error: CSJAdError?) {
                    handleLoadError(error)
                }

                override fun onSplashRenderSuccess(ad: CSJSplashAd?) {
                    //Render success, display the ad
                    if (!ActivityUtils.isActivityValid(activity)) {
                        reportFail(1004)
                        return
                    }

                    if (ad == null) {
                        reportFail(102)
                        return
                    }

                    val splashView = ad.splashView
                    if (splashView == null) {
                        // The code is derived from type, giving 199 for this adapter.
                        reportFail(100 * type + 99)
                        return
                    }

                    try {
                        // Views left from earlier content are cleared before the SDK view is
                        // attached.
                        container.removeAllViews()
                        ad.showSplashView(container)

                        ad.hideSkipButton()
                        skipView.setOnClickListener(ClickListenerWrapper {
                            onSplashClosed()
                        })
                        // Registered only after showing, so click, show and close events reach
                        // this adapter from this point on.
                        ad.setSplashAdListener(this@CsjSplashAdapter)
                        reportPresent()
                        startTimer()
                    } catch (e: Exception) {
                        reportFail(103)
                    }
                }

            }, totalTimeout)

            // Sent once the request call has returned without throwing; a throw anywhere above
            // reports 103 instead.
            reportRequest()
        } catch (e: Throwable) {
            reportFail(103)
        }
    }

    private fun handleLoadError(error: CSJAdError?) {
        when (error?.code) {
            // The message is never blank here, so the base class skips its ErrorMessages lookup: a
            // code of 40001 yields "_40001", and a null error yields "_null".
            23 -> reportFail(1009)
            else -> reportFail(101, "_${error?.code}")
        }
    }

    override fun onSplashAdClick(ad: CSJSplashAd?) {
        reportClick()
    }

    override fun onSplashAdClose(ad: CSJSplashAd?, closeType: Int) {
        onSplashClosed()
    }

    override fun onSplashAdShow(ad: CSJSplashAd?) {
        reportExposure()
    }

    private var countDownTimer: CountDownTimer? = null

    private fun cancelTimer() {
        if (countDownTimer != null) {
            countDownTimer?.cancel()
            countDownTimer = null
        }
    }

    private fun onSplashClosed() {
        reportClose()
        cancelTimer()
    }

    private fun startTimer() {
        if (countDownTimer == null) {
            // Runs for countdown seconds (5000 ms with the base default of 5) and ticks every 500
            // ms; it is built once, and only cancelTimer() clears it.
            countDownTimer = object : CountDownTimer(countdown * 1000L, 500) {
                override fun onFinish() {
                    countdown = 0
                    onSplashClosed()
                }

                override fun onTick(millisUntilFinished: Long) {
                    if (millisUntilFinished <= 0) {
                        return
                    }
                    // Remaining millis are rounded up to whole seconds and reported only if not
                    // above the last value, so the count never rises: 4500 ms reports 5, and 4000
                    // and 3500 both report 4.
                    val time = Math.ceil((millisUntilFinished / 1000.0)).toInt()
                    if (time <= countdown) {
                        countdown = time
                        reportTick(time)
                    }
                }
            }
        }
        countDownTimer?.start()
    }

}
