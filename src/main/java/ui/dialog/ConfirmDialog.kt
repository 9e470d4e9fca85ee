/*
 * Shows a confirmation dialog with cancel and confirm buttons, or just a confirm button when
 * singleButton is set. Its texts and flags live in ConfirmDialog's fields. The nested
 * ConfirmDialogWindow copies them into the views in onCreate, which runs when the dialog is first
 * shown, so settings must be in place before showDialog. Taps on either button go through
 * ClickListenerWrapper into onClick, which dismisses the dialog and then calls the matching
 * listener.
 */
package ui.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import app.util.ActivityUtils
import app.util.toSpannedHtml
import com.sdk.adsdk.R
import click.ClickCallback
import click.ClickListenerWrapper

@SuppressLint("InflateParams")
class ConfirmDialog(private val context: Context) : ClickCallback {
    private var confirmListener: ConfirmListener? = null
    private var title = "温馨提示"
    private var message = "下载将耗费流量，是否继续？"
    private var singleButton = false
    private var confirmText = "确定"
    private var cancelText = "取消"
    private var cancelable = false
    private var cancelListener: ConfirmListener? = null
    private var dismissListener: ConfirmListener? = null
    /**
     * The layout is inflated once at construction; its child views are looked up eagerly and
     * handed to the window.
     */
    private val contentView: View = LayoutInflater.from(context).inflate(R.layout.e, null)
    private val titleView = contentView.findViewById<TextView>(R.id.Y)
    private val messageView = contentView.findViewById<TextView>(R.id.N)
    private val cancelView = contentView.findViewById<TextView>(R.id.L)
    private val divider = contentView.findViewById<View>(R.id.a)
    private val confirmView = contentView.findViewById<TextView>(R.id.M)
    /**
     * The dialog is built eagerly, but its views are filled only in onCreate, so field changes
     * after the first show are not applied.
     */
    private val dialog: Dialog = ConfirmDialogWindow(context, contentView, this, titleView, messageView, cancelView, divider, confirmView, R.style.a)

    /**
     * Returns this so calls can be chained.
     */
    fun setConfirmListener(listener: ConfirmListener): ConfirmDialog {
        confirmListener = listener
        return this
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.L -> {
                dismissDialog()
                cancelListener?.onAction(this)
            }
            R.id.M -> {
                dismissDialog()
                confirmListener?.onAction(this)
            }
        }
    }

    /**
     * Shows only when the context is an Activity that ActivityUtils reports alive. A call while
     * already showing is ignored, and any throwable is swallowed.
     */
    fun showDialog() {
        try {
            if (ActivityUtils.isAlive(context as? Activity)) {
                if (!dialog.isShowing) {
                    dialog.show()
                }
            }
        } catch (_: Throwable) {
        }
    }

    /**
     * Does nothing when the dialog is not showing; throwables are swallowed.
     */
    fun dismissDialog() {
        try {
            if (dialog.isShowing) {
                dialog.dismiss()
            }
        } catch (_: Throwable) {
        }
    }

    /**
     * As a nested class it can read the owner's private fields, which it does when the dialog is
     * created.
     */
    class ConfirmDialogWindow(context: Context,
                              private val contentView: View,
                              private val confirmDialog: ConfirmDialog,
                              private val titleView: TextView,
                              private val messageView: TextView,
                              private val cancelView: TextView,
                              private val divider: View,
                              private val confirmView: TextView,
                              theme: Int) : Dialog(context, theme) {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(contentView)
            setCanceledOnTouchOutside(confirmDialog.cancelable)
            // cancelable defaults to false, so the back key and outside touches do not close the
            // dialog.
            setCancelable(confirmDialog.cancelable)

            titleView.text = confirmDialog.title
            messageView.text = confirmDialog.message.toSpannedHtml()
            // In single-button mode the cancel button and the divider are hidden and the confirm
            // button gets a different background.
            cancelView.visibility = if (confirmDialog.singleButton) View.GONE else View.VISIBLE
            cancelView.text = confirmDialog.cancelText
            divider.visibility = if (confirmDialog.singleButton) View.GONE else View.VISIBLE
            confirmView.text = confirmDialog.confirmText
            confirmView.setBackgroundResource(if (confirmDialog.singleButton) R.drawable.b else R.drawable.a)

            cancelView.setOnClickListener(ClickListenerWrapper(confirmDialog))
            confirmView.setOnClickListener(ClickListenerWrapper(confirmDialog))

            // Attached only when a dismiss listener is set before the first show.
            if (confirmDialog.dismissListener != null) {
                setOnDismissListener { confirmDialog.dismissListener?.onAction(confirmDialog) }
            }
        }
    }

    interface ConfirmListener {
        fun onAction(dialog: ConfirmDialog)
    }
}
