/*
 * Builds the settings screen: login and profile display, the week-start switch, notification and
 * recommendation switches, reminder, WeChat and about-us rows, and the notification-permission
 * row. onCreate inflates the layout and calls initViews, which reads stored preferences into the
 * widgets and attaches click and switch listeners that route to static handlers in the companion
 * object. Those handlers write preferences, open other screens or dialogs, and log analytics
 * events. Profile views are redrawn by refreshUserInfo, both at setup and whenever a
 * LoginStatusEvent arrives on the main thread. onResume re-checks whether notifications are
 * allowed each time the screen returns to the foreground.
 */
package com.ralrazo.setting

import analytics.Analytics
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import appbase.AppContextHolder
import click.ClickListenerWrapper
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.ralrazo.app.base.BaseActivity
import com.ralrazo.notification.NotiPermGuideManager
import com.ralrazo.reminder.activity.ReminderListActivity
import com.kyleduo.switchbutton.SwitchButton
import com.evtelix.huangli.view.MaskImageView
import com.evtelix.huangli.view.SimpleTitleBar
import com.evtelix.calendar.R
import com.sdk.adsdk.view.LoadingView
import device.check.DeviceBrandChecker
import dialog.DialogBuilder
import app.model.flags.LoginStatusEvent
import app.util2.ImageLoader
import app.login.LoginManager
import app.notification.NotificationHelper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.prefs.CalendarPrefs
import app.prefs.CommonConfigPrefs
import app.prefs.WechatUserStore
import app.navigation.ActivityNavigator
import app.navigation.CalendarUtils
import app.navigation.LinkRouter
import app.navigation.ThemeUtils
import java.io.File
import java.util.Calendar
import app.util.toSpannedHtml

/**
 * Holds view references as nullable fields so later callbacks such as onResume and refreshUserInfo
 * can reach them. The loggedIn flag is toggled by the tips text and the login dialog, and
 * onLoginClicked reads it to decide whether to show the dialog.
 */
