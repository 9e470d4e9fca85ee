/*
 * Holds the dialog's texts, icon and listeners in fields until show() inflates dialog_builder and
 * applies them. Only the positive button dismisses directly. The negative button cancels the
 * dialog, which runs the cancel listener, so it, back and an outside tap share one path to
 * negativeListener. Each show() builds a new Dialog and keeps only the latest in the field.
 */
package dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.evtelix.calendar.R

/**
 * A confirm dialog with an optional icon and title, a message and two buttons. The setters only
 * store values; show() builds the dialog from them. Both buttons close the dialog and then call
 * their listener; closing it with back or a tap outside counts as the negative button.
 */
class DialogBuilder(private val context: Context?) {
    private var icon: Drawable? = null
    private var title: CharSequence? = null
    private var message: CharSequence? = null
    /**
     * Applies to the message view only; the title keeps the layout's gravity.
     */
    private var gravity = Gravity.START
    /**
     * 0 or less keeps the layout's text size; show() applies it only when it is above 0.
     */
    private var contentSizeSp = 0
    /**
     * Null or blank keeps the button text from the layout.
     */
    private var positiveText: CharSequence? = null
    private var positiveListener: DialogButtonListener? = null
    private var negativeListener: DialogButtonListener? = null
    /**
     * Null until show(), so dismiss and the negative button do nothing before it.
     */
    private var dialog: Dialog? = null

    /**
     * Receives the builder, not the Dialog.
     */
    fun interface DialogButtonListener {
        fun onClick(dialog: DialogBuilder)
    }

    fun setIcon(icon: Drawable?) = apply { this.icon = icon }

    fun title(text: CharSequence?) = apply { title = text }

    fun setMessage(text: CharSequence?) = apply { message = text }

    fun message(text: CharSequence?) = setMessage(text)

    /** Gravity of the message text. */
    fun setGravity(gravity: Int) = apply { this.gravity = gravity }

    fun setMessageGravity(gravity: Int) = setGravity(gravity)

    /** Message text size in sp. */
    fun contentSize(sp: Int) = apply { contentSizeSp = sp }

    fun setPositiveText(text: CharSequence?) = apply { positiveText = text }

    fun positiveText(text: CharSequence?) = setPositiveText(text)

    fun setPositiveListener(listener: DialogButtonListener?) = apply { positiveListener = listener }

    /**
     * This and the three names below all set the same field, so the last call of any of them wins.
     */
    fun setOnConfirmListener(listener: DialogButtonListener?) = setPositiveListener(listener)

    fun setPositiveButton(listener: DialogButtonListener?) = setPositiveListener(listener)

    fun onPositive(listener: DialogButtonListener?) = setPositiveListener(listener)

    fun onConfirm(listener: DialogButtonListener?) = setPositiveListener(listener)

    fun setNegativeListener(listener: DialogButtonListener?) = apply { negativeListener = listener }

    /** Does nothing without a context or when the activity is finishing. */
    fun show() {
        val context = context ?: return
        // A context that is not an Activity is not checked for finishing and goes on to show.
        if ((context as? Activity)?.isFinishing == true) return
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_builder, null)
        val iconView = view.findViewById<ImageView>(R.id.dialog_builder_icon)
        iconView.setImageDrawable(icon)
        iconView.visibility = if (icon == null) View.GONE else View.VISIBLE
        val titleView = view.findViewById<TextView>(R.id.dialog_builder_title)
        titleView.text = title
        // A null or blank title hides the view, so the layout closes up above the message.
        titleView.visibility = if (title.isNullOrBlank()) View.GONE else View.VISIBLE
        val messageView = view.findViewById<TextView>(R.id.dialog_builder_message)
        messageView.text = message
        messageView.gravity = gravity
        if (contentSizeSp > 0) messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, contentSizeSp.toFloat())
        // Links in a spanned message stay tappable.
        if (message is Spanned) messageView.movementMethod = LinkMovementMethod.getInstance()
        val positiveView = view.findViewById<TextView>(R.id.dialog_builder_positive)
        if (!positiveText.isNullOrBlank()) positiveView.text = positiveText
        // dismiss() does not fire the cancel listener, so a positive tap never also calls
        // negativeListener.
        positiveView.setOnClickListener { dismiss(); positiveListener?.onClick(this) }
        // cancel() rather than dismiss() so the tap runs the cancel listener and reaches
        // negativeListener.
        view.findViewById<View>(R.id.dialog_builder_negative).setOnClickListener { dialog?.cancel() }
        val dialog = Dialog(context, R.style.ThemeForDialog)
        dialog.setContentView(view)
        dialog.setOnCancelListener { negativeListener?.onClick(this) }
        this.dialog = dialog
        dialog.show()
    }

    private fun dismiss() {
        // Skips a dialog that is no longer showing.
        dialog?.takeIf { it.isShowing }?.dismiss()
    }
}
