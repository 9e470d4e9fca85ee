/*
 * Runs the launch screen: it waits for a privacy event, shows the privacy dialog, requests
 * permissions, then loads a splash ad or skips it, and finally hands the intent to LaunchRouter or
 * opens HomeActivity. The ad callbacks, the lifecycle methods and a delayed task all lead into
 * finishSplash. finishSplash proceeds only once, only while the activity is resumed, and only
 * after showAdComplete is set. A hot start, marked by the intent extra, finishes without opening
 * HomeActivity.
 */
package com.evtelix.huangli.startup

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.evtelix.calendar.R
import com.ralrazo.app.base.BaseActivity
import com.evtelix.huangli.event.PrivacyEvent
import com.evtelix.huangli.home.HomeActivity
import com.evtelix.huangli.network.config.ApiParamsProvider
import com.evtelix.huangli.permission.PermissionUtils
import com.evtelix.huangli.setup.AppInitializer
import com.evtelix.huangli.setup.route.LaunchRouter
import com.evtelix.huangli.prefs.GuideShowStats
import com.evtelix.huangli.prefs.GuideTimestamps
import com.evtelix.huangli.stats.StatsSdk
import com.evtelix.huangli.stats.TrackingManager
import com.evtelix.huangli.utils.AdJumpUtils
import lib.common.ad.splash.callback.AdHandler
import lib.common.ad.splash.request.AdRequest
import lib.common.ad.loader.AdManager
import common.base.app.AppContext
import common.base.task.TaskRunner
import lib.permission.core.model.PermissionItem
import lib.permission.core.callback.PermissionCallback
import lib.permission.core.dialog.DialogListener
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Locale
import click.ClickCallback
import click.ClickListenerWrapper
import app.util2.DensityUtils
import app.ui.DateUtils2

class CalendarActivity : BaseActivity(), AdHandler {

    /**
     * True when the launching intent carries EXTRA_HOT_START as true, as startSplashActivity sets
     * it; it skips the launch-mode redirect and the HomeActivity start.
     */
    private var hotStart = false
    private var appResumed = false
    /**
     * Set on the first pass through finishSplash so later callbacks, delayed tasks or resumes
     * cannot route or finish a second time.
     */
    private var openTargetActivity = false
    private var showAdComplete = false
    private var firstShowAd = true
    /**
     * Taps on the skip mask; GuideShowStats.isSkipMaskHidden decides from this count when the mask
     * goes away.
     */
    private var skipClickCount = 0

    /**
     * 102 dp converted to pixels and handed to the ad request as the skip view size.
     */
    private val skipAdBtnSize = DensityUtils.dpToPx(102f)

    private var llSplashView: ViewGroup? = null
    private var ivBottomLogo: View? = null
    private var tvSkipAd: TextView? = null
    private var skipTouchArea: View? = null

    /**
     * Set true at the end of onCreate and cleared once all permissions are granted; while it is
     * false, each onResume retries finishSplash, which covers an ad that ended while the activity
     * was paused.
     */
    private var initFinish = false
    /**
     * Set in onCreate after the redirect check; postAdTimeEnd measures the minimum display time
     * from here.
     */
    private var startTime: Long = 0

    private fun showStoragePhoneTips(storageGuide: String?, phoneGuide: String?) {
        // On the first run only, this marks the guide as shown and initialises tracking and the
        // app before permissions are asked.
        if (!GuideShowStats.isShown()) {
            GuideShowStats.markShown()
            StatsSdk.tracker.init()
            AppInitializer.init()
        }
        PermissionUtils.requestPermissions(this, object : PermissionCallback {
            override fun onResult(
                permissions: Array<out PermissionItem?>?,
                deniedPermissions: Array<out PermissionItem?>?,
                allAuthorized: Boolean
            ) {
                // Nothing happens on a partial denial; the ad is loaded only when every requested
                // permission is granted.
                if (allAuthorized) {
                    initFinish = false
                    TrackingManager.reportGranted()
                    loadSplashAd()
                }
            }
        }, storageGuide, phoneGuide)
    }

