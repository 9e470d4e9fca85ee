/*
 * Runs the settings screen: a reminder entry, an optional WeChat entry, an about entry, a
 * notification permission row and a Sunday-or-Monday week start selector. onCreate must call
 * initWeekStartOptions, initWeekStartViews and initListeners in that order. The views use the
 * loaded week start and option list, and the listeners use the lateinit views. Choosing a week
 * start saves it through WeekStartStore, rewrites the tip text and broadcasts a refresh action for
 * the main view. onResume rechecks notification permission each time the screen returns and
 * rebinds the permission row to match.
 */
package com.evtelix.huangli.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import analytics.Analytics
import com.evtelix.calendar.R
import com.ralrazo.app.base.BaseActivity
import com.evtelix.huangli.notification.NotiPermGuideManager
import com.evtelix.huangli.notification.NotificationUtils
import com.evtelix.huangli.config.AdControlManager
import com.evtelix.huangli.config.WeekStartStore
import com.evtelix.huangli.utils.AdJumpUtils
import com.evtelix.huangli.view.SimpleTitleBar
import com.evtelix.huangli.view.TabSelectorView
import java.util.ArrayList
import java.util.Calendar
import click.ClickCallback
import click.ClickListenerWrapper
import app.ui.DateUtils2

/**
 * @Description 设置页面
 */
class SettingsActivity : BaseActivity() {

