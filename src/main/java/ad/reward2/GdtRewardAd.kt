/*
 * Loads and shows one GDT rewarded video and tags every RewardEventListener event with 2. load
 * checks context, config and adId, arms the base timeout, creates a RewardVideoAD with a callback
 * object and calls loadAD. When the ad loads, an optional download-confirm listener is attached,
 * and eCPM, level, network name and extra info are packed into ecpmInfo before onLoadSuccess sends
 * the load event. Show, expose and click events carry the same string, and any callback that
 * arrives after the base timeout has fired is ignored.
 */
package ad.reward2

import android.app.Activity
import android.os.SystemClock
import com.qq.e.ads.rewardvideo.RewardVideoAD
import com.qq.e.ads.rewardvideo.RewardVideoADListener
import com.qq.e.comm.util.AdError
import com.sdk.adsdk.download.gdt.DownloadConfirmManager
import com.sdk.adsdk.entity.AdStrategy
import app.config.RemoteAdConfig as AdConfig
import org.json.JSONObject
import ad.reward2.RewardEventListener as AdEventListener
import ad.report.ErrorMessages

class GdtRewardAd : RewardAdBase() {
  private var rewardAd: RewardVideoAD? = null

  private var adId: String? = null

  private var ecpmInfo: String? = null

  /**
   * Only the ad object is dropped; adId and ecpmInfo survive reset and are overwritten by the next
   * load.
   */
  override fun reset() {
    super.reset()
    this.rewardAd = null
  }

  /**
   * The text is the ErrorMessages entry for code, extended by message only when both are
   * non-blank. The "_<code>" suffix from onError is therefore dropped when the table has no text
   * for 201.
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
    listener?.onAdFail(2, this.adId, code, msg)
  }

  override fun load(
    context: Activity?,
    config: AdStrategy.AdItem?,
    listener: AdEventListener?
  ) {
    super.load(context, config, listener)
    try {
      if (context == null) {
        this.onFailed(1003)
        return
      }
      if (config == null) {
        this.onFailed(1007)
        return
      }
      if (config.adId.isNullOrBlank()) {
        this.onFailed(1008)
        return
      }
      this.adId = config.adId

      val rewardListener: RewardVideoADListener = object : RewardVideoADListener {
        public override fun onADLoad() {
          if (timedOut) {
            return
          }
          // The confirm listener is attached only after load and only when the remote flag allows
          // it.
          if (AdConfig.isDownloadConfirmEnabled()) {
            rewardAd?.setDownloadConfirmListener(DownloadConfirmManager.DownloadConfirmListenerImpl())
          }
          // fetchEcpmInfo must run before onLoadSuccess, because the load event reads ecpmInfo.
          this@GdtRewardAd.fetchEcpmInfo()
          this@GdtRewardAd.onLoadSuccess()
        }

        public override fun onVideoCached() {
          if (timedOut) {
            return
          }
        }

        public override fun onADShow() {
          if (timedOut) {
            return
          }
          listener?.onAdShow(2, this@GdtRewardAd.adId, ecpmInfo)
        }

        public override fun onADExpose() {
          if (timedOut) {
            return
          }
          listener?.onAdExpose(2, this@GdtRewardAd.adId, ecpmInfo)
        }

        public override fun onReward(map: Map<String, Any>?) {
          if (timedOut) {
            return
          }
        }

        public override fun onADClick() {
          if (timedOut) {
            return
          }
          listener?.onAdClick(2, adId, this@GdtRewardAd.ecpmInfo)
        }

        public override fun onVideoComplete() {
          if (timedOut) {
            return
          }
          listener?.onVideoComplete(2, adId)
        }

        public override fun onADClose() {
          if (timedOut) {
            return
          }
          val dur: Long = SystemClock.elapsedRealtime() - shownTime
          // True only if the close comes within videoDurationLimit seconds of shownTime: a limit
          // of 30 with 25000 ms elapsed gives 30000 >= 25000, true.
          val passed: Boolean = config.videoDurationLimit * 1000L >= dur
          listener?.onAdClose(2, adId, passed)
        }

        public override fun onError(adError: AdError?) {
          if (timedOut) {
            return
          }
          // A null adError yields the suffix "_null".
          onFailed(201, "_" + adError?.getErrorCode())
        }
      }
      // adId here is the property just set from config.
      this.rewardAd = RewardVideoAD(context, adId, rewardListener, true)
      this.rewardAd?.loadAD()
      this.listener?.onAdRequest(2, adId)
    } catch (e: Throwable) {
      onFailed(203)
    }
  }

  override fun onLoadSuccess(statusCode: Int) {
    super.onLoadSuccess(statusCode)
    listener?.onAdLoad(2, adId, 0, this.ecpmInfo)
  }

  public override fun onShow(activity: Activity?) {
    super.onShow(activity)
    try {
      // result stays null when rewardAd is null, has already been shown or is no longer valid, and
      // that case is reported as failure 206 instead of a show.
      var result: Unit? = null
      rewardAd?.let { r ->
        if (r.hasShown() || !r.isValid()) return@let
        r.showAD()
        result = Unit
      }
      if (result == null) {
        onFailed(206)
      }
    } catch (e: Throwable) {
      this.onFailed(203)
    }
  }

  /**
   * Each field is added only when it carries a value: ecpm only if positive, so 0 or a negative
   * price is left out; the strings only if non-blank; extraInfo only if non-empty, nested as an
   * object. With nothing added, ecpmInfo becomes null, and an exception leaves the previous value
   * in place.
   */
  private fun fetchEcpmInfo() {
    try {
      var json: JSONObject? = JSONObject()
      this.rewardAd?.let { r ->
        // ECPM
        var ecpm: Int? = r.getECPM()
        if (ecpm == null || ecpm <= 0) ecpm = null
        if (ecpm != null) {
          json?.put("ecpm", ecpm)
        }
        // ECPM level
        var ecpmLevel: String? = r.getECPMLevel()
        if (ecpmLevel.isNullOrBlank()) ecpmLevel = null
        if (ecpmLevel != null) {
          json?.put("ecpmLevel", ecpmLevel)
        }
        // Ad network name
        var adNetWorkName: String? = r.getAdNetWorkName()
        if (adNetWorkName.isNullOrBlank()) adNetWorkName = null
        if (adNetWorkName != null) {
          json?.put("adNetWorkName", adNetWorkName)
        }
        // Extra info
        var extraInfo: Map<String, Any>? = r.getExtraInfo()
        if (extraInfo == null || extraInfo.isEmpty()) extraInfo = null
        if (extraInfo != null) {
          json?.put("extraInfo", JSONObject(extraInfo))
        }
      }
      if (json == null || (json.length() ?: 0) == 0) json = null
      this.ecpmInfo = json?.toString()
    } catch (ignore: Throwable) {
    }
  }
}
