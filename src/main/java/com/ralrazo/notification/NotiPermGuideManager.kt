/*
 * Shows a notification-permission guide dialog for one of five scenes and follows the user through
 * system settings until notifications are enabled. Scene 1 is additionally gated by a stored
 * cancel count, days since first home entry and days since the last showing. Tapping confirm opens
 * system settings and sets a flag. The host then calls checkPermissionChanged, which compares the
 * current master switch and channel switch with the state captured at construction. It may show a
 * second-step dialog for the channel, or close everything once both switches are on. A single
 * finished flag stops all later checks, and the Callback reports exactly one of cancel, dismiss or
 * failure.
 */
package com.ralrazo.notification

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.IntRange
import androidx.annotation.StringRes
import androidx.lifecycle.LifecycleObserver
import analytics.Analytics
import app.navigation.CalendarUtils
import app.notification.NotificationHelper
import app.prefs.AppRecordPrefs
import app.prefs.StartupConfigStore
import app.util.ActivityUtils
import app.util2.DensityUtils
import app.util2.ImageLoader
import app.util2.ToastUtils
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.evtelix.calendar.R
import click.ClickListenerWrapper
import strings.StringUtils

/**
 * 通知权限引导弹窗管理器
 *
 * scene 取值 1~5：
 * - scene=1 首页引导（受取消次数、激活天数、展示间隔限制）
 * - scene=2 运势页引导
 * - scene=3 设置页引导
 * - scene=4 提醒列表引导
 * - scene=5 添加提醒引导
 *
 * 支持两步引导（通知总开关 → 渠道开关），由 [checkPermissionChanged] 驱动。
 */
