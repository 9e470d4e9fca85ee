/*
 * Builds a one-button popup with an optional title, image and body text, plus a close icon. The
 * constructor inflates the layout and hands the views to a nested Dialog subclass, while the
 * fluent setters only store values on the outer object. The inner dialog reads those values in
 * onCreate, which Android runs once when the dialog is first shown, so setters must be called
 * before the first show to take effect. Clicks on the confirm text and the close icon route back
 * to the outer object's onClick, which dismisses the dialog and then notifies the matching
 * listener.
 */
package dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.util.ActivityUtils
import com.evtelix.calendar.R
import click.ClickCallback
import click.ClickListenerWrapper
import strings.StringUtils

class SingleButtonDialog(val context: Context) : ClickCallback {
    /**
     * Created once in init and reused for every show and dismiss.
     */
    private val dialog:Dialog

    private var isCancelable = false
    private var confirmText: CharSequence? = null
    private var icon: Drawable? = null
    private var content: CharSequence? = null
    private var title: CharSequence? = null
    private var background: Drawable? = null
    private var closeListener: ButtonListener? = null
    private var confirmListener: ButtonListener? = null
    private var dismissListener: ButtonListener? = null
    /**
     * Applied to the body text only, and only when the body is shown.
     */
    private var gravity: Int = Gravity.START

    init {
        val contentView = LayoutInflater.from(context).inflate(R.layout.dialog_single_button, null)
        val titleView = contentView.findViewById(R.id.tv_title) as TextView
        val imageView = contentView.findViewById(R.id.iv_content) as ImageView
        val contentTv = contentView.findViewById(R.id.tv_content) as TextView
        val confirmTv = contentView.findViewById(R.id.tv_confirm) as TextView
        val closeBtn = contentView.findViewById(R.id.iv_close) as ImageView

        dialog = ButtonDialog(context, contentView, this,
            titleView, imageView, contentTv, confirmTv, closeBtn
        )
    }

    fun dismiss() {
        // Exceptions from dismissing are swallowed, so a call on an already torn-down window does
        // not crash the caller.
        try {
            if (dialog.isShowing()) {
                dialog.dismiss()
            }
        } catch (e: Exception) {
        }

    }

    fun setBackground(background: Drawable?): SingleButtonDialog {
        if (null != background) {
            this.background = background
        }
        return this
    }

    fun setConfirmText(text: CharSequence?): SingleButtonDialog {
        // Null or empty text is ignored and any earlier value is kept; setContent and setTitle
        // follow the same rule.
        if (text != null && !text.isEmpty()) {
            confirmText = text
        }
        return this
    }

    fun setContent(text: CharSequence?): SingleButtonDialog {
        if (text != null && !text.isEmpty()) {
            content = text
        }
        return this
    }

    fun setOnCloseListener(listener: ButtonListener?): SingleButtonDialog {
        closeListener = listener
        return this
    }

    fun setOnConfirmListener(listener: ButtonListener?): SingleButtonDialog {
        confirmListener = listener
        return this
    }

    fun setTitle(text: CharSequence?): SingleButtonDialog {
        if (text != null && !text.isEmpty()) {
            title = text
        }
        return this
    }

    /**
     * The dialog is dismissed before the listener runs, so a listener that wants the dialog back
     * must call show again.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_close -> {
                dismiss()
                closeListener?.onClick(this)
            }
            R.id.tv_confirm -> {
                dismiss()
                if (null != confirmListener) {
                    confirmListener?.onClick(this)
                }
            }
        }
    }

    fun show() {
        try {
            // The context is passed as an Activity, or as null when it is not one, and show is
            // skipped while the dialog is already up.
            if (ActivityUtils.isActivityAlive(context as? Activity) && !dialog.isShowing()) {
                dialog.show()
            }
        } catch (e: Exception) {
        }

    }

    interface ButtonListener {
        fun onClick(singleButtonDialog: SingleButtonDialog)
    }

    /**
     * Keeps the outer object so it can read that object's settings at creation time and receive
     * its button clicks.
     */
    class ButtonDialog(
        context: Context,
        private val contentView: View,
        private val singleButtonDialog: SingleButtonDialog,
        private val titleTv: TextView,
        private val imageView: ImageView,
        private val contentTv: TextView,
        private val confirmTv: TextView,
        private val closeBtn: ImageView
    ) : Dialog(context, R.style.ThemeForDialog) {

        override protected fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(contentView)
            // One flag governs both touch-outside and back-key cancellation.
            setCanceledOnTouchOutside(singleButtonDialog.isCancelable)
            setCancelable(singleButtonDialog.isCancelable)

            val title = singleButtonDialog.title
            // A blank title hides the view instead of leaving an empty gap; the image and the body
            // follow the same show-or-hide rule.
            if (title == null || StringUtils.isBlank(title)) {
                titleTv.setVisibility(View.GONE)
            } else {
                titleTv.setText(title)
                titleTv.setVisibility(View.VISIBLE)
            }
            if (singleButtonDialog.icon == null) {
                imageView.setVisibility(View.GONE)
            } else {
                imageView.setImageDrawable(singleButtonDialog.icon)
                imageView.setVisibility(View.VISIBLE)
            }
            val content = singleButtonDialog.content
            if (content == null || StringUtils.isBlank(content)) {
                contentTv.setVisibility(View.GONE)
            } else {
                contentTv.setText(content)
                contentTv.setGravity(singleButtonDialog.gravity)
                contentTv.setVisibility(View.VISIBLE)
            }
            val confirmText = singleButtonDialog.confirmText
            // Without usable text, the confirm view keeps whatever text the layout defines.
            if (confirmText != null && !StringUtils.isBlank(confirmText)) {
                confirmTv.setText(confirmText)
            }
            if (singleButtonDialog.background != null)
                confirmTv.setBackground(singleButtonDialog.background)
            confirmTv.setOnClickListener(ClickListenerWrapper(singleButtonDialog))
            closeBtn.setOnClickListener(ClickListenerWrapper(singleButtonDialog))
            // The dismiss hook is attached only if a listener was set before creation. It then
            // fires on every dismissal, including the button clicks that call dismiss first.
            if (null != singleButtonDialog.dismissListener) {
                setOnDismissListener { dialog ->
                    singleButtonDialog.dismissListener?.onClick(
                        singleButtonDialog
                    )
                }
            }
        }
    }
}
