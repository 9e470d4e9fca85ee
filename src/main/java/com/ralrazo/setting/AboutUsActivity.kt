/*
 * Shows the about screen: logo, slogan, version row with an upgrade check, contact email, an
 * optional WeChat link, privacy and user agreement pages, and a close-account entry. The activity
 * registers on the default EventBus in onCreate and unregisters in onDestroy. While it is alive,
 * login changes and BooleanBox upgrade flags update the close-account row and the new/latest
 * version labels on the main thread. Views are looked up once in initViews and kept in fields for
 * those event handlers. Companion helpers open web pages built from the API host plus a path, and
 * other screens can call them.
 */
package com.ralrazo.setting

import analytics.Analytics
import android.content.Context
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.api.ApiService
import com.ralrazo.app.base.BaseActivity
import com.evtelix.huangli.view.SimpleTitleBar
import com.evtelix.calendar.R
import appbase.AppContextHolder
import appbase.AppInfo
import app.model.flags.BooleanBox
import app.model.flags.LoginStatusEvent
import app.login.LoginManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.prefs.AppRecordPrefs
import app.prefs.CommonConfigPrefs
import app.util2.ToastUtils
import app.upgrade.UpgradeManager
import app.navigation.ActivityNavigator
import app.navigation.LinkRouter
import app.navigation.ThemeUtils
import java.util.Locale
import click.ClickListenerWrapper

class AboutUsActivity : BaseActivity() {

    /**
     * Version labels are kept so upgrade events can switch between them; they stay null until
     * initViews binds them.
     */
    private var mNewVersionTextView: View? = null
    private var mLatestVersionTextView: View? = null

