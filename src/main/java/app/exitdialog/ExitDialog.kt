/*
 * Shows a non-cancellable dialog with a feed ad and two buttons, inflated from the dialog_exit
 * layout when the wrapper is constructed. ExitDialog owns the Dialog and guards show() and
 * dismiss(). ExitDialogView loads the ad and wires the buttons when Android creates it, and both
 * buttons call back into the owner to dismiss; cancel also moves the activity's task to the back.
 */
package app.exitdialog

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import app.prefs.CommonConfigPrefs
import app.thread.ThreadUtils
import app.util.ActivityUtils
import com.evtelix.huangli.ad.AdFeedView
import com.evtelix.calendar.R
import click.ClickListenerWrapper

@SuppressLint("InflateParams")
internal class ExitDialog(activity: Activity?) {

    private var activity: Activity? = null
    private var dialog: Dialog? = null

    init {
        // With a null activity no dialog is built, so show() and dismiss() then do nothing.
        if (activity != null) {
            this.activity = activity

            val view = LayoutInflater.from(activity).inflate(R.layout.dialog_exit, null)
            val adFeedView = view.findViewById<AdFeedView>(R.id.ad_feed_view)
            val cancelView = view.findViewById<TextView>(R.id.tv_cancel)
            val confirmView = view.findViewById<TextView>(R.id.tv_confirm)
            dialog = ExitDialogView(activity, view, adFeedView, cancelView, confirmView, this)
        }
    }

    /**
     * Dismiss.
     */
    fun dismiss() {
        try {
            dialog?.takeIf { it.isShowing }?.dismiss()
        } catch (e: Throwable) {
        }
    }

    /**
     * Show.
     */
    fun show() {
        try {
            // Shows only when the dialog is not already showing and the activity passes
            // isActivityValid; any failure from show() is swallowed.
            dialog?.takeIf { !it.isShowing && ActivityUtils.isActivityValid(activity) }?.show()
        } catch (e: Throwable) {
        }
    }

    private class ExitDialogView(
        activity: Activity,
        private val contentView: View,
        private val adFeedView: AdFeedView,
        private val cancelView: TextView,
        private val confirmView: TextView,
        private val owner: ExitDialog
    ) : Dialog(activity, R.style.ThemeForDialog) {

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)

            setContentView(contentView)
            // Neither outside touches nor the back key close the dialog, so the two buttons are
            // the only way out.
            setCanceledOnTouchOutside(false)
            setCancelable(false)

            val width = 300F
            adFeedView.loadAd(
                AdFeedView.AdFeedConfig(
                    1312,
                    "YOUR_PRIMARY_AD_ID",
                    "YOUR_SECONDARY_AD_ID",
                    null,
                    width
                ), null, null
            )

            cancelView.setOnClickListener(ClickListenerWrapper { v -> onCancelClick(owner, v) })
            confirmView.setOnClickListener(ClickListenerWrapper { v -> onConfirmClick(owner, v) })

            // onCreate runs once per Dialog instance, on its first show, so the record grows once
            // per ExitDialog shown rather than once per show() call.
            CommonConfigPrefs.increaseExitDialogShowRecord()
        }

        private fun onCancelClick(exitDialog: ExitDialog, view: View) {
            exitDialog.dismiss()

            // The move to the back is posted 200 ms later, so it runs after dismiss() has returned
            // rather than inside the click handler.
            ThreadUtils.runDelayed({
                sendToBack(exitDialog)
            }, 200L)
        }

        private fun sendToBack(exitDialog: ExitDialog) {
            exitDialog.activity?.moveTaskToBack(true)
        }

        private fun onConfirmClick(exitDialog: ExitDialog, view: View) {
            exitDialog.dismiss()
        }

    }

}
