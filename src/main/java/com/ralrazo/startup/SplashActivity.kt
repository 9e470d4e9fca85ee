/*
 * Runs the startup screen: it gates on the stored privacy and permission flags, then shows a
 * splash ad, an interstitial ad, and finally opens HomeActivity. The steps are chained through ad
 * listener callbacks and boolean flags. Each step also checks isResumed, so a callback that
 * arrives while paused is skipped and onResume runs the pending step again. The skip views are
 * shared by both ads: they are reset before the interstitial and set up again on that ad's first
 * countdown tick. isJumped and isInterstitialRequested keep navigation and the second ad request
 * to a single run.
 */
package com.ralrazo.startup

import listener.DialogDismissListener
import request.SplashRequest as AdRequest
import ad.listener.AdListener
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.activity.ActivityLifecycleTracker
import app.activity.ActivityStack
import app.analytics.NoopAnalytics
import app.navigation.ActivityNavigator
import app.permission2.PermissionManager
import app.prefs.StartupConfigStore
import app.push.PushLinkHandler
import com.ralrazo.app.CalendarApplication
import com.ralrazo.app.base.BaseActivity
import com.ralrazo.home.view.HomeActivity
import com.ralrazo.setting.AboutUsActivity
import com.evtelix.calendar.R
import app.tracking.TrackingUtils
import app.thread.ThreadUtils
import click.ClickListenerWrapper
import java.util.Locale

class SplashActivity : BaseActivity() {

    private var adContainer: ViewGroup? = null
    private var skipText: TextView? = null
    private var skipMask: View? = null