    /**
     * Uptimes of the last five logo taps, oldest first; created on the first tap and dropped after
     * a hit so counting starts over.
     */
    private var mClickTime: LongArray? = null
    /**
     * The close-account row and its divider are shown only while a user is logged in.
     */
    private var mCloseAccountDivider: View? = null
    private var mCloseAccountLayout: View? = null


    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_us)
        initTitleBar(
            findViewById(R.id.activity_title_bar)
        )
        // Registered before initViews runs, so event handlers must cope with view fields that are
        // still null.
        EventBus.getDefault().register(this)
        initViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    fun initViews() {
        val titleBar =
            findViewById<SimpleTitleBar>(R.id.activity_title_bar)
        titleBar.setOnBackClickListener { v: View? ->
            finish()

        }


        val appLogoViews = findViewById<View>(R.id.iv_app_logo)
        appLogoViews.setOnClickListener {
            onVersionTapped()
        }

        val sloganText = findViewById<TextView>(R.id.tv_slogan)
        val appSlogan = getString(R.string.app_solgan)
        sloganText.text = appSlogan

        val appVersionLayout = findViewById<View>(R.id.ll_app_version)
        // Tapping the version row asks UpgradeManager for an upgrade check, passing true.
        appVersionLayout.setOnClickListener(ClickListenerWrapper { v: View? -> UpgradeManager.checkUpgrade(true) })

        val appVersionImage = findViewById<ImageView>(R.id.iv_app_version)
        ThemeUtils.tintMainColor(appVersionImage)

        val appVersionText = findViewById<TextView>(R.id.tv_app_version)
        // Fills the version name into the localized app_version_info pattern.
        val versionInfo =
            String.format(Locale.getDefault(), getString(R.string.app_version_info), AppInfo.versionName())
        appVersionText.text = versionInfo

        mNewVersionTextView = findViewById(R.id.tv_new_version)
        mLatestVersionTextView = findViewById(R.id.tv_latest_version)

        // The initial label state comes from the stored upgrade flag; later BooleanBox events can
        // change it.
        val upgradeEnabled = AppRecordPrefs.hasUpgrade()
        updateUpgradeVisibility(upgradeEnabled)

        // email
        val emailLayout = findViewById<View>(R.id.ll_email)
        // Copies the email address from string resources to the clipboard and confirms with a
        // toast.
        emailLayout.setOnClickListener(ClickListenerWrapper { v: View? ->
            ActivityNavigator.copyToClipboard(
                AppContextHolder.context().getString(R.string.email)
            )
            ToastUtils.showSuccessToast(R.string.copy_success)
        })

        // wechat
        val wechatDivider = findViewById<View>(R.id.divider_wechat)
        val wechatLayout = findViewById<View>(R.id.ll_wechat)
        val wechatOfficialAccount = CommonConfigPrefs.getWechatOfficialAccount()
        // A null or blank configured account hides the row and its divider; otherwise the value is
        // opened as a web page URL with no title and the click is tracked.
        if (wechatOfficialAccount.isNullOrBlank()) {
            wechatDivider.visibility = View.GONE
            wechatLayout.visibility = View.GONE
        } else {
            wechatLayout.setOnClickListener(ClickListenerWrapper { v: View? ->
                LinkRouter.openWebView(
                    this,
                    null,
                    wechatOfficialAccount
                )
                Analytics.trackEvent("setting_wechat_click")
            })
            wechatDivider.visibility = View.VISIBLE
            wechatLayout.visibility = View.VISIBLE
        }

        // privacy policy
        val privacyPolicyLayout = findViewById<View>(R.id.ll_privacy_policy)
        privacyPolicyLayout.setOnClickListener(ClickListenerWrapper { v: View? ->
            openPrivacyPolicy(
                this@AboutUsActivity
            )
        })

        // user agreement
        val userAgreeLayout = findViewById<View>(R.id.ll_user_agree)
        userAgreeLayout.setOnClickListener(ClickListenerWrapper { v: View? ->
            openUserAgreement(
                this@AboutUsActivity
            )
        })

        mCloseAccountDivider = findViewById<View>(R.id.divider_close_account)
        mCloseAccountLayout = findViewById<View>(R.id.ll_close_account)
        mCloseAccountLayout?.setOnClickListener(ClickListenerWrapper { v: View? ->
            CloseAccountActivity.start(
                this@AboutUsActivity
            )
        })
        // Sets the initial close-account state from the current login status.
        refreshCloseAccountVisibility()
    }

    // five taps on the logo within one second show the app name
    fun onVersionTapped() {
        // Created lazily; every slot starts at uptime 0, so fewer than five taps never land within
        // the window unless the device booted under a second ago.
        if (mClickTime == null) {
            mClickTime = LongArray(5)
        }
        mClickTime?.let {
            // Shifts taps one slot left, dropping the oldest, and stores this tap last, so slot 0
            // holds the fifth-latest tap. Example: taps at 10000, 10200, 10400, 10600 and 10800 ms
            // leave slot 0 at 10000; 10800 minus 10000 is 800, which is within 1000, so the name
            // toast shows.
            System.arraycopy(it, 1, it, 0, it.size - 1)
            it[it.size - 1] = SystemClock.uptimeMillis()
            if (SystemClock.uptimeMillis() - it[0] <= 1000) {
                // Reset so a sixth quick tap doesn't trigger again at once; the next hit needs
                // five new taps.
                mClickTime = null
                ToastUtils.showTextToast(AppInfo.appName())
            }
        }

    }

    fun refreshCloseAccountVisibility() {
        // The row and its divider change together, so no stray divider is left when the row is
        // hidden.
        if (LoginManager.isLoggedIn()) {
            mCloseAccountDivider?.visibility = View.VISIBLE
            mCloseAccountLayout?.visibility = View.VISIBLE
        } else {
            mCloseAccountDivider?.visibility = View.GONE
            mCloseAccountLayout?.visibility = View.GONE
        }
    }

    /**
     * Any LoginStatusEvent rechecks LoginManager rather than reading the event, keeping the row in
     * line with the current state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginStatusChanged(event: LoginStatusEvent) {
        refreshCloseAccountVisibility()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun showUpgradeInfo(event: BooleanBox) {
        val newVersionTextView = mNewVersionTextView
        val latestVersionTextView = mLatestVersionTextView
        // Leaves the labels alone if either view isn't bound yet.
        newVersionTextView ?: return
        latestVersionTextView ?: return
        updateUpgradeVisibility(event.enabled)
    }

    /**
     * Shows exactly one of the two labels: the new-version one when an upgrade is available, the
     * latest-version one otherwise.
     */
    fun updateUpgradeVisibility(upgradeEnabled: Boolean) {
        if (upgradeEnabled) {
            mNewVersionTextView?.visibility = View.VISIBLE
            mLatestVersionTextView?.visibility = View.GONE
        } else {
            mNewVersionTextView?.visibility = View.GONE
            mLatestVersionTextView?.visibility = View.VISIBLE
        }
    }


    companion object {

        /**
         * A null context returns without opening anything. The URL is the API host joined directly
         * to the privacy path with no separator added, and the page title is the privacy_policy
         * string.
         */
        fun openPrivacyPolicy(context: Context?) {
            context ?: return
            val privacyPolicy = AppContextHolder.context().getString(R.string.privacy_policy)
            val path = ApiService.getPrivacyUrl()
            LinkRouter.openWebView(
                context,
                privacyPolicy,
                ApiService.getHostUrl() + path
            )
        }

        /**
         * Same pattern as openPrivacyPolicy, using the user agreement path and title.
         */
        fun openUserAgreement(context: Context?) {
            context ?: return
            val privacyPolicy = AppContextHolder.context().getString(R.string.user_agreement)
            val path = ApiService.getUserAgreementUrl()
            LinkRouter.openWebView(
                context,
                privacyPolicy,
                ApiService.getHostUrl() + path
            )
        }


        /**
         * Opens the close-account agreement page; the link span in CloseAccountActivity uses it.
         */
        fun openCloseAccountAgreement(context: Context?) {
            context ?: return
            val privacyPolicy = AppContextHolder.context().getString(R.string.close_account_agreement)
            val path = ApiService.getCancelUrl()
            LinkRouter.openWebView(
                context,
                privacyPolicy,
                ApiService.getHostUrl() + path
            )
        }


        fun start(context: Context) {
            ActivityNavigator.openActivity(context, AboutUsActivity::class.java)
        }
    }
}
