/*
 * Shows the about screen: the app version, a tag telling whether a newer version exists, and rows
 * that open the privacy policy, the user agreement and, when configuration allows, a disclaimer
 * page in a web view. onCreate registers with the default EventBus before initViews runs, and
 * onDestroy unregisters, so VersionUpgradeEvent posts reach showUpgradeInfo only while the
 * activity lives. Both the initial tag state and later events go through updateVersionTags.
 * Tapping the logo five times within about one second shows debug info as a toast. Other code
 * opens the screen through the shared launcher.
 */
package com.evtelix.huangli.activity

import android.content.Context
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.widget.TextView
import common.base.app.AppContext
import base.common.app.AppVersionInfo
import com.evtelix.calendar.R
import com.ralrazo.app.base.BaseActivity
import com.evtelix.huangli.event.VersionUpgradeEvent
import com.evtelix.huangli.net.api.ApiParamsProvider
import com.evtelix.huangli.config.AdControlManager
import com.evtelix.huangli.config.GuideTimestamps
import com.evtelix.huangli.upgrade.VersionState
import com.evtelix.huangli.utils.AdJumpUtils
import com.evtelix.huangli.view.SimpleTitleBar
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Locale
import click.ClickCallback
import click.ClickListenerWrapper
import app.util2.ToastUtils
import app.ui.DateUtils2

class AboutUsActivity : BaseActivity() {

    /**
     * Both tags are looked up in initViews and are null before then; updateVersionTags keeps one
     * shown and the other hidden.
     */
    private var newVersionTag: View? = null
    private var alreadyNewVersionTag: View? = null