    private fun handleHomeLaunchMode(): Boolean {
        // A non-root instance launched with FLAG_ACTIVITY_NEW_TASK on a cold start is sent to
        // HomeActivity and closed; returning false tells onCreate to stop its setup.
        if (!isTaskRoot && isTaskBackground && !hotStart) {
            DateUtils2.startActivity(this@CalendarActivity, HomeActivity::class.java)
            finish()
            return false
        }
        return true
    }

    private val isTaskBackground: Boolean
        get() {
            val intent = intent
            // Masks out the single flag bit, so other flags on the intent do not affect the
            // result.
            return intent != null && intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK == Intent.FLAG_ACTIVITY_NEW_TASK
        }

    private fun hideNavigationStatusBar() {
        try {
            // Lets content draw under the status bar; any exception from the call is ignored, so
            // the splash still opens.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        } catch (_: Exception) {
        }
    }

    private fun loadSplashAd() {
        val launchCount = GuideTimestamps.getLaunchCount()
        // An ad is requested only from the second recorded launch on; with a count of 0 or 1 the
        // ad is treated as finished at once, with channel 0.
        if (launchCount > 1) {
            // 开屏广告
            val adRequest = AdRequest.Builder()
                .adType(1101).appId("YOUR_SPLASH_APP_ID")
                .posId("YOUR_SPLASH_POS_ID")
                .gdtSourceId("YOUR_GDT_SOURCE_ID")
                .activity(this).container(llSplashView)
                .skipContainer(tvSkipAd)
                .skipViewSize(skipAdBtnSize)
                .hotStart(hotStart)
                .handler(this)
                .build()
            // Results come back through this activity's AdHandler callbacks, because it is passed
            // as the handler.
            AdManager.load(adRequest)
        } else {
            onAdFinished(0)
        }
    }

    private fun finishSplash() {
        // Routes only if it has not already routed, the activity is in the foreground and the ad
        // is finished; whichever of the delayed task, onAdClose or onResume arrives last does the
        // transition.
        if (openTargetActivity || !appResumed || !showAdComplete) return
        openTargetActivity = true
        // When LaunchRouter handles the intent, it picks the destination and HomeActivity is not
        // started.
        if (LaunchRouter.handle(this, intent)) {
            finish()
            return
        }
        if (!hotStart) {
            DateUtils2.startActivity(this@CalendarActivity, HomeActivity::class.java)
        }
        finish()
    }

    private fun postAdTimeEnd() {
        val elapsed = System.currentTimeMillis() - startTime
        // Keeps the splash up for at least 2000 ms from startTime: 500 ms elapsed gives a delay of
        // 1500, and 2500 ms elapsed gives 0.
        val delay = if (elapsed < 2000L) {
            2000L - elapsed
        } else 0L
        TaskRunner.postDelayed({ finishSplash() }, delay)
    }

    // ---------------- AdHandler ----------------

    override fun onAdFinished(adChannel: Int) {
        // Hides the ad container, then waits out the minimum display time instead of routing at
        // once.
        showAdComplete = true
        llSplashView?.visibility = View.GONE
        postAdTimeEnd()
    }

    override fun onAdCountdown(second: Int) {
        if (firstShowAd) {
            firstShowAd = false
            // On the first tick only, the tap mask is shown unless the click count already hides
            // it, and the skip button gets its background and is enabled.
            if (!GuideShowStats.isSkipMaskHidden(skipClickCount)) {
                skipTouchArea?.visibility = View.VISIBLE
            }
            tvSkipAd?.setBackgroundResource(R.drawable.splash_skip_bg)
            tvSkipAd?.isEnabled = true
        }
        // The seconds are written only while the button is enabled, so each tick after the first
        // one updates the label.
        if (tvSkipAd != null && tvSkipAd!!.isEnabled)
            tvSkipAd!!.text =
                String.format(Locale.getDefault(), "%d \u8df3\u8fc7", second)
    }

    override fun onAdPresent() {
        ivBottomLogo?.visibility = View.VISIBLE
    }