class SettingActivity : BaseActivity() {
    private var tipsView: TextView? = null
    private var loginButton: View? = null
    private var userInfoView: View? = null
    private var headImage: ImageView? = null
    private var nameView: TextView? = null
    private var logoutView: View? = null
    private var notiPermView: View? = null
    private var notiPermButton: TextView? = null
    private var loadingView: LoadingView? = null
    private var loggedIn = false
    /**
     * Stays null until the notification-permission row is tapped, so onResume's check does nothing
     * before the user has been sent to the system settings.
     */
    private var notiPermGuideManager: NotiPermGuideManager? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        val titleBar = findViewById<SimpleTitleBar>(R.id.activity_title_bar)
        setTitleBar(titleBar)
        initViews()
        // Registers after the views exist because onLoginStatusChanged touches them. onDestroy
        // must unregister to match, or the bus keeps a reference to the finished activity.
        EventBus.getDefault().register(this)
    }

    fun initViews()
    {
        findViewById<SimpleTitleBar>(R.id.activity_title_bar).setOnBackClickListener { v -> onBackClicked(this, v) }
        loadingView = findViewById<LoadingView>(R.id.view_loading)
        loadingView?.setBackgroundResource(R.color.loading_view_bg)

        // 初始化登录和个人信息
        val isShowLogin = CommonConfigPrefs.isLoginEntryShown
        // Hides the whole login block when the stored config turns the login entry off. The views
        // inside are still looked up and filled, so later calls on them still work.
        findViewById<View>(R.id.ll_login_container).setVisibility(if (isShowLogin) View.VISIBLE else View.GONE)
        loginButton = findViewById<View>(R.id.ll_login)
        loginButton?.setOnClickListener(ClickListenerWrapper { v -> onLoginClicked(this, v) })
        val maskImageView = findViewById<MaskImageView>(R.id.iv_icon)
        maskImageView.setColorMaskEnable(true)
        maskImageView.setColorStateList(MaskImageView.createColorStateList())
        tipsView = findViewById<TextView>(R.id.tv_tips)
        // LinkMovementMethod lets the ClickableSpans from buildAgreementText receive taps. The
        // transparent highlight stops a colored box from flashing over a tapped link.
        tipsView?.setHighlightColor(Color.TRANSPARENT)
        tipsView?.setMovementMethod(LinkMovementMethod.getInstance())
        tipsView?.setText(buildAgreementText(AppContextHolder.appContext().getString(R.string.login_agreement)))
        tipsView?.setOnClickListener(View.OnClickListener { v -> onTipsClicked(this, v) })
        userInfoView = findViewById<View>(R.id.ll_user_info)
        headImage = findViewById<ImageView>(R.id.iv_head)
        nameView = findViewById<TextView>(R.id.tv_name)
        logoutView = findViewById<View>(R.id.tv_logout)
        logoutView?.setOnClickListener(ClickListenerWrapper { v -> onLogoutClicked(this, v) })
        // Runs after every profile view has been assigned, because it writes into headImage,
        // nameView, userInfoView and loginButton.
        refreshUserInfo()

        // 初始化周起始
        val weekStartDay: Int = CalendarUtils.weekStartDay()
        val tvWeekTitle = findViewById<TextView>(R.id.tv_week_start)
        // The title is formatted with the current day name and parsed as HTML, so the string
        // resource may carry markup. onWeekStartChanged rebuilds it the same way.
        tvWeekTitle.setText(
            (
                getString(
                    R.string.setting_week_start_desc,
                    if (weekStartDay == Calendar.MONDAY) "周一" else "周日"
                )
            ).toSpannedHtml()
        )
        val sbWeekStart = findViewById<SwitchButton>(R.id.sb_week_start)
        // Sets the starting state without firing the listener and before the listener is attached,
        // so opening the screen never saves a preference or sends a broadcast.
        sbWeekStart.setCheckedImmediatelyNoEvent(weekStartDay == Calendar.MONDAY)
        sbWeekStart.setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener { view, isChecked -> onWeekStartChanged(tvWeekTitle, this, view, isChecked) })

        notiPermView = findViewById(R.id.ll_noti_perm)
        notiPermButton = findViewById(R.id.tv_open_noti_perm)
        // The resident-notification row and its spacer are shown only on devices the brand checker
        // reports as Huawei or Vivo. Elsewhere the switch gets no listener.
        if (DeviceBrandChecker.isHuaweiOrVivo()) {
            // 常驻通知栏
            findViewById<View>(R.id.ll_resident_notification).visibility = View.VISIBLE
            findViewById<View>(R.id.space_resident_notification).visibility = View.VISIBLE
            val sbResidentNotification = findViewById<SwitchButton>(R.id.sb_resident_notification)
            sbResidentNotification.setCheckedImmediatelyNoEvent(CommonConfigPrefs.isResidentNotificationEnabled())
            sbResidentNotification.setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener { view, isChecked ->
                onResidentNotificationChanged(
                    view,
                    isChecked
                )
            })
        }
        // The personalized-recommendation row is shown on every brand except those the checker
        // reports as Huawei or Xiaomi.
        if (!DeviceBrandChecker.isHuaweiOrXiaomi()) {
            // 个性化推荐
            findViewById<View>(R.id.ll_personal_recommend).visibility = View.VISIBLE
            findViewById<View>(R.id.space_personal_recommend).visibility = View.VISIBLE
            val sbPersonalRecommend = findViewById<SwitchButton>(R.id.sb_personal_recommend)
            sbPersonalRecommend.setCheckedImmediatelyNoEvent(CommonConfigPrefs.isPersonalRecommendEnabled())
            sbPersonalRecommend.setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener { view, isChecked -> onPersonalRecommendChanged(view, isChecked) })
        }

        // 提醒管理
        ThemeUtils.clearImageTint(findViewById<ImageView>(R.id.iv_reminder))
        findViewById<View>(R.id.ll_reminder).setOnClickListener(ClickListenerWrapper { view -> onReminderClicked(this, view) })

        // 微信公众号
        val llWechat = findViewById<View>(R.id.ll_wechat)
        val spaceWechat = findViewById<View>(R.id.space_wechat)
        val wechatAccount: String? = CommonConfigPrefs.getWechatOfficialAccount()
        // The WeChat row and its spacer are shown only when a non-blank account string is stored.
        // The listener captures that string as the value onWechatClicked later opens.
        if (!wechatAccount.isNullOrBlank()) {
            llWechat.visibility = View.VISIBLE
            spaceWechat.visibility = View.VISIBLE
            llWechat.setOnClickListener(ClickListenerWrapper { view -> onWechatClicked(this, wechatAccount, view) })
        } else {
            llWechat.visibility = View.GONE
            spaceWechat.visibility = View.GONE
        }
        // 关于我们
        findViewById<View>(R.id.ll_about_us).setOnClickListener(ClickListenerWrapper { view -> onAboutUsClicked(this, view) })
    }

    /**
     * Returns the text with both document titles swapped in and made tappable. The first
     * "#HOLDER#" becomes the user-agreement title and every later one becomes the privacy-policy
     * title. Example: "A #HOLDER# and #HOLDER#" with titles "Terms" and "Privacy" gives "A Terms
     * and Privacy", with spans over [2,7) and [12,19). Any exception is swallowed, and whatever
     * the builder holds is returned, which may be empty.
     */
    fun buildAgreementText(text: String): SpannableStringBuilder {
        var text = text
        val tvHint = SpannableStringBuilder()
        try {
            val userAgreement: String = AppContextHolder.appContext().getString(R.string.user_agreement_file)
            val privacyPolicy: String = AppContextHolder.appContext().getString(R.string.privacy_policy_file)
            val agreementColor =
                ContextCompat.getColor(AppContextHolder.appContext(), R.color.main_color)
            // Regex.replaceFirst substitutes only the first occurrence of "#HOLDER#" with the
            // user-agreement title.
            if (text.indexOf("#HOLDER#") >= 0) {
                val replacer = Regex("#HOLDER#")
                text = replacer.replaceFirst(text, userAgreement)
            }
            // Measured before the second replacement. The remaining placeholders all sit after
            // this position, so replacing them cannot shift it.
            val userStart =
                text.indexOf(userAgreement)
            if (text.indexOf("#HOLDER#") >= 0) {
                val replacer = Regex("#HOLDER#")
                text = replacer.replace(text, privacyPolicy)
            }
            val poiStart =
                text.indexOf(privacyPolicy)
            tvHint.append(text)
            // A span is added only when its title was found. With no placeholders and no literal
            // title in the text, the builder holds plain text.
            if (userStart >= 0) tvHint.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    AboutUsActivity.openUserAgreement(this@SettingActivity)
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.color = agreementColor
                }
            }, userStart, userStart + userAgreement.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            if (poiStart >= 0) tvHint.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    AboutUsActivity.openPrivacyPolicy(this@SettingActivity)
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.color = agreementColor
                    // Only the privacy-policy link clears underlining explicitly. Both links use
                    // the main theme color.
                    ds.isUnderlineText = false
                }
            }, poiStart, poiStart + privacyPolicy.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        } catch (e: java.lang.Exception) {
        }
        return tvHint
    }

    /**
     * Also sets the tips view's selected state, so a selector drawable or color can show whether
     * the flag is on.
     */
    fun setLoggedIn(loggedIn: Boolean) {
        tipsView?.setSelected(loggedIn)
        this.loggedIn = loggedIn
    }

    /**
     * For a logged-in user, the avatar comes from the locally saved head image when that path
     * names an existing regular file, and otherwise from the stored remote URL. An exception while
     * checking the file counts as no local file.
     */
    fun refreshUserInfo() {
        if (LoginManager.isLoggedIn()) {
            var headImagePath: String? = null
            try {
                val file = File(WechatUserStore.getWechatHeadimgLocalPath())
                headImagePath = if (file.exists() && file.isFile) file.path else null
            } catch (e: Exception) {
            }
            if (headImagePath.isNullOrBlank()) headImagePath = null
            val model = headImagePath ?: WechatUserStore.getWechatHeadimgurl()
            ImageLoader.loadWithTransform(
                headImage?.getContext(), model, headImage, null, RequestOptions.placeholderOf(
                    R.drawable.login_head_holder
                ).error(R.drawable.login_head_default).transform(CircleCrop())
            )
            val name = WechatUserStore.getWechatNickname()
            // Nicknames longer than 7 characters get a smaller size. Example: an 8-character name
            // uses 16, and a 7-character name uses 18.
            nameView?.setTextSize(if (name.length > 7) 16f else 18f)
            nameView?.setText(name)
            // Puts the gender icon in the end position, the third argument, with no drawables on
            // the other sides.
            nameView?.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                if (WechatUserStore.isWechatUserMale()) R.drawable.fortune_user_male else R.drawable.fortune_user_female,
                0
            )
            userInfoView?.setVisibility(View.VISIBLE)
            loginButton?.setVisibility(View.GONE)
        } else {
            userInfoView?.setVisibility(View.GONE)
            loginButton?.setVisibility(View.VISIBLE)
        }
    }

    /**
     * Shows the loading view, then starts a WeChat login through LoginManager. Success and failure
     * both only hide the loading view. Profile views are updated separately, by the
     * LoginStatusEvent subscriber.
     */
    fun logout() {
        loadingView?.showMessage(true, null)
        LoginManager.loginWithWeChat(this, object : LoginManager.LoginCallback {
            override fun onSuccess() {
                loadingView?.setVisibility(false)
            }

            override fun onFailure() {
                loadingView?.setVisibility(false)
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases LoginManager before unregistering from the bus, so no login callback or event
        // reaches this activity after it is destroyed.
        LoginManager.release()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginStatusChanged(event: LoginStatusEvent) {
        refreshUserInfo()
    }

    override fun onResume() {
        super.onResume()
        // Lets the guide manager created in onNotiPermGuideClicked react once the user comes back
        // from the system notification settings.
        notiPermGuideManager?.checkPermissionChanged()
        // When notifications are allowed, the button is disabled, shows its "opened" text and
        // loses its click listener. Otherwise the guide click is attached again, so the row
        // follows any change the user made in system settings.
        if (NotificationHelper.areNotificationsAllowed()) {
            notiPermButton?.setEnabled(false)
            notiPermButton?.setText(R.string.noti_perm_guide_opened)
            notiPermView?.setOnClickListener(null)
        } else {
            notiPermButton?.setEnabled(true)
            notiPermButton?.setText(R.string.noti_perm_guide_open)
            notiPermView?.setOnClickListener(ClickListenerWrapper { view -> onNotiPermGuideClicked(this, view) })
        }
    }

    /**
     * The handlers take the activity as a parameter instead of reaching an outer instance, so each
     * one works only through the passed SettingActivity and the shared singletons.
     */
    companion object {
        fun start(context: Context) {
            ActivityNavigator.start(context, SettingActivity::class.java)
        }

        private fun onBackClicked(activity: SettingActivity, view: View) {
            activity.finish()
        }

        /**
         * 提醒管理
         */
        private fun onReminderClicked(activity: SettingActivity, view: View) {
            ReminderListActivity.start(activity)
            Analytics.logEvent("setting_reminder_click")
        }

        /**
         * 微信公众号
         */
        private fun onWechatClicked(activity: SettingActivity, wechatAccount: String, view: View) {
            LinkRouter.openWebView(activity, null, wechatAccount)
            Analytics.logEvent("setting_wechat_click")
        }

        /**
         * 关于我们
         */
        private fun onAboutUsClicked(activity: SettingActivity, view: View) {
            AboutUsActivity.start(activity)
        }

        private fun onLoginClicked(activity: SettingActivity, view: View) {
            // With the flag already set, for example after tapping the tips text, the agreement
            // dialog is skipped and the WeChat login starts at once.
            if (activity.loggedIn) {
                activity.logout()
            } else {
                // The dialog repeats the agreement text with live links. Confirming sets the flag
                // first and then starts the login, so a later tap on the login button skips the
                // dialog.
                DialogBuilder(activity)
                    .title(AppContextHolder.appContext().getString(R.string.privacy_policy))
                    .message(
                        activity.buildAgreementText(
                            AppContextHolder.appContext().getString(R.string.login_dialog_content),
                        ),
                    )
                    .contentSize(15)
                    .positiveText(AppContextHolder.appContext().getString(R.string.login_dialog_btn))
                    .onConfirm { d ->
                        activity.setLoggedIn(true)
                        activity.logout()
                    }.show()
            }
        }

        /**
         * Each tap flips the flag, so two taps return it to its starting value.
         */
        private fun onTipsClicked(activity: SettingActivity, view: View) {
            activity.setLoggedIn(!activity.loggedIn)
        }

        private fun onLogoutClicked(activity: SettingActivity, view: View) {
            DialogBuilder(activity)
                .message(AppContextHolder.appContext().getString(R.string.logout_dialog_content))
                .positiveText(AppContextHolder.appContext().getString(R.string.logout_dialog_btn))
                .onConfirm { builder: DialogBuilder -> onLogoutConfirm(builder) }
                .show()
        }

        /**
         * Clears the stored login state. The screen is not redrawn here; it relies on the
         * LoginStatusEvent subscriber for that.
         */
        private fun onLogoutConfirm(builder: DialogBuilder) {
            LoginManager.clearLoginState()
        }

        /**
         * 周起始
         */
        private fun onWeekStartChanged(
            tvTitle: TextView, activity: SettingActivity,
            view: CompoundButton, isChecked: Boolean
        ) {
            tvTitle.setText(
                (
                    activity.getString(
                        R.string.setting_week_start_desc,
                        if (isChecked) "周一" else "周日"
                    )
                ).toSpannedHtml()
            )
            // The Calendar constant is saved before the broadcast, so any calendar view refreshing
            // on it reads the new week start.
            CalendarPrefs.saveWeekStartDay(if (isChecked) Calendar.MONDAY else Calendar.SUNDAY)
            // 通知刷新日历
            activity.sendBroadcast(Intent("com.evtelix.calendar.action.refresh_calendar_view"))
            Analytics.logEventWithValue("setting_weekstart", if (isChecked) "monday" else "sunday")
        }

        private fun onResidentNotificationChanged(view: CompoundButton, isChecked: Boolean) {
            // The preference is written before the notification is shown or cancelled, so the new
            // state is already stored when either call runs.
            CommonConfigPrefs.setResidentNotificationEnabled(isChecked)
            if (!isChecked) {
                NotificationHelper.cancelResidentNotification()
            } else {
                NotificationHelper.loadAndShowResidentNotification()
            }
        }

        private fun onPersonalRecommendChanged(view: CompoundButton, isChecked: Boolean) {
            CommonConfigPrefs.setPersonalRecommendEnabled(isChecked)
        }

        private fun onNotiPermGuideClicked(activity: SettingActivity, view: View) {
            NotificationHelper.openNotificationSettings(activity)
            Analytics.logEvent("notipermguide_setting_open")

            // Recreated on every tap, replacing any earlier manager. Marking the settings as
            // opened is what makes the next onResume's checkPermissionChanged meaningful.
            activity.notiPermGuideManager = NotiPermGuideManager(activity, 3, null)
            activity.notiPermGuideManager?.setSettingsOpened(true)
        }
    }
}