class NotiPermGuideManager(
    private var context: Context?,
    private val scene: Int,
    private var callback: Callback?
) : LifecycleObserver {

    /**
     * showMainDialog is private, so this factory is the only path that shows the main dialog; keep
     * the returned manager so checkPermissionChanged and dismissAllGuides can later be called on
     * it.
     */
    companion object {
        /**
         * 创建并立即尝试显示主弹窗
         *
         * @param context      宿主 Context（建议使用 Activity）
         * @param scene        引导场景，取值 1~5
         * @param fromSettings 为 true 且通知权限已开启时不展示
         * @param callback     用户决策回调（可为 null）
         * @return 管理器实例
         */
        fun create(
            context: Context?,
            @IntRange(from = 1, to = 5) scene: Int,
            fromSettings: Boolean,
            callback: Callback?
        ): NotiPermGuideManager {
            // Constructing the manager runs the field initializers, so the initial switch states
            // are captured here, before the user can visit settings.
            val manager = NotiPermGuideManager(context, scene, callback)
            manager.showMainDialog(fromSettings)
            return manager
        }

    }

    /**
     * 判断是否应该展示主弹窗
     *
     * @param fromSettings 为 true 且通知权限已开启时不展示
     * @return true-展示，false-不展示
     */
    private fun shouldShowMain(fromSettings: Boolean): Boolean {
        // 通知权限已开启时不展示
        if (fromSettings && NotificationHelper.areNotificationsAllowed()) {
            // The fromSettings check only suppresses when notifications are already allowed; other
            // callers still get a dialog, which for scene 5 becomes the single-button variant.
            return false
        }
        // 仅 scene=1 受次数、天数及间隔限制
        if (scene != 1) return true

        val config = StartupConfigStore
        val recordPrefs = AppRecordPrefs

        // scene=1 专用：取消次数达到上限后不再展示
        if (config.notiPermGuideCancelTimes >= config.notiPermGuideCancelTimesForbidShow) {
            // onMainCancelClicked increments the count for scene 1 only; with a limit of 3, the
            // third cancel brings the count to 3 and the dialog never shows again.
            return false
        }

        // scene=1 专用：激活后 N 天内不弹（从 firstEntryHomeActivityTime 起算）
        val firstEntryTime = recordPrefs.firstEntryHomeActivityTime
        val daysNotShow = config.notiPermGuideDaysNotShowAfterActivate
        // For example, with daysNotShow = 3 and a first home entry 2 days ago, 2 < 3 suppresses
        // the dialog.
        val daysSinceActivate = CalendarUtils.daysBetween(
            firstEntryTime,
            System.currentTimeMillis()
        )
        if (daysSinceActivate < daysNotShow) {
            return false
        }

        // scene=1 专用：两次弹窗展示之间的间隔天数
        val lastShowTimeStamp = config.notiPermGuideShowTimeStamp
        val interval = config.notiPermGuideShowInterval
        val daysSinceShow = CalendarUtils.daysBetween(
            lastShowTimeStamp,
            System.currentTimeMillis()
        )
        // showMainDialog records the timestamp read here; with an interval of 7, a dialog shown 6
        // days ago is suppressed and one shown 7 days ago passes.
        return daysSinceShow >= interval
    }

    // ----------------------------------------------------------------
    // 状态变量
    // ----------------------------------------------------------------

    /** 当前展示的主弹窗实例 */
    private var mainDialog: Dialog? = null

    /** 当前展示的第二步弹窗实例 */
    private var stepTwoDialog: Dialog? = null

    /** 用户是否点击过主弹窗"去开启" */
    private var settingsOpened: Boolean = false

    /** 用户是否点击过第二步弹窗"去开启" */
    private var stepTwoSettingsOpened: Boolean = false

    /** 引导已结束，不再响应 [checkPermissionChanged] */
    private var finished: Boolean = false

    /** 初始通知总开关状态（创建时记录，用于 checkPermissionChanged 判断是否需要进入第二步） */
    private val initNotifyAllowed: Boolean = NotificationHelper.isNotificationEnabled()

    /** 创建时的渠道开关状态 */
    private val initChannelEnabled: Boolean = NotificationHelper.isChannelEnabled()

    // ================================================================
    // 弹窗构建
    // ================================================================

    /**
     * 创建引导弹窗
     *
     * @param context  宿主 Context
     * @param contentView 弹窗内容视图
     * @return 配置好的 Dialog（未 show）
     */
    private fun createDialog(context: Context, contentView: View): Dialog {
        // GuideDialog attaches contentView only in its onCreate, so the view is not laid out until
        // the first show().
        return GuideDialog(context, contentView)
    }

    /**
     * 展示主引导弹窗
     *
     * 根据通知权限状态和 scene 动态切换弹窗 UI：
     * - scene=5 且权限已开：隐藏图片、确认按钮及分割线，取消按钮改为"知道了"
     * - 其他情况：正常显示取消/确认，加载 GIF
     *
     * @param fromSettings 为 true 且通知权限已开启时不展示
     */
    @SuppressLint("InflateParams")
    private fun showMainDialog(fromSettings: Boolean) {
        // A null context, or one that ActivityUtils reports as invalid, ends the guide at once and
        // reports onFailed instead of showing anything.
        val ctx = context
        if (ctx == null || !ActivityUtils.isActivityValid(ctx as? Activity)) {
            finished = true
            callback?.onFailed()
            return
        }
        if (!shouldShowMain(fromSettings)) {
            finished = true
            callback?.onFailed()
            return
        }

        // 记录展示时间（仅 scene=1，用于间隔控制）
        if (scene == 1) {
            // The time is stored before the dialog is built or shown, so a later failure in show()
            // still counts toward the scene 1 interval.
            StartupConfigStore.recordNotiPermGuideShowTime()
        }

        // Inflating with a null root is required because the Dialog supplies its own window root,
        // which is why InflateParams is suppressed.
        val contentView = LayoutInflater.from(ctx)
            .inflate(R.layout.dialog_noti_perm_guide, null)

        val tvTitle = contentView.findViewById<TextView>(R.id.tv_noti_perm_guide_title)
        val tvContent = contentView.findViewById<TextView>(R.id.tv_noti_perm_guide_content)
        val ivGuide = contentView.findViewById<ImageView>(R.id.iv_noti_perm_guide)
        val viewBorder = contentView.findViewById<View>(R.id.view_noti_perm_guide_gif_border)
        val tvCancel = contentView.findViewById<TextView>(R.id.tv_noti_perm_guide_cancel)
        val tvConfirm = contentView.findViewById<TextView>(R.id.tv_noti_perm_guide_confirm)
        val dividerView = contentView.findViewById<View>(R.id.view_noti_perm_guide_action_divider)

        // scene=5 且通知已开启时只保留"知道了"按钮
        if (NotificationHelper.areNotificationsAllowed() && scene == 5) {
            // 图片、确认按钮、分割线隐藏，取消按钮改为"知道了"
            ivGuide.setVisibility(View.GONE)
            dividerView.setVisibility(View.GONE)
            tvConfirm.setVisibility(View.GONE)
            // In this variant the "know" button still runs onMainCancelClicked, so dismissing it
            // finishes the guide and reports onCancelled.
            tvCancel.setText(R.string.noti_perm_guide_know)
            tvCancel.setBackgroundResource(R.drawable.dialog_btn_bottom_bg_selector)
        } else {
            // 图片、取消/确认均正常显示
            ivGuide.setVisibility(View.VISIBLE)
            // The normal variant shows the left-bottom cancel button beside the divider and
            // confirm, and loads the first GIF; GifBorderListener resizes the border to fit it.
            dividerView.setVisibility(View.VISIBLE)
            tvConfirm.setVisibility(View.VISIBLE)
            tvCancel.setText(R.string.noti_perm_guide_cancel)
            tvCancel.setBackgroundResource(R.drawable.dialog_btn_bottom_left_bg_selector)

            // 加载 GIF 动画
            ImageLoader.loadGif(
                ctx, "file:///android_asset/notification_permission_guide.gif",
                ivGuide, GifBorderListener(viewBorder)
            )
        }

        // 根据 scene 设置标题和文案
        tvTitle.setText(
            when (scene) {
                // Scenes 1, 2 and 3 share the default title.
                4, 5 -> R.string.noti_perm_guide_title2
                else -> R.string.noti_perm_guide_title
            }
        )
        tvContent.setText(
            when (scene) {
                // Scenes 1 and 3 fall through to the main content text.
                2 -> R.string.noti_perm_guide_content_fortune
                4 -> R.string.notification_open_tips
                5 -> R.string.edit_event_main_tips
                else -> R.string.noti_perm_guide_content_main
            }
        )

        // 取消按钮
        tvCancel.setOnClickListener(ClickListenerWrapper {
            onMainCancelClicked()
        })

        // 确认按钮
        tvConfirm.setOnClickListener(ClickListenerWrapper {
            onMainConfirmClicked()
        })

        // mainDialog is assigned before show() so that dismissMainDialog and dismissAllGuides can
        // close it from any later callback.
        mainDialog = createDialog(ctx, contentView)

        try {
            // Nothing is shown if the activity is no longer alive, but the show event is still
            // logged; scene 3 logs the main show event.
            if (ActivityUtils.isActivityAlive(ctx as? Activity) &&
                !(mainDialog?.isShowing ?: false)
            ) {
                mainDialog?.show()
            }
            val eventName = when (scene) {
                2 -> "notipermguide_fortune_show"
                4 -> "notipermguide_reminderlist_dialog_show"
                5 -> "notipermguide_reminderadd_show"
                else -> "notipermguide_main_show"
            }
            if (!StringUtils.isEmpty(eventName)) {
                Analytics.logEvent(eventName)
            }
        } catch (_: Throwable) {
            // Any throw from show() or logging marks the guide finished, so checkPermissionChanged
            // ignores all further calls.
            finished = true
            callback?.onFailed()
        }
    }

    /**
     * 展示第二步引导弹窗（通知总开关已开启但渠道开关未开启）
     *
     * 使用 assets 中的 notification_permission_guide2.gif 动画。
     */
    @SuppressLint("InflateParams")
    private fun showStepTwoDialog() {
        // The activity may have changed since the main dialog was shown, so validity is checked
        // again here with the same failure path.
        val ctx = context
        if (ctx == null || !ActivityUtils.isActivityValid(ctx as? Activity)) {
            finished = true
            callback?.onFailed()
            return
        }

        val contentView = LayoutInflater.from(ctx)
            .inflate(R.layout.dialog_noti_perm_guide, null)

        val tvTitle = contentView.findViewById<TextView>(R.id.tv_noti_perm_guide_title)
        val tvContent = contentView.findViewById<TextView>(R.id.tv_noti_perm_guide_content)
        val ivGuide = contentView.findViewById<ImageView>(R.id.iv_noti_perm_guide)
        val viewBorder = contentView.findViewById<View>(R.id.view_noti_perm_guide_gif_border)
        val tvCancel = contentView.findViewById<TextView>(R.id.tv_noti_perm_guide_cancel)
        val tvConfirm = contentView.findViewById<TextView>(R.id.tv_noti_perm_guide_confirm)
        tvTitle.setText(R.string.noti_perm_guide_title2)
        tvContent.setText(R.string.noti_perm_guide_step_two_desc)
        ImageLoader.loadGif(
            ctx, "file:///android_asset/notification_permission_guide2.gif",
            ivGuide, GifBorderListenerStepTwo(viewBorder)
        )
        // 取消按钮
        tvCancel.setOnClickListener(ClickListenerWrapper {
            onStepTwoCancelClicked()
        })
        // 确认按钮
        tvConfirm.setOnClickListener(ClickListenerWrapper {
            onStepTwoConfirmClicked()
        })

        // The step-two dialog is built before the main dialog is closed.
        stepTwoDialog = createDialog(ctx, contentView)

        // 关闭主弹窗，两个弹窗不叠加
        dismissMainDialog()

        // The main dialog is already gone at this point, so if show() throws or the activity is
        // dead, no guide dialog remains visible.
        try {
            if (ActivityUtils.isActivityAlive(ctx as? Activity) &&
                !(stepTwoDialog?.isShowing ?: false)
            ) {
                stepTwoDialog?.show()
            }
            // This event is logged whenever no exception occurs, even if the activity was not
            // alive and show() was skipped.
            Analytics.logEvent("notipermguide_steptwo_show")
        } catch (_: Throwable) {
            finished = true
            callback?.onFailed()
        }
    }

    // ================================================================
    // 按钮回调
    // ================================================================

    /** 主弹窗"取消"按钮点击 */
    private fun onMainCancelClicked() {
        // finished is set before the callback, so the later dismissAllGuides sees wasFinished and
        // does not also send onDismissed.
        finished = true
        callback?.onCancelled()
        dismissMainDialog()

        // scene=1：累计取消次数
        if (scene == 1) {
            val config = StartupConfigStore
            // This stored count is compared against the forbid-show limit in shouldShowMain.
            config.incrementNotiPermGuideCancelTimes()
        }
    }

    /** 主弹窗"去开启"按钮点击 */
    private fun onMainConfirmClicked() {
        // checkPermissionChanged reads this flag to decide on the success toast and the second
        // step. It clears the flag on every call that does not find full success.
        settingsOpened = true
        NotificationHelper.openNotificationSettings(context)
        if (scene != 1) {
            // scene 不为 1 时跳转后关闭主弹窗
            dismissMainDialog()
        }
        // scene=1：主弹窗保持显示
        val eventName = when (scene) {
            // Scene 3 logs the main open event.
            2 -> "notipermguide_fortune_open"
            4 -> "notipermguide_reminderlist_dialog_open"
            5 -> "notipermguide_reminderadd_open"
            else -> "notipermguide_main_open"
        }
        Analytics.logEvent(eventName)
    }

    /** 第二步弹窗"取消"按钮点击 */
    private fun onStepTwoCancelClicked() {
        // Cancelling here is the only way the step-two dialog ends with onCancelled.
        finished = true
        callback?.onCancelled()
        dismissStepTwoDialog()
    }

    /** 第二步弹窗"去开启"按钮点击 */
    private fun onStepTwoConfirmClicked() {
        // If the next check still finds a switch off, this flag makes checkPermissionChanged end
        // the guide.
        stepTwoSettingsOpened = true
        NotificationHelper.openNotificationSettings(context)
        if (scene != 1) {
            // scene 不为 1 时跳转后关闭第二步弹窗
            dismissStepTwoDialog()
        }
        // scene=1：第二步弹窗保持显示
        Analytics.logEvent("notipermguide_steptwo_open")
    }

    // ================================================================
    // 生命周期驱动
    // ================================================================

    /**
     * 检测权限状态变化。
     *
     * 1. 如果引导已结束（finished=true），直接忽略
     * 2. 通知总开关和渠道开关均已开启 → 关闭弹窗；若用户点过"去开启"，弹出成功 Toast 并上报成功事件
     * 3. 用户点过主弹窗"去开启"、创建时总开关未开启、现总开关已开启但渠道开关未开启 → 展示第二步弹窗
     * 4. 用户点过第二步"去开启"但仍未全部开启 → 结束引导
     * 5. 未全部开启时重置"去开启"标记
     */
    fun checkPermissionChanged() {
        // Once any path sets finished, every later call is a no-op, including repeated calls after
        // success.
        if (finished) return

        // 重新检查权限状态
        val notifyAllowed = NotificationHelper.isNotificationEnabled()
        val channelEnabled = NotificationHelper.isChannelEnabled()

        // 两个开关都开了 → 用户成功开启
        if (notifyAllowed && channelEnabled) {
            // 清理掉现有弹窗
            dismissAllGuides()
            // 从弹窗"去开启"进入设置的，给出成功提示
            if (settingsOpened || stepTwoSettingsOpened) {
                // 通知提示
                ToastUtils.showToast(getToastResId())
                // 上报成功事件
                val eventName = getSuccessEventName()
                if (!StringUtils.isEmpty(eventName)) {
                    Analytics.logEvent(eventName)
                }
            }
            // This return skips the flag reset, which does no harm because dismissAllGuides has
            // already set finished.
            return
        }

        // 仅通知总开关开了，渠道开关没开 + 创建时总开关未开启 → 进入第二步
        if (settingsOpened && !initNotifyAllowed
            && notifyAllowed && !channelEnabled
        ) {
            // Example: the master switch is off at creation, the user taps confirm and returns
            // with the master switch on but the channel off, so step two is shown. If the master
            // switch was already on at creation, this branch never runs.
            showStepTwoDialog()
        }

        // 第二步跳转后未完成 → 结束引导
        if (stepTwoSettingsOpened) {
            // The user came back from step-two settings without finishing. Checks stop here, but a
            // scene 1 step-two dialog stays open until its buttons are used.
            finished = true
        }
        // Both flags are reset, so a return from settings without success needs another tap before
        // the toast or the second step can happen.
        settingsOpened = false
        stepTwoSettingsOpened = false
    }

    /** 取消主弹窗 */
    private fun dismissMainDialog() {
        try {
            mainDialog?.let {
                // Only a showing dialog is dismissed, and any exception thrown by dismiss is
                // swallowed.
                if (it.isShowing) it.dismiss()
            }
        } catch (_: Throwable) {
        }
    }

    /** 取消第二步弹窗 */
    private fun dismissStepTwoDialog() {
        try {
            stepTwoDialog?.let {
                if (it.isShowing) it.dismiss()
            }
        } catch (_: Throwable) {
        }
    }

    /** 取消全部弹窗 */
    fun dismissAllGuides() {
        try {
            // onDismissed fires only on the first move to finished. After a cancel or a failure it
            // stays silent, which keeps the three callbacks mutually exclusive.
            val wasFinished = finished
            finished = true
            if (!wasFinished) callback?.onDismissed()
            // 标记结束后清理所有弹窗
            dismissMainDialog()
            dismissStepTwoDialog()
        } catch (_: Throwable) {
        }
    }

    /**
     * Scenes 4 and 5 share one success event, and scene 1 uses the default.
     */
    private fun getSuccessEventName(): String {
        return when (scene) {
            2 -> "notipermguide_fortune_open_success"
            3 -> "notipermguide_setting_open_success"
            4, 5 -> "notipermguide_reminderadd_open_success"
            else -> "notipermguide_main_open_success"
        }
    }
    /**
     * 获取引导成功后的Toast提示
     *
     * @return Toast提示资源id
     */
    @StringRes
    private fun getToastResId(): Int {
        // Only scene 2 gets its own toast; every other scene shares the opened toast.
        return when (scene) {
            2 -> R.string.noti_perm_guide_subscribe_fortune_success
            else -> R.string.noti_perm_guide_opened_toast
        }
    }

    // ================================================================
    // 外部控制
    // ================================================================

    /** 设置主弹窗"去开启"是否已点击 */
    fun setSettingsOpened(opened: Boolean) {
        // Lets the host mark settings as visited by another route. The next checkPermissionChanged
        // can then show the toast, log success or start step two.
        settingsOpened = opened
    }

    // ================================================================
    // 回调接口
    // ================================================================

    /**
     * 引导流程的决策回调
     *
     * - 用户点击"取消"按钮，流程终止（此时其余回调不触发）
     * - 两个开关均已开启时，弹窗关闭并回调 [onDismissed]
     * - 弹窗未能展示时回调 [onFailed]
     */
    interface Callback {
        /** 用户取消弹窗（排他，其余不触发） */
        fun onCancelled()

        /** 权限已开启，引导结束并关闭全部弹窗 */
        fun onDismissed()

        /** 弹窗未能展示 */
        fun onFailed()

    }

    /**
     * The no-op base is open, so a subclass can override only the callbacks it needs.
     */
    open class EmptyCallback : Callback {
        override fun onCancelled() {
        }

        override fun onDismissed() {
        }

        override fun onFailed() {
        }

    }

    // ================================================================
    // GIF 加载监听
    // ================================================================

    /**
     * GIF 加载完成后按图片尺寸调整边框大小
     */
    internal class GifBorderListener(
        private val borderView: View
    ) : RequestListener<GifDrawable> {

        override fun onResourceReady(
            resource: GifDrawable,
            model: Any,
            target: Target<GifDrawable>?,
            dataSource: DataSource,
            isFirstResource: Boolean
        ): Boolean {
            // When the border view has no layout params yet, new ones sized to the GIF are
            // created, and their width and height are overwritten just below.
            val lp = borderView.layoutParams ?: ViewGroup.LayoutParams(
                resource.intrinsicWidth, resource.intrinsicHeight
            )
            // 边框比图片大 1dp 四周（各向外 1dp）
            val expandDp = 2
            // The 2dp is added to each dimension in total, which leaves 1dp per side; for example,
            // a 200px-wide GIF where 2dp is 4px gives a 204px border.
            lp.width = resource.intrinsicWidth + DensityUtils.dpToPx(expandDp.toFloat())
            lp.height = resource.intrinsicHeight + DensityUtils.dpToPx(expandDp.toFloat())
            borderView.layoutParams = lp
            // Returning false leaves Glide to put the drawable into the ImageView as usual.
            return false
        }

        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<GifDrawable>,
            isFirstResource: Boolean
        ): Boolean {
            // Returning false lets Glide handle the failure normally, and the border keeps its
            // layout size.
            return false
        }

    }

    /**
     * 第二步 GIF 加载完成后按图片尺寸调整边框大小
     */
    internal class GifBorderListenerStepTwo(
        private val borderView: View
    ) : RequestListener<GifDrawable> {

        /**
         * Same resizing as GifBorderListener, applied to the second-step GIF's border.
         */
        override fun onResourceReady(
            resource: GifDrawable,
            model: Any,
            target: Target<GifDrawable>?,
            dataSource: DataSource,
            isFirstResource: Boolean
        ): Boolean {
            val lp = borderView.layoutParams ?: ViewGroup.LayoutParams(
                resource.intrinsicWidth, resource.intrinsicHeight
            )
            // 边框比图片大 1dp 四周（各向外 1dp）
            val expandDp = 2
            lp.width = resource.intrinsicWidth + DensityUtils.dpToPx(expandDp.toFloat())
            lp.height = resource.intrinsicHeight + DensityUtils.dpToPx(expandDp.toFloat())
            borderView.layoutParams = lp
            return false
        }

        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<GifDrawable>,
            isFirstResource: Boolean
        ): Boolean {
            return false
        }

    }

    /**
     * 引导弹窗，点击外部及返回键均不可关闭
     */
    private class GuideDialog(
        context: Context,
        private val contentView: View
    ) : Dialog(context, R.style.ThemeForDialog) {

        /**
         * Because the dialog cannot be cancelled, it closes only through the button handlers or
         * the dismiss helpers, so every close passes through the manager's state changes.
         */
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(contentView)
            setCanceledOnTouchOutside(false)
            setCancelable(false)
        }

    }
}
