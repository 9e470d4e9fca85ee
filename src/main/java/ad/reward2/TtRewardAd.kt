/*
 * Loads and shows one rewarded video through the CSJ ad manager and tags every RewardEventListener
 * event with 1. load checks its inputs, builds an AdSlot and asks a TTAdNative for a reward video.
 * The load callback stores the ad, attaches an interaction listener that relays show, click,
 * close, completion, skip and video errors, and then reports success. Showing is posted to the UI
 * thread and consumes the stored ad, while late callbacks are filtered by the base timeout flag.
 */
package ad.reward2

import android.app.Activity
import android.os.Bundle
import android.os.SystemClock
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdLoadType
import com.bytedance.sdk.openadsdk.TTAdManager
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.sdk.adsdk.entity.AdStrategy
import ad.reward2.RewardEventListener as AdEventListener
import ad.init.CsjSdkManager
import app.thread.ThreadUtils
import ad.report.ErrorMessages

class TtRewardAd : RewardAdBase() {
  private var rewardAd: TTRewardVideoAd? = null

  private var adId: String? = null

  /**
   * Only the ad object is dropped here; adId stays until the next load overwrites it.
   */
  public override fun reset() {
    super.reset()
    this.rewardAd = null
  }

  /**
   * The SDK's numeric error code reaches the listener as a "_<code>" suffix: code 123 with a
   * non-blank table entry for 101 yields that entry followed by "_123".
   */
  public override fun onFailed(
    code: Int,
    message: String?
  ) {
    super.onFailed(code, message)
    var msg: String? = ErrorMessages.messages.get(code)
    if (!msg.isNullOrBlank() && !message.isNullOrBlank()) {
      msg = msg + message
    }
    this.listener?.onAdFail(1, this.adId, code, msg)
  }

  public override fun load(
    context: Activity?,
    config: AdStrategy.AdItem?,
    listener: AdEventListener?
  ) {
    super.load(context = context, config = config, listener = listener)
    try {
      if (context == null) {
        this.onFailed(1003)
        return
      }
      if (config == null) {
        this.onFailed(1007)
        return
      }
      // This local adId is used only for the blank check; every event carries the property set
      // below.
      val adId = config.adId
      if (adId.isNullOrBlank()) {
        this.onFailed(1008)
        return
      }
      this.adId = config.adId

      // The slot carries the code id plus fixed options: deep links on, a 100 by 100 accepted
      // express size, orientation 1 and the LOAD load type.
      val adSlot: AdSlot = AdSlot.Builder().setCodeId(this.adId)
              .setSupportDeepLink(true).setExpressViewAcceptedSize(100.0f, 100.0f)
              .setOrientation(1).setAdLoadType(
                  TTAdLoadType.LOAD
              ).build()

      // A missing ad manager ends the load with failure 107 before any request is made, so
      // onAdRequest is never sent.
      val adManager: TTAdManager? = CsjSdkManager.getAdManager()
      if (adManager == null) {
        this.onFailed(107)
        return
      }

      val adNative: TTAdNative = adManager.createAdNative(context)
      adNative.loadRewardVideoAd(
          adSlot, object : TTAdNative.RewardVideoAdListener {
              public override fun onError(
                code: Int,
                message: String?
              ) {
                if (timedOut) {
                  return
                }
                onFailed(101, "_" + code)
              }

              public override fun onRewardVideoAdLoad(ttRewardVideoAd: TTRewardVideoAd?) {
                if (timedOut) {
                  return
                }
                // The listener is attached before onLoadSuccess, so it is already in place when
                // the caller reacts to the load event by showing.
                rewardAd = ttRewardVideoAd

                rewardAd?.setRewardAdInteractionListener(object : TTRewardVideoAd.RewardAdInteractionListener {
                  public override fun onAdShow() {
                    if (timedOut) {
                      return
                    }
                    val listener: AdEventListener? = listener
                    if (listener != null) {
                      listener.onAdShow(1, this@TtRewardAd.adId, null)
                    }
                  }

                  public override fun onAdVideoBarClick() {
                    if (timedOut) {
                      return
                    }
                    val listener: AdEventListener? = listener
                    if (listener != null) {
                      listener.onAdClick(1, this@TtRewardAd.adId, null)
                    }
                  }

                  public override fun onAdClose() {
                    if (timedOut) {
                      return
                    }
                    // passed compares the time since shownTime with videoDurationLimit seconds: a
                    // limit of 20 and a close after 18000 ms gives 20000 >= 18000, true.
                    val dur: Long = SystemClock.elapsedRealtime() - shownTime
                    val passed: Boolean = config.videoDurationLimit * 1000L >= dur
                    val listener: AdEventListener? = listener
                    if (listener != null) {
                      listener.onAdClose(1, this@TtRewardAd.adId, passed)
                    }
                  }

                  public override fun onVideoComplete() {
                    if (timedOut) {
                      return
                    }
                    val listener: AdEventListener? = listener
                    if (listener != null) {
                      listener.onVideoComplete(1, this@TtRewardAd.adId)
                    }
                  }

                  public override fun onSkippedVideo() {
                    if (timedOut) {
                      return
                    }
                    val listener: AdEventListener? = listener
                    if (listener != null) {
                      listener.onAdSkip(1, this@TtRewardAd.adId)
                    }
                  }

                  public override fun onVideoError() {
                    if (timedOut) {
                      return
                    }
                    onFailed(105)
                  }

                  public override fun onRewardVerify(
                    result: Boolean,
                    arg1: Int,
                    arg2: String?,
                    arg3: Int,
                    arg4: String?
                  ) {
                  }

                  public override fun onRewardArrived(
                    result: Boolean,
                    arg1: Int,
                    arg2: Bundle?
                  ) {
                  }
                })
                // Called with no argument, so statusCode takes the inherited default 0, which
                // onAdLoad then receives.
                onLoadSuccess()
              }

              public override fun onRewardVideoCached() {
              }

              public override fun onRewardVideoCached(arg0: TTRewardVideoAd?) {
              }
            })
      // Sent after loadRewardVideoAd is issued, so it is skipped whenever validation fails or the
      // call throws.
      this.listener?.onAdRequest(1, this.adId)
    } catch (ignore: Throwable) {
      this.onFailed(103)
    }
  }

  /**
   * This class sends null in place of eCPM info on load.
   */
  override fun onLoadSuccess(statusCode: Int) {
    super.onLoadSuccess(statusCode)
    this.listener?.onAdLoad(1, this.adId, statusCode, null)
  }

  /**
   * The base call stamps shownTime before the show is queued for the UI thread.
   */
  override fun onShow(activity: Activity?) {
    super.onShow(activity = activity)
    try {
      ThreadUtils.runOnUiThread(object : Runnable {
          public override fun run() {
            showRewardAd(activity)
          }
        })
    } catch (ignore: Throwable) {
      this.onFailed(103)
    }
  }

  /**
   * rewardAd is cleared after showing, so a second onShow finds nothing and does nothing; activity
   * is passed on unchecked.
   */
  private fun showRewardAd(activity: Activity?) {
    this.rewardAd?.showRewardVideoAd(activity)
    this.rewardAd = null
  }
}
