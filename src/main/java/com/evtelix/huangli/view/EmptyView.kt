/*
 * Shows a centred placeholder: an icon sits above a grey, monospace, 14sp message, built in code
 * with no layout file. The colour and drawable are resolved from AppContext, while the default
 * message uses the view's own context. setText replaces only the message.
 */
package com.evtelix.huangli.view

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import common.base.app.AppContext
import com.evtelix.calendar.R
import app.util2.DensityUtils

class EmptyView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, attrs, defStyle) {

    private var label: TextView

    init {
        val layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT)
        // The label is centred inside the frame, and the 30dp bottom padding on the frame lifts it
        // slightly above the true centre.
        layoutParams.gravity = Gravity.CENTER
        label = TextView(context)
        label.layoutParams = layoutParams
        label.setTextColor(ContextCompat.getColor(AppContext.get(), R.color.text_gray3))
        label.setTextSize(14.0f)
        label.typeface = Typeface.MONOSPACE
        // Passing the drawable only in the top slot puts the icon above the text, separated by the
        // 15dp padding set next.
        label.setCompoundDrawablesWithIntrinsicBounds(null,
                ContextCompat.getDrawable(AppContext.get(), R.drawable.calendar_icon_empty),
                null, null)
        label.compoundDrawablePadding = DensityUtils.dp(15f)
        label.text = context.getString(R.string.dream_empty_data_about_word)
        setPadding(0, 0, 0, DensityUtils.dp(30f))
        addView(label)
    }

    fun setText(text: String?) {
        label.text = text
    }

}