    override fun onAdLoaded() {
    }

    override fun onAdClose() {
        // Unlike onAdFinished, this routes at once with no minimum display delay.
        showAdComplete = true
        finishSplash()
    }

    override fun onAdClick() {
    }

    // ---------------- Lifecycle ----------------

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        hideNavigationStatusBar()
        overridePendingTransition(0, 0)
        // A missing intent or extra counts as a cold start.
        hotStart = intent?.getBooleanExtra(EXTRA_HOT_START, false) ?: false

        // Stops before the timing, view lookup and EventBus registration when the activity was
        // redirected.
        if (!handleHomeLaunchMode()) return
        startTime = System.currentTimeMillis()

        llSplashView = findViewById(R.id.layout_container)
        ivBottomLogo = findViewById(R.id.iv_bottom_logo)
        tvSkipAd = findViewById(R.id.tv_skip)

        skipTouchArea = findViewById(R.id.view_skip_mask)
        skipTouchArea?.setOnClickListener(ClickListenerWrapper(object : ClickCallback {
            override fun onClick(view: View) {
                skipClickCount++
                if (GuideShowStats.isSkipMaskHidden(skipClickCount)) {
                    skipTouchArea?.visibility = View.GONE
                }
            }
        }))

        initFinish = true
        // Registration lets the PrivacyEvent subscriber below receive events; both this and
        // StartupTasks are undone in onDestroy.
        EventBus.getDefault().register(this)
        StartupTasks.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        StartupTasks.stop()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back and Home key presses are consumed so the splash cannot be left with these keys.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        super.onPause()
        // While paused, finishSplash refuses to route until onResume runs again.
        appResumed = false
    }

    override fun onResume() {
        super.onResume()
        appResumed = true
        if (!initFinish) finishSplash()
    }

    override fun finish() {
        super.finish()
        // Removes the exit animation, matching the zero transition set in onCreate.
        overridePendingTransition(0, 0)
    }

    companion object {
        const val EXTRA_HOT_START = "key_is_hot_start"

        /**
         * A null context does nothing; otherwise the splash is launched with the hot-start extra
         * set to true.
         */
        fun startSplashActivity(context: Activity?) {
            context?.let {
                val params = mapOf(EXTRA_HOT_START to true)
                DateUtils2.startActivity(
                    it,
                    CalendarActivity::class.java,
                    params
                )
            }
        }
    }

    /**
     * Delivered on the main thread; it builds the privacy dialog from the event, whose privacyInfo
     * may be null.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun checkAndShowPrivacyDialog(
        event: PrivacyEvent?
    ) {
        val privacyInfo = event?.privacyInfo
        PermissionUtils.showPrivacyDialog(
            this,
            privacyInfo?.privacy,
            object : DialogListener {
                override fun onPrivacyPolicyClick() {
                    AdJumpUtils.openUrl(
                        this@CalendarActivity,
                        AppContext.context().getString(R.string.about_privacy_policy),
                        ApiParamsProvider.baseUrl + "/h5/vestBag/vestBagStatic/privacyAndAgreement/privacy.html"
                    )
                }

                override fun onAgreementClick() {
                    AdJumpUtils.openUrl(
                        this@CalendarActivity,
                        AppContext.context().getString(R.string.about_agree),
                        ApiParamsProvider.baseUrl + "/h5/vestBag/vestBagStatic/privacyAndAgreement/userAgreement.html"
                    )
                }

                // Declining closes the splash, so no permission request or ad follows.
                override fun onDecline() {
                    finish()
                }

                override fun onAgree() {
                }

                // Both a storage-tip click and a dialog error lead to the permission request,
                // using the tips from the same privacyInfo.
                override fun onStorageTipClick() {
                    showStoragePhoneTips(privacyInfo?.storageTip, privacyInfo?.phoneTip)
                }

                override fun onError() {
                    showStoragePhoneTips(privacyInfo?.storageTip, privacyInfo?.phoneTip)
                }

            })
    }
}
