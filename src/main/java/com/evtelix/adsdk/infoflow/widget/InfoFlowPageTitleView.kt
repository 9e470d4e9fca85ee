/*
 * Defines a single-line tab title whose look follows its selected state. The init block fixes the
 * layout params, the vertical padding, centering and a minimum width. Each onDraw pass then
 * applies bold 20sp text in the main color when the tab is selected, or normal 17sp dark gray text
 * otherwise.
 */
package com.evtelix.adsdk.infoflow.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import c.b.a.R
import common.base.app.AppContext
import app.util2.DensityUtils

/**
 * Page title tab: bold and in the main color when selected.
 */
class InfoFlowPageTitleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AppCompatTextView(context, attrs, defStyleAttr) {

    init {
        // These wrap-content params size the tab to its text, and minWidth below keeps short
        // titles at least 60dp wide.
        layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        setPadding(0, DensityUtils.dpToPx(4f), 0, DensityUtils.dpToPx(4f))
        gravity = Gravity.CENTER
        maxLines = 1
        minWidth = DensityUtils.dpToPx(60f)
    }

    /**
     * The style is reapplied after every draw, so a change to isSelected shows once the view
     * redraws. Any exception thrown while styling is swallowed, and the previous style stays in
     * place.
     */
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        try {
            if (isSelected) {
                setTypeface(Typeface.DEFAULT, Typeface.BOLD)
                textSize = 20f
                setTextColor(ContextCompat.getColor(AppContext.context, R.color.adsdk_main_color))
            } else {
                setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL)
                setTextColor(Color.parseColor("#333333"))
                textSize = 17f
            }
        } catch (t: Throwable) {
        }
    }
}
