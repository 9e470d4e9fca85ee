/*
 * Keeps a single-line, centered tab title and restyles it from its selected state on each draw:
 * bold at 20 in the selected color when selected, normal at 17 in the normal color otherwise.
 * Because super.onDraw runs first, a style change shows on the next draw, which the setters
 * themselves request.
 */
package com.sdk.adsdk.infoflow.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import app.util2.DensityUtils
import com.sdk.adsdk.R
import appbase.AppContextHolder

/**
 * 信息流页面标题视图控件
 */
class InfoFlowPageTitleView: AppCompatTextView {

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr){
        layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        setPadding(0,DensityUtils.dp(4f),0,DensityUtils.dp(4f))
        gravity = Gravity.CENTER
        maxLines = 1
        // A 60dp minimum width keeps short titles wide enough to tap. The 4dp vertical padding
        // above adds space only above and below the text.
        minWidth = DensityUtils.dp(60f)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        try {
            // The text size setters use sp units. Any failure, such as a missing color resource,
            // is swallowed, and the title keeps its previous style.
            if (isSelected){
                setTypeface(Typeface.DEFAULT, Typeface.BOLD)
                textSize = 20f
                setTextColor(ContextCompat.getColor(AppContextHolder.getContext(), R.color.adsdk_title_selected))
            }else{
                setTypeface(Typeface.DEFAULT, Typeface.NORMAL)
                setTextColor(ContextCompat.getColor(AppContextHolder.getContext(), R.color.adsdk_title_normal))
                textSize = 17f
            }
        }catch (e: Throwable) {

        }
    }
}