    /**
     * Set in initWeekStartViews; reading either field before then throws, because they are
     * lateinit.
     */
    private lateinit var mWeekStartDetailView: TextView
    private lateinit var mWeekStartTabSelector: TabSelectorView
    private var notificationPermissionLayout: View? = null
    private var openNotiPermActionView: TextView? = null
    /**
     * Null until the permission row is clicked; each click replaces it with a new manager.
     */
    private var notiPermGuideManager: NotiPermGuideManager? = null
    /**
     * Sunday is only the starting value; initWeekStartOptions replaces it with the stored setting
     * from DateUtils2.
     */
    private var weekStart = Calendar.SUNDAY
    /**
     * Index order matters: Sunday is added at 0 and Monday at 1, which the tab listener and
     * initWeekStartViews rely on.
     */
    private val weekStartOptions = ArrayList<String>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        initStatusBar()
        setClipPaddingView(findViewById(R.id.activity_title_bar))
        initWeekStartOptions()
        initWeekStartViews()
        initListeners()
    }

    override fun onResume() {
        super.onResume()
        // Forwarded before the permission check, so a manager created by a click is told when the
        // user comes back from system settings.
        notiPermGuideManager?.onResume()
        // Checked on every resume because the permission can change while the user is in system
        // settings.
        if (NotificationUtils.isPermissionEnabled()) {
            openNotiPermActionView?.let {
                // When permission is granted, the action text is disabled and shows the opened
                // label, and the row's listener is removed so the row no longer opens settings.
                it.isEnabled = false
                it.setText(R.string.noti_perm_guide_opened)
            }
            notificationPermissionLayout?.let { parent ->
                parent.setOnClickListener(null)
            }
        } else {
            openNotiPermActionView?.let {
                it.isEnabled = true
                it.setText(R.string.noti_perm_guide_open)
            }
            notificationPermissionLayout?.let { parent ->
                parent.setOnClickListener(ClickListenerWrapper(object : ClickCallback {
                    override fun onClick(v: View) {
                        NotificationUtils.openPermissionSettings(this@SettingsActivity)
                        //点击解除通知权限按钮
                        Analytics.track("notipermguide_setting_open")
                        // Each click builds a fresh manager with the arguments shown and marks it
                        // confirmed, ready for the onResume forwarding above.
                        notiPermGuideManager = NotiPermGuideManager(
                            this@SettingsActivity,
                            3, null)
                        notiPermGuideManager?.setConfirmClicked(true)
                    }
                }))
            }
        }
    }

    private fun initListeners() {
        //设置标题栏
        findViewById<SimpleTitleBar>(R.id.activity_title_bar).setOnBackClickListener {
            finish() }
        //设置页面的提醒事件
        findViewById<View>(R.id.rl_settings_note_remind).setOnClickListener(
            ClickListenerWrapper(object : ClickCallback {
                override fun onClick(v: View) {
                    //跳转页面
                    AllEventsActivity.launch(this@SettingsActivity)
                    //点击提醒按钮
                    Analytics.track("setting_reminder_click")
                }
            })
        )

        //设置微信页面
        val wechatLayout = findViewById<View>(R.id.settings_wechat_layout)
        val spaceWechat = findViewById<View>(R.id.space_wechat)
        val wechat = AdControlManager.wechatId()
        // A null or blank id hides the WeChat row and its spacer; otherwise the id itself is
        // passed to openWeb as the target, with no title.
        if (wechat == null || wechat.isBlank()) {
            //OFF
            wechatLayout.visibility = View.GONE
            spaceWechat.visibility = View.GONE
        } else {
            //ON
            wechatLayout.visibility = View.VISIBLE
            spaceWechat.visibility = View.VISIBLE
            wechatLayout.setOnClickListener(ClickListenerWrapper(object : ClickCallback {
                override fun onClick(v: View) {
                    AdJumpUtils.openWeb(this@SettingsActivity, null, wechat)
                    //点击微信图标
                    Analytics.track("setting_wechat_click")
                }
            }))
        }

        //设置关于我们页面
        findViewById<View>(R.id.settings_about_us_layout).setOnClickListener(
            ClickListenerWrapper(object : ClickCallback {
                override fun onClick(v: View) {
                    //启动新的页面
                    AboutUsActivity.launcher.launch(this@SettingsActivity)
                }
            })
        )

        //为 Item 设置监听事件
        mWeekStartTabSelector.setOnTabSelectedListener { position ->
            //位置 1 为周一，其余为周日
            val start = if (position == 1) Calendar.MONDAY else Calendar.SUNDAY
            // The field is updated first so that the tip text below reads the new value.
            weekStart = start
            // Saving comes before the broadcast, so receivers that reload the week start see the
            // new choice.
            WeekStartStore.save(weekStart)
            //更新 Tips
            mWeekStartDetailView.text = getString(R.string.setting_week_start_tips,
                if (weekStart == Calendar.MONDAY) "周一" else "周日")
            //通过广播来重新刷新界面
            sendBroadcast(Intent("com.evtelix.calendar.action.refresh_main_view"))
        }
    }


    private fun initWeekStartOptions() {
        // Reads the stored week start; the views treat any value other than Calendar.MONDAY as
        // Sunday.
        weekStart = DateUtils2.weekStart()
        //初始化星期排列
        weekStartOptions.add(getString(R.string.setting_week_start_sunday))
        weekStartOptions.add(getString(R.string.setting_week_start_monday))
    }

    private fun initWeekStartViews() {

        mWeekStartDetailView = findViewById(R.id.settings_week_start_detail_view)
        mWeekStartTabSelector = findViewById(R.id.settings_week_start_tab_selector)

        //设置详细信息
        mWeekStartDetailView.text = getString(R.string.setting_week_start_tips,
            if (weekStart == Calendar.MONDAY) "周一" else "周日")

        //设置打开通知权限页面
        notificationPermissionLayout = findViewById(R.id.layout_notification_permission)
        openNotiPermActionView = findViewById(R.id.tv_open_noti_perm_action)

        //设置选项
        mWeekStartTabSelector.setTabArray(weekStartOptions)
        //设置默认值
        if (weekStart == Calendar.MONDAY) {
            mWeekStartTabSelector.setCurrentPosition(1)
        } else {
            mWeekStartTabSelector.setCurrentPosition(0)
        }
    }

    class Launcher {
        fun launch(context: Context) {
            DateUtils2.start(context, SettingsActivity::class.java)
        }
    }

    companion object {
        @JvmField
        val launcher = Launcher()

    }
}
