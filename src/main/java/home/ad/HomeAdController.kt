/*
 * Loads a home-screen interstitial and decides when to show it. loadAd is guarded by the volatile
 * loading flag; it stores the activity and keeps the callback returned by
 * TrackingUtils.loadInterstitial. The ResultListener callbacks reset loading. When the ad is
 * ready, onSuccess is called on that callback after the configured delay, and only for a live,
 * resumed activity. Otherwise pendingShow is set, and showPendingAd makes the call once the
 * activity is resumed.
 */
package home.ad

import ads.interstitial.InterstitialAdLoader
import app.callback2.ResultCallback
import app.callback2.ResultListener
import app.notification.NotificationHelper
import app.prefs.CommonConfigPrefs
import app.prefs.StartupConfigStore
import app.thread.ThreadUtils
import app.tracking.TrackingUtils
import app.upgrade.UpgradeManager
import app.util.ActivityUtils
import com.ralrazo.home.view.HomeActivity

/**
 * 首页广告控制器
 */
class HomeAdController : ResultListener {
    private var activity: HomeActivity? = null
    @Volatile
    private var loading = false
    private var ad: ResultCallback? = null

    // 广告加载完成时页面不在前台，待页面恢复后再展示
    private var pendingShow = false

    override fun onAdVisible() {
    }

    override fun onAdClick() {
        loading = false
        resetAdPreference()
    }

    override fun onAdError(errorCode: Int) {
        loading = false
        // loading is reset above so this retry passes loadAd's guard; the retry reuses the stored
        // activity.
        if (errorCode == 1010) {
            loadAd(activity)
            return
        }

        resetAdPreference()
    }

    fun resetAdPreference() {
        UpgradeManager.checkUpgrade(false)
    }

    override fun onAdReady() {
        // The delay is the configured wait minus the time already spent on the page, floored at 0.
        // A wait of 3000 with 1000 stayed gives 2000; with 5000 stayed it gives 0.
        val remainingTime = StartupConfigStore.getInterstitialDelayTime() - (activity?.getStayDuration() ?: 0L)
        val delay = if (remainingTime >= 0) remainingTime else 0L

        ThreadUtils.runOnUiThreadDelayed({
            if (ActivityUtils.isAlive(activity) && activity?.isResumed == true) {
                ad?.onSuccess()
            } else {
                pendingShow = true
            }
        }, delay)
    }

    override fun onAdClose() {
        loading = false
        resetAdPreference()
        NotificationHelper.scheduleNotificationRefresh()
    }

    /**
     * 销毁广告
     */
    fun destroyAd() {
        ad?.onFailure()
        loading = false
    }

    /**
     * 是否正在加载广告
     */
    fun isLoading(): Boolean = loading

    /**
     * 加载广告
     */
    fun loadAd(activity: HomeActivity?) {
        if (activity == null || loading) return
        loading = true
        this.activity = activity

        val adBuilder = InterstitialAdLoader.InterstitialBuilder().setActivity(activity)
            .setAdType(1201).setPrimaryUnitId("PRIMARY_AD_UNIT_ID")
            .setSecondaryUnitId("SECONDARY_AD_UNIT_ID").setBackupUnitId("BACKUP_AD_UNIT_ID")
            .setListener(this)

        ad = TrackingUtils.loadInterstitial(adBuilder.build())
    }

    /**
     * 间隔一定时间后加载广告
     */
    fun loadAdAfterInterval(activity: HomeActivity?, stayDuration: Long) {
        // Zero or negative durations never load. With an interval of 30000, a stay of 45000 loads
        // and a stay of 20000 does not.
        if (stayDuration > 0 && stayDuration >= CommonConfigPrefs.hotStartInterstitialInterval) {
            loadAd(activity)
        }
    }

    /**
     * 显示待展示的广告
     */
    fun showPendingAd() {
        if (ActivityUtils.isAlive(activity) && activity?.isResumed == true && pendingShow) {
            pendingShow = false
            ad?.onSuccess()
        }
    }
}