    /**  点击 logo 时用于检测点击速度 */
    private var tapTimestamps: LongArray? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_us)
        initStatusBar()
        setClipPaddingView(findViewById(R.id.activity_title_bar))
        // Registration comes before initViews, so an event delivered in between would find null
        // tags; showUpgradeInfo checks for that case.
        EventBus.getDefault().register(this)
        initViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in onCreate; without it the bus would keep delivering
        // events to a destroyed activity and keep a reference to it.
        EventBus.getDefault().unregister(this)
    }

    /**
     * MAIN thread mode delivers on the UI thread, so the visibility changes below happen on the
     * thread that owns the views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun showUpgradeInfo(versionUpgradeEvent: VersionUpgradeEvent) {
        if (newVersionTag != null && alreadyNewVersionTag != null) {
            updateVersionTags(versionUpgradeEvent.hasNewVersion())
        }
    }

    /**设置新版本标签是否可以见**/
    private fun updateVersionTags(hasUpdate: Boolean) {
        if (hasUpdate) {
            newVersionTag?.visibility = View.VISIBLE
            alreadyNewVersionTag?.visibility = View.GONE
        } else {
            newVersionTag?.visibility = View.GONE
            alreadyNewVersionTag?.visibility = View.VISIBLE
        }
    }

    private fun initViews() {
        newVersionTag = findViewById(R.id.about_new_version_tag)
        alreadyNewVersionTag = findViewById(R.id.about_already_new_version_tag)

        val bslogan = findViewById<TextView>(R.id.tv_slogan)
        bslogan.text = "如意万年历，生活随心意"

        //生成当前版本号
        val version = findViewById<TextView>(R.id.about_version_info)
        // Fills the version format string from resources with the version name, formatting with
        // the default locale.
        val format = String.format(
            Locale.getDefault(),
            getString(R.string.about_format_version_info),
            AppVersionInfo.versionName()
        )
        version.text = format
        // The first tag state comes from GuideTimestamps; later changes arrive through
        // showUpgradeInfo.
        val isShowNewVersion = GuideTimestamps.hasNewVersion()
        //设置新版本状态
        updateVersionTags(isShowNewVersion)

        //标题栏返回
        findViewById<SimpleTitleBar>(R.id.activity_title_bar).setOnBackClickListener { finish() }
        findViewById<View>(R.id.about_us_logo).setOnClickListener { countLogoTaps() }

        // 点击版本信息，将新版本标记为已读
        findViewById<View>(R.id.about_new_version_layout).setOnClickListener(
            ClickListenerWrapper(
                object : ClickCallback {
                    // Only the read flag is set here; the tags on this screen are not changed by
                    // this click.
                    override fun onClick(v: View) {
                        //设置新版本已经读标签
                        VersionState.setRead(true)
                    }
                })
        )
        findViewById<View>(R.id.about_privacy_layout).setOnClickListener(
            ClickListenerWrapper(
                object : ClickCallback {
                    override fun onClick(v: View) {
                        // Each document row appends a fixed page path to the base URL from
                        // ApiParamsProvider and passes a title taken from resources.
                        AdJumpUtils.openWeb(
                            this@AboutUsActivity,
                            AppContext.context().getString(R.string.about_privacy_policy),
                            ApiParamsProvider.baseUrl() + "/h5/vestBag/vestBagStatic/privacyAndAgreement/privacy.html"
                        )
                    }
                })
        )
        findViewById<View>(R.id.about_agree_layout).setOnClickListener(
            ClickListenerWrapper(
                object : ClickCallback {
                    override fun onClick(v: View) {
                        AdJumpUtils.openWeb(
                            this@AboutUsActivity,
                            AppContext.context().getString(R.string.about_agree),
                            ApiParamsProvider.baseUrl() + "/h5/vestBag/vestBagStatic/privacyAndAgreement/userAgreement.html"
                        )
                    }
                })
        )

        //免责声明
        val disclaimerLayout = findViewById<View>(R.id.about_disclaimer_layout)
        val dividerDisclaimer = findViewById<View>(R.id.divider_disclaimer)
        // The disclaimer row and its divider are shown or hidden together, and the click listener
        // is attached only when the row is shown.
        if (AdControlManager.isDisclaimerEnabled()) {
            //ON : 开放
            disclaimerLayout.setOnClickListener(
                ClickListenerWrapper(
                    object : ClickCallback {
                        override fun onClick(v: View) {
                            AdJumpUtils.openWeb(
                                this@AboutUsActivity,
                                AppContext.context().getString(R.string.about_disclaimer),
                                ApiParamsProvider.baseUrl() + "/h5/vestBag/vestBagStatic/privacyAndAgreement/exemptions.html"
                            )
                        }
                    })
            )
            disclaimerLayout.visibility = View.VISIBLE
            dividerDisclaimer.visibility = View.VISIBLE
        } else {
            //OFF : 隐藏
            disclaimerLayout.visibility = View.GONE
            dividerDisclaimer.visibility = View.GONE
        }
    }


    /**logo 连续点击计数  */
    private fun countLogoTaps() {
        // The five-slot array is created on the first tap, and again after each detection, filled
        // with zeros.
        if (tapTimestamps == null) {
            tapTimestamps = LongArray(5)
        }
        val timestamps = tapTimestamps
        if (timestamps != null) {
            // Shifts the window left by one, dropping the oldest tap, then stores the current
            // uptime in the last slot, so the array holds the last five tap times, oldest first.
            System.arraycopy(timestamps, 1, timestamps, 0, timestamps.size - 1)
            timestamps[timestamps.size - 1] = SystemClock.uptimeMillis()
            // Fires when the oldest of the last five taps is at most 1000 ms old. For example,
            // taps at 0, 200, 450, 700 and 950 ms give 950 - 0 = 950, which passes. Slots still at
            // zero count as very old, so fewer than five taps normally do not pass.
            if (SystemClock.uptimeMillis() - timestamps[0] <= 1000) {
                // Dropping the array makes the next tap start a fresh count, so a sixth quick tap
                // does not show the toast again.
                tapTimestamps = null
                ToastUtils.show(AppVersionInfo.debugInfo())
            }
        }
    }


    class Launcher {
        fun launch(context: Context) {
            DateUtils2.start(context, AboutUsActivity::class.java)
        }
    }

    companion object {
        @JvmField
        val launcher = Launcher()
    }
}
