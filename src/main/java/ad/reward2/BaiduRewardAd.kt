/*
 * Loads and shows one Baidu rewarded video per load call and turns the SDK's callbacks into
 * RewardEventListener events, each tagged with 4. load checks its inputs, arms the base-class
 * timeout, builds a RewardVideoAd with a callback object that relays show, click, completion and
 * close, then starts loading and reports the request. When the ad loads, the eCPM level is read
 * into ecpmInfo before onLoadSuccess, so the load event can carry it. Failures go through
 * onFailed, which adds the ErrorMessages text, and every callback drops its event once the base
 * class has marked the load timed out.
 */
package ad.reward2

import android.app.Activity
import android.os.SystemClock
import com.baidu.mobads.sdk.api.RewardVideoAd
import com.sdk.adsdk.entity.AdStrategy
import app.config.RemoteAdConfig as AdConfig
import org.json.JSONObject
import ad.report.ErrorMessages
import ad.reward2.RewardEventListener as AdEventListener
import app.thread.ThreadUtils

class BaiduRewardAd : RewardAdBase() {
  private var rewardAd: RewardVideoAd? = null

  private var adId: String? = null

  private var ecpmInfo: String? = null

  /**
   * Clears the ad and adId after the base reset has detached the listener and the timeout;
   * ecpmInfo is kept until the next fetch overwrites it.
   */
  override fun reset() {
    super.reset()
    this.rewardAd = null
    this.adId = null
  }

  /**
   * Runs the base step first so a pending timeout is cancelled. The reported text is the
   * ErrorMessages entry for code, with message appended only when both are non-blank. For the
   * early failures in load, message is the inherited empty default, so only the table text is
   * sent, and a code absent from the table sends null.
   */
  override fun onFailed(
    code: Int,
    message: String?
  ) {
    super.onFailed(code, message)
    var msg: String? = ErrorMessages.messages.get(code)
    if (!msg.isNullOrBlank() && !message.isNullOrBlank()) {
      msg = msg + message
    }
    this.listener?.onAdFail(4, this.adId, code, msg)
  }

  override fun load(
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
      this.adId = config.adId
      if (this.adId.isNullOrBlank()) {
        this.onFailed(1008)
        return
      }

      // Inside this callback object, listener is the parameter of load captured by the closure
      // rather than the property, while adId is the property set above and config is the already
      // checked parameter.
      val rewardAd: RewardVideoAd = RewardVideoAd(context, this.adId, object : RewardVideoAd.RewardVideoAdListener {
        public override fun onAdLoaded() {
          if (timedOut) {
            return
          }
          this@BaiduRewardAd.fetchEcpmInfo()
          this@BaiduRewardAd.onLoadSuccess()
        }

        public override fun onAdShow() {
          if (timedOut) {
            return
          }
          val listener: AdEventListener? = listener
          if (listener != null) {
            listener.onAdShow(4, adId, "")
          }
        }

        public override fun playCompletion() {
          if (timedOut) {
            return
          }
          val listener: AdEventListener? = listener
          if (listener != null) {
            listener.onVideoComplete(4, adId)
          }
        }

        public override fun onAdClose(progress: Float) {
          if (timedOut) {
            return
          }
          // passed is true when no more than videoDurationLimit seconds have elapsed since onShow
          // stamped shownTime: with a limit of 15, a close 12000 ms after show gives 15000 >=
          // 12000, true, and a close at 20000 ms gives false.
          val dur: Long = SystemClock.elapsedRealtime() - shownTime
          val passed: Boolean = config.videoDurationLimit * 1000L >= dur
          val listener: AdEventListener? = listener
          if (listener != null) {
            listener.onAdClose(4, adId, passed)
          }
        }

        public override fun onAdFailed(reason: String?) {
          if (timedOut) {
            return
          }

          // The SDK failure is reported on the UI thread, with the reason string appended to the
          // table text for 401.
          ThreadUtils.runOnUiThread(object : Runnable {
              public override fun run() {
                onFailed(401, reason)
              }
            })
        }

        public override fun onAdSkip(progress: Float) {
          if (timedOut) {
            return
          }
        }

        public override fun onAdClick() {
          if (timedOut) {
            return
          }
          val listener: AdEventListener? = listener
          if (listener != null) {
            listener.onAdClick(4, adId, "")
          }
        }

        public override fun onVideoDownloadSuccess() {
          if (timedOut) {
            return
          }
        }

        public override fun onVideoDownloadFailed() {
          if (timedOut) {
            return
          }
        }

        public override fun onRewardVerify(arg0: Boolean) {
        }
      }, false)
      this.rewardAd = rewardAd
      rewardAd.setShowDialogOnSkip(true)
      // The policy sent to the SDK is 1 when the remote download-confirm flag is on and 3
      // otherwise.
      this.rewardAd?.setDownloadAppConfirmPolicy(if (AdConfig.isDownloadConfirmEnabled()) 1 else 3)
      this.rewardAd?.load()
      // onAdRequest is sent only after load() returns without throwing; a throw anywhere above
      // skips it and reports 403 instead.
      this.listener?.onAdRequest(4, this.adId)
    } catch (ignore: Throwable) {
      this.onFailed(403)
    }
  }

  override fun onLoadSuccess(statusCode: Int) {
    super.onLoadSuccess(statusCode)
    // ecpmInfo is whatever fetchEcpmInfo last stored, and it may be null.
    this.listener?.onAdLoad(4, this.adId, 0, this.ecpmInfo)
  }

  override fun onShow(activity: Activity?) {
    super.onShow(activity = activity)
    try {
      this.rewardAd?.show()
    } catch (ignore: Throwable) {
      this.onFailed(403)
    }
  }

  /**
   * Stores a JSON string with an ecpmLevel key when the SDK returns a non-blank level, and null
   * otherwise; an exception leaves the previous ecpmInfo unchanged.
   */
  private fun fetchEcpmInfo() {
    try {
      var json: JSONObject? = JSONObject()
      this.rewardAd?.let { r ->
        // ECPM level
        var ecpmLevel: String? = r.getECPMLevel()
        if (ecpmLevel.isNullOrBlank()) ecpmLevel = null
        if (ecpmLevel != null) {
          json?.put("ecpmLevel", ecpmLevel)
        }
      }
      if (json == null || (json.length() ?: 0) == 0) json = null
      this.ecpmInfo = json?.toString()
    } catch (ignore: Throwable) {
    }
  }
}