    /**
     * True while the privacy dialog is pending, so that onResume does not start any ad step before
     * the user answers.
     */
    private var isLoading = false
    private var startTime: Long = 0
    /**
     * Set from the "key_is_hot_start" extra, which only the companion start() sets to true.
     */
    private var isHotStart = false
    /**
     * Both ad steps and jumpToHome require this to be true, so nothing moves forward while the
     * activity is paused.
     */
    private var isResumed = false
    private var isJumped = false
    private var isSplashAdDone = false
    private var isInterstitialDone = false
    /**
     * Guards against a second interstitial request when both onResume and the splash ad's callback
     * reach showInterstitialAd.
     */
    private var isInterstitialRequested = false
    /**
     * Makes updateSkipText set up the skip views on the first countdown tick of each ad;
     * resetSkipView sets it back to true.
     */
    private var isFirstCountdown = true
    /**
     * Counts taps on the skip mask and is passed to StartupConfigStore.canSkipSplash.
     */
    private var skipClickCount = 0
    private val adFetchMode: Int = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        hideSystemUi()
        overridePendingTransition(0, 0)
        // This must be read before continueIfTaskRoot, which uses it to decide whether to
        // redirect.
        isHotStart = intent?.getBooleanExtra("key_is_hot_start", false) ?: false
        if (!continueIfTaskRoot()) {
            return
        }
        startTime = System.currentTimeMillis()
        adContainer = findViewById(R.id.layout_container)
        skipText = findViewById(R.id.tv_skip)
        skipMask = findViewById(R.id.view_skip_mask)
        skipMask?.setOnClickListener(ClickListenerWrapper { onSkipMaskClicked() })
        // The dialog is shown when either flag is missing, for example when privacy was agreed but
        // permissions were never requested; initAndProceed handles that case.
        if (!StartupConfigStore.isPrivacyAgreed() || !StartupConfigStore.isPermissionRequested()) {
            isLoading = true
            showPrivacyAgreement()
        } else {
            proceedToAds()
        }
    }

    private fun showPrivacyAgreement() {
        PermissionManager.showPrivacyDialog(this, object : DialogDismissListener {
            override fun onUserAgreement() {
                AboutUsActivity.openUserAgreement(this@SplashActivity)
            }

            override fun onPrivacyPolicy() {
                AboutUsActivity.openPrivacyPolicy(this@SplashActivity)
            }

            // Agreeing runs initialisation and then the ads, while disagreeing closes the app's
            // startup.
            override fun onAgree() {
                initAndProceed()
            }

            override fun onDisagree() {
                finish()
            }

            override fun onDismiss() {}

            // A dialog error never counts as agreeing. It continues only if privacy was agreed
            // earlier.
            override fun onError() {
                if (StartupConfigStore.isPrivacyAgreed()) {
                    proceedToAds()
                } else {
                    finish()
                }
            }
        })
    }

    private fun continueIfTaskRoot(): Boolean {
        // A cold launch with NEW_TASK that lands on top of an existing task goes straight to
        // HomeActivity instead of showing ads again. Hot starts are exempt because they are meant
        // to stack on an existing activity.
        if (!isTaskRoot() && isNewTaskLaunch() && !isHotStart) {
            ActivityNavigator.navigateTo(this, HomeActivity::class.java)
            finish()
            return false
        }
        return true
    }

    private fun isNewTaskLaunch(): Boolean {
        val intent = getIntent()
        return intent != null && (Intent.FLAG_ACTIVITY_NEW_TASK and intent.flags) == Intent.FLAG_ACTIVITY_NEW_TASK
    }

    private fun onSkipMaskClicked() {
        // Each tap raises the count before the check, so the mask disappears once the store
        // accepts the new count.
        if (StartupConfigStore.canSkipSplash(++skipClickCount)) {
            skipMask?.visibility = View.GONE
        }
    }

    private fun initAndProceed() {
        // SDK and service setup only runs the first time privacy is agreed. A repeat pass, where
        // only the permission flag was missing, goes directly to the ads.
        if (!StartupConfigStore.isPrivacyAgreed()) {
            StartupConfigStore.markPrivacyAgreed()
            CalendarApplication.initBackgroundServices()
            CalendarApplication.initSdksAfterPolicy()
            ActivityLifecycleTracker.initAppStart()
        }
        proceedToAds()
    }

    private fun proceedToAds() {
        // Clearing isLoading lets onResume drive the later steps from here on.
        isLoading = false
        NoopAnalytics.reset()
        showSplashAd()
    }

    override fun onResume() {
        super.onResume()
        isResumed = true
        // This resumes whichever step was blocked while paused: the jump home once the
        // interstitial is done, or the interstitial once the splash ad is done.
        if (!isLoading) {
            if (isInterstitialDone) {
                jumpToHome()
            } else if (isSplashAdDone) {
                showInterstitialAd()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        isResumed = false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the ad views held in the shared container.
        adContainer?.removeAllViews()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Returning true consumes these keys, so back cannot leave the splash screen during the
        // ads.
        return if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    private fun hideSystemUi() {
        try {
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        } catch (e: Exception) {
        }
    }

    /**
     * Clears the skip UI and counters left by the splash ad, so that the interstitial's first tick
     * repeats the setup in updateSkipText.
     */
    private fun resetSkipView() {
        skipMask?.visibility = View.GONE
        skipText?.setBackgroundColor(0)
        skipText?.isEnabled = false
        skipText?.setText(null as CharSequence?)
        skipClickCount = 0
        isFirstCountdown = true
    }

    private fun updateSkipText(remainingSeconds: Int) {
        if (isFirstCountdown) {
            isFirstCountdown = false
            // The mask sits over the skip text and is shown only while the store does not yet
            // allow skipping at the current tap count.
            if (!StartupConfigStore.canSkipSplash(skipClickCount)) {
                skipMask?.visibility = View.VISIBLE
            }
            skipText?.setBackgroundResource(R.drawable.splash_skip_bg)
            skipText?.isEnabled = true
        }
        // The label stays blank until the first tick has enabled the view.
        if (skipText?.isEnabled == true) {
            skipText?.text = String.format(Locale.getDefault(), "%d 跳过", remainingSeconds)
        }
    }

    private fun showSplashAd() {
        // Waits on the application's init latch before building the request, so the ad starts only
        // after that point.
        CalendarApplication.awaitInitLatch()
        val request = AdRequest.Builder()
            .setSlotId(1101)
            .setAppId("YOUR_SPLASH_APP_ID")
            .setPosId("YOUR_SPLASH_POS_ID")
            .setActivity(this)
            .setContainer(adContainer)
            .setSkipView(skipText)
            .setFetchMode(adFetchMode)
            .setHotStart(isHotStart)
            .setListener(object : AdListener {
                override fun onAdProgress(remainingSeconds: Int) {
                    updateSkipText(remainingSeconds)
                }

                override fun onAdFailed(errorCode: Int) {
                    // Failure and close are handled the same way. Either one ends the splash step
                    // and tries the interstitial, which may still wait for onResume.
                    isSplashAdDone = true
                    showInterstitialAd()
                }

                override fun onAdPresent() {}

                override fun onAdLoaded() {}

                override fun onAdClose() {
                    isSplashAdDone = true
                    showInterstitialAd()
                }

                override fun onAdClick() {}

                override fun onAdExposed() {}
            })
            .build()
        TrackingUtils.showAd(request)
    }

    private fun showInterstitialAd() {
        // All four conditions must hold. If the activity is paused here, onResume calls this again
        // later.
        if (!isJumped && isResumed && isSplashAdDone && !isInterstitialRequested) {
            isInterstitialRequested = true
            resetSkipView()
            val request = AdRequest.Builder()
                .setSlotId(1102)
                .setAppId("YOUR_INTERSTITIAL_APP_ID")
                .setPosId("YOUR_INTERSTITIAL_POS_ID")
                .setActivity(this)
                .setContainer(adContainer)
                .setSkipView(skipText)
                .setFetchMode(adFetchMode)
                .setHotStart(isHotStart)
                .setListener(object : AdListener {
                    override fun onAdProgress(remainingSeconds: Int) {
                        updateSkipText(remainingSeconds)
                    }

                    override fun onAdFailed(errorCode: Int) {
                        // On failure the container is hidden, and the jump waits for the minimum
                        // display time instead of happening at once.
                        isInterstitialDone = true
                        adContainer?.visibility = View.GONE
                        waitMinimumDelay()
                    }

                    override fun onAdPresent() {}

                    override fun onAdLoaded() {}

                    override fun onAdClose() {
                        // A closed interstitial jumps immediately; jumpToHome's own guards still
                        // require the activity to be resumed.
                        isInterstitialDone = true
                        jumpToHome()
                    }

                    override fun onAdClick() {}

                    override fun onAdExposed() {}
                })
                .build()
            TrackingUtils.showAd(request)
        }
    }

    private fun jumpToHome() {
        // If the activity is paused, onResume retries this call because isInterstitialDone is
        // already set.
        if (!isJumped && isResumed && isInterstitialDone) {
            isJumped = true
            // When a push intent is handled, HomeActivity is not opened by this screen.
            if (PushLinkHandler.handleMainPluginPushIntent(this, intent)) {
                finish()
                return
            }
            // A hot start only finishes, because start() opened it on top of an existing activity.
            if (!isHotStart) {
                ActivityNavigator.navigateTo(this, HomeActivity::class.java)
            }
            finish()
        }
    }

    // Keeps the splash screen up for at least two seconds after start.
    private fun waitMinimumDelay() {
        val elapsed = System.currentTimeMillis() - startTime
        // For example, 1500 ms elapsed gives a 500 ms delay, and 2300 ms gives 0.
        val delay = if (elapsed >= 2000L) 0L else 2000L - elapsed
        ThreadUtils.runDelayed(Runnable { jumpToHome() }, delay)
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }

    companion object {
        fun start(activity: Activity?) {
            // Skipped when the stack already holds a SplashActivity, which avoids two splash
            // screens.
            if (activity != null && !ActivityStack.getInstance().hasActivity(SplashActivity::class.java)) {
                ActivityNavigator.navigateTo(activity, SplashActivity::class.java, mapOf("key_is_hot_start" to true))
            }
        }
    }
}
