/*
 * Runs a one- or two-step dialog flow that guides the user to turn notifications on, then judges
 * the result when the host calls onResume. Factory.create builds the manager and tries the first
 * dialog at once; shouldShow gates it, and the scene number picks the titles, texts, buttons and
 * analytics ids. Confirm buttons open the notification settings and set confirmClicked or
 * stepTwoConfirmClicked. onResume then either closes everything with a toast once both permission
 * checks pass, or moves to the second dialog when only basic notifications got enabled. The
 * handled flag ends the flow, so later onResume calls do nothing.
 */
package com.evtelix.huangli.notification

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
import androidx.lifecycle.LifecycleObserver
import analytics.Analytics
import core.base.utils.ImageLoader
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.evtelix.calendar.R
import com.evtelix.huangli.settings.GuideShowStats
import com.evtelix.huangli.settings.GuideTimestamps
import click.ClickCallback
import click.ClickListenerWrapper
import app.util2.DensityUtils
import app.util2.ToastUtils
import app.util.ActivityUtils
import app.ui.DateUtils2

class NotiPermGuideManager(
    private var context: Context?,
    private var scene: Int,
    private var listener: GuideListener?
) : LifecycleObserver {
    /**
     * Snapshot taken at construction: onResume offers step two only if notifications were off at
     * this point, so a user who already had them on never gets the second dialog.
     */
    private val wasEnabledAtInit = NotificationUtils.isNotificationEnabled()    //初始化时通知是否已开启
    private var contentDialog: Dialog? = null
    private var stepTwoDialog: Dialog? = null
    private var confirmClicked: Boolean = false //是否点击了确定按钮
    private var stepTwoConfirmClicked: Boolean = false //是否点击了第二步的确定按钮
    /**
     * Set on every ending path: failure, cancel, dismissAll, or returning from the step-two
     * settings. Once true, onResume returns immediately.
     */
    private var handled: Boolean = false

    companion object Factory {
        fun create(
            context: Context?,
            @IntRange(from = 1, to = 5) scene: Int,
            showSecondStepAtOnce: Boolean,
            listener: GuideListener?
        ): NotiPermGuideManager {
            // apply runs showFirstDialog before the instance is returned, so the caller gets a
            // manager whose dialog is already up or whose listener has already received onFailed.
            return NotiPermGuideManager(context, scene, listener).apply {
                showFirstDialog(showSecondStepAtOnce)
            }
        }
    }

    interface GuideListener {
        fun onCancelled()
        fun onDismissed()
        fun onFailed()
    }

    /**
     * Empty implementations so callers override only the callbacks they need.
     */
    open class GuideListenerAdapter : GuideListener {
        override fun onCancelled() {}
        override fun onDismissed() {}
        override fun onFailed() {}
    }

    init {
        NotificationUtils.isExtraPermissionEnabled()
    }

    private fun showFirstDialog(showSecondStepAtOnce: Boolean) {
        val contextV = context
        // Fails without showing anything when the context is null, is not a live Activity (a
        // non-Activity context casts to null here), or shouldShow rejects the current state.
        if (contextV == null || !ActivityUtils.isAlive(contextV as? Activity) || !shouldShow(
                showSecondStepAtOnce
            )
        ) {
            handled = true
            listener?.onFailed()
            return
        }

        // Only scene 1 counts toward the show quota that shouldShow checks.
        if (scene == 1) {
            GuideShowStats.recordShown()
        }
        val layout = LayoutInflater.from(contextV).inflate(R.layout.dialog_noti_perm_guide, null)
        val tvTitle = layout.findViewById<TextView>(R.id.tv_noti_perm_guide_title)
        val tvContent = layout.findViewById<TextView>(R.id.tv_noti_perm_guide_content)
        val ivGif = layout.findViewById<ImageView>(R.id.iv_noti_perm_guide)
        val vGifBorder = layout.findViewById<View>(R.id.view_noti_perm_guide_gif_border)
        val tvCancel = layout.findViewById<TextView>(R.id.tv_noti_perm_guide_cancel)
        val tvConfirm = layout.findViewById<TextView>(R.id.tv_noti_perm_guide_confirm)
        val vDivider = layout.findViewById<View>(R.id.view_noti_perm_guide_action_divider)

        // Scene 5 with permission denied keeps only the cancel button, relabelled, and skips the
        // gif load entirely.
        if (NotificationUtils.isPermissionDenied() && scene == 5) {  // 场景5下只展示“我知道了”按钮
            tvConfirm.visibility = View.GONE
            vDivider.visibility = View.GONE
            ivGif.visibility = View.GONE
            tvCancel.setText(R.string.noti_perm_guide_know)
        } else {
            tvConfirm.visibility = View.VISIBLE
            vDivider.visibility = View.VISIBLE
            ivGif.visibility = View.VISIBLE
            tvCancel.setText(R.string.noti_perm_guide_cancel)
            ImageLoader.loadGif(
                contextV,
                "file:///android_asset/notification_guide.gif",
                ivGif,
                GuideGifSizeListener(vGifBorder)
            )
        }

        // Example: scene 4 gets the event-list title and notification_open_tips text, while scenes
        // 1 and 3 fall through to the default title and main content.
        val title = when (scene) {
            4 -> R.string.noti_perm_guide_title_event_list
            5 -> R.string.noti_perm_guide_title_event_add
            else -> R.string.noti_perm_guide_title
        }
        val content = when (scene) {
            2 -> R.string.noti_perm_guide_content_fortune
            4 -> R.string.notification_open_tips
            5 -> R.string.edit_event_main_tips
            else -> R.string.noti_perm_guide_content_main
        }

        tvTitle.setText(title)
        tvContent.setText(content)
        // Cancel sets handled before dismissing, so a later onResume ignores whatever state the
        // permissions are in.
        tvCancel.setOnClickListener(ClickListenerWrapper(object : ClickCallback {
            override fun onClick(v: View) {
                handled = true
                listener?.onCancelled()
                dismissFirstDialog()
                if (scene == 1) {
                    GuideShowStats.recordCancelClick()
                }
            }
        }))
        // Confirm does not set handled; the outcome is decided in onResume after the user comes
        // back. In scene 1 the first dialog stays open behind the settings screen until step two
        // or dismissAll closes it.
        tvConfirm.setOnClickListener(ClickListenerWrapper(object : ClickCallback {
            override fun onClick(v: View) {
                confirmClicked = true
                NotificationUtils.openNotificationSettings(context)
                if (scene != 1) {
                    dismissFirstDialog()
                }
                val eventId =
                    when (scene) {
                        2 -> "notipermguide_fortune_open"
                        4 -> "notipermguide_reminderlist_dialog_open"
                        5 -> "notipermguide_reminderadd_open"
                        else -> "notipermguide_main_open"
                    }
                Analytics.onEvent(eventId)
            }
        }))

        contentDialog = createDialog(contextV, layout)

        // If show throws, the flow is marked handled and reported through onFailed instead of
        // crashing the caller.
        try {
            contentDialog?.show()
            val showEventId =
                when (scene) {
                    2 -> "notipermguide_fortune_show"
                    4 -> "notipermguide_reminderlist_dialog_show"
                    5 -> "notipermguide_reminderadd_show"
                    else -> "notipermguide_main_show"
                }
            if (!showEventId.isNullOrBlank()) {
                Analytics.onEvent(showEventId)
            }
        } catch (ignore: Throwable) {
            handled = true
            listener?.onFailed()
        }
    }

    /**
     * Any exception from dismiss is swallowed so the click handlers that call this still finish
     * their remaining steps.
     */
    private fun dismissFirstDialog() {
        try {
            contentDialog?.dismiss()
        } catch (ignore: Throwable) {
        }
    }

    /**
     * Reached only from onResume after a first-step confirm; unlike the first dialog it does not
     * consult shouldShow.
     */
    private fun showSecondDialog() {
        val contextV = context
        if (contextV == null || !ActivityUtils.isAlive(contextV as? Activity)) {
            handled = true
            listener?.onFailed()
            return
        }

        val layout = LayoutInflater.from(contextV).inflate(R.layout.dialog_noti_perm_guide2, null)
        val ivGif = layout.findViewById<ImageView>(R.id.iv_noti_perm_guide)
        val vGifBorder = layout.findViewById<View>(R.id.view_noti_perm_guide_gif_border)
        val tvCancel = layout.findViewById<TextView>(R.id.tv_noti_perm_guide_cancel)
        val tvConfirm = layout.findViewById<TextView>(R.id.tv_noti_perm_guide_confirm)

        ImageLoader.loadGif(
            contextV,
            "file:///android_asset/notification_guide2.gif",
            ivGif,
            SecondGuideGifSizeListener(vGifBorder)
        )
        tvCancel.setOnClickListener(ClickListenerWrapper(object : ClickCallback {
            override fun onClick(v: View) {
                handled = true
                listener?.onCancelled()
                dismissSecondDialog()
            }
        }))
        tvConfirm.setOnClickListener(ClickListenerWrapper(object : ClickCallback {
            override fun onClick(v: View) {
                stepTwoConfirmClicked = true
                NotificationUtils.openNotificationSettings(context)
                if (scene != 1) {
                    dismissSecondDialog()
                }
                Analytics.onEvent("notipermguide_steptwo_open")
            }
        }))

        // The first dialog is closed only after the second one has been built, so at most one
        // guide dialog is visible.
        stepTwoDialog = createDialog(contextV, layout)
        //此处提前关闭第一次
        dismissFirstDialog()

        try {
            stepTwoDialog?.show()
            Analytics.onEvent("notipermguide_steptwo_show")
        } catch (ignore: Throwable) {
            handled = true
            listener?.onFailed()
        }
    }

    private fun dismissSecondDialog() {
        try {
            stepTwoDialog?.dismiss()
        } catch (ignore: Throwable) {
        }
    }

    /**
     * The same context serves both as the dialog's context and as hostContext.
     */
    private fun createDialog(context: Context, contentView: View): Dialog {
        return PermGuideDialog(
            contentView,
            context,
            context,
            R.style.PopupDialogNormal
        )
    }

    /**
     * Marks the flow handled and notifies onDismissed before closing, then closes only the dialogs
     * that are currently showing.
     */
    private fun dismissAll() {
        try {
            handled = true
            listener?.onDismissed()
            if (contentDialog?.isShowing == true) {
                contentDialog?.dismiss()
            }
            if (stepTwoDialog?.isShowing == true) {
                stepTwoDialog?.dismiss()
            }
        } catch (ignore: Throwable) {
        }
    }

    /**
     * A request to jump straight to step two is refused when the permission is denied. Other
     * scenes are then always shown, while scene 1 must pass all three limits below.
     */
    private fun shouldShow(showSecondStepAtOnce: Boolean): Boolean {
        if (showSecondStepAtOnce && NotificationUtils.isPermissionDenied()) {
            return false
        }

        // 只有场景1有以下限制
        if (scene != 1) {
            return true
        }

        // 展示次数已达上限
        if (GuideShowStats.getShownCount() >= GuideShowStats.getMaxShowCount()) {
            return false
        }
        // 距上次展示的天数必须达到配置的天数
        val lastShownTime = GuideTimestamps.getLastShownTime()
        val notShowInPeriodDays = GuideShowStats.getShowIntervalDays()
        // Example: with an interval of 3 days and the last show 2 days ago, 2 < 3 and the guide is
        // suppressed.
        if (DateUtils2.daysBetween(
                lastShownTime,
                System.currentTimeMillis()
            ) < notShowInPeriodDays
        ) {
            return false
        }
        // 距上次点击的天数必须达到配置的天数
        val lastConfirmClickedTime = GuideShowStats.getLastClickTime()
        val notShowAfterConfirmClickedInPeriodDays = GuideShowStats.getClickIntervalDays()
        // Example: with a click interval of 7 days, a last click 10 days ago returns true, while 5
        // days ago falls through to false.
        if (DateUtils2.daysBetween(
                lastConfirmClickedTime,
                System.currentTimeMillis()
            ) >= notShowAfterConfirmClickedInPeriodDays
        ) {
            return true
        }
        return false
    }

    /**
     * Judges the outcome each time it is called, normally when the host resumes after the user
     * returns from the settings screen.
     */
    fun onResume() {
        if (handled) {
            return
        }

        // Fully enabled: everything closes. The toast and success event fire only when a confirm
        // button led here, so enabling through some other route closes the dialogs silently.
        if (NotificationUtils.isNotificationEnabled() && NotificationUtils.isExtraPermissionEnabled()) {
            dismissAll()
            if (confirmClicked || stepTwoConfirmClicked) {
                ToastUtils.show(getOpenToastRes())
                getOpenSuccessEvent()?.let {
                    if (!it.isNullOrBlank()) Analytics.onEvent(it)
                }
            }
            return
        }

        // Example: notifications were off at init, the user confirmed step one, and now
        // notifications are on but the extra permission is still off, so the second dialog is
        // shown.
        if (confirmClicked && !wasEnabledAtInit && NotificationUtils.isNotificationEnabled() && !NotificationUtils.isExtraPermissionEnabled()) {
            // 通知已开启但仍未完全开启时，展示第二步引导
            showSecondDialog()
        }
        // Returning from the step-two settings without full success still ends the flow, so no
        // further guide appears.
        if (stepTwoConfirmClicked) {
            handled = true
        }

        // Reset so that a later resume without a new confirm click neither shows the toast nor
        // retriggers step two.
        confirmClicked = false
        stepTwoConfirmClicked = false
    }

    private fun getOpenToastRes(): Int {
        return when (scene) {
            2 -> R.string.noti_perm_guide_subscribe_fortune_success
            else -> R.string.noti_perm_guide_opened_toast
        }
    }

    private fun getOpenSuccessEvent(): String? {
        return when (scene) {
            2 -> "notipermguide_fortune_open_success"
            3 -> "notipermguide_setting_open_success"
            // Scenes 4 and 5 report the same success event.
            4, 5 -> "notipermguide_reminderadd_open_success"
            else -> "notipermguide_main_open_success"
        }
    }

    // 根据GIF尺寸调整边框大小
    internal class GuideGifSizeListener(private val view: View) : RequestListener<GifDrawable> {
        /**
         * Returning false leaves failure handling to Glide's normal path on the target.
         */
        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<GifDrawable?>?,
            isFirstResource: Boolean
        ): Boolean {
            return false
        }

        override fun onResourceReady(
            resource: GifDrawable?,
            model: Any?,
            target: Target<GifDrawable?>?,
            dataSource: DataSource?,
            isFirstResource: Boolean
        ): Boolean {
            // Sizes the border to the gif's intrinsic size plus 2dp. Example: a 300x200 px gif at
            // density 3 adds 6 px, giving 306x206. Missing params are first created, then
            // overwritten.
            resource?.let { gifDrawable ->
                val layoutParam = view.layoutParams ?: ViewGroup.LayoutParams(
                    gifDrawable.getIntrinsicWidth(),
                    gifDrawable.getIntrinsicHeight()
                )
                layoutParam.width = gifDrawable.getIntrinsicWidth() + DensityUtils.dp2px(2f)
                layoutParam.height = gifDrawable.getIntrinsicHeight() + DensityUtils.dp2px(2f)
                view.layoutParams = layoutParam
            }
            // False lets Glide still deliver the drawable to the ImageView.
            return false
        }
    }

    // 根据GIF尺寸调整边框大小
    internal class SecondGuideGifSizeListener(private val view: View) :
        RequestListener<GifDrawable> {
        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<GifDrawable?>?,
            isFirstResource: Boolean
        ): Boolean {
            return false
        }

        /**
         * Same border sizing as GuideGifSizeListener, applied to the second-step gif.
         */
        override fun onResourceReady(
            resource: GifDrawable?,
            model: Any?,
            target: Target<GifDrawable?>?,
            dataSource: DataSource?,
            isFirstResource: Boolean
        ): Boolean {
            resource?.let { gifDrawable ->
                val layoutParam = view.layoutParams ?: ViewGroup.LayoutParams(
                    gifDrawable.intrinsicWidth,
                    gifDrawable.intrinsicHeight
                )
                layoutParam.width = gifDrawable.getIntrinsicWidth() + DensityUtils.dp2px(2f)
                layoutParam.height = gifDrawable.getIntrinsicHeight() + DensityUtils.dp2px(2f)
                view.layoutParams = layoutParam
            }
            return false
        }
    }

    /**
     * Sets its content view in onCreate, widens the window to the screen width minus 30dp per
     * side, and blocks back and outside-touch cancelling so the user must pick a button.
     */
    class PermGuideDialog(
        private val contentView: View,
        private val hostContext: Context, context: Context,
        themeResId: Int
    ) : Dialog(context, themeResId) {

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(contentView)
            val dialogWindow = window
            if (dialogWindow != null) {
                val attributes = dialogWindow.attributes
                // Example: a 1080 px screen at density 3 gives 1080 - 2 * 90 = 900 px.
                attributes.width = DensityUtils.getScreenWidth() - 2 * DensityUtils.dp2px(30f)
                dialogWindow.attributes = attributes
            }
            setCanceledOnTouchOutside(false)
            setCancelable(false)
        }
    }

    /**
     * Lets a caller mark confirm as clicked, so the next onResume treats the return as coming from
     * settings: it may show the toast or offer step two.
     */
    fun setConfirmClicked(confirmClicked: Boolean) {
        this.confirmClicked = confirmClicked
    }
}
