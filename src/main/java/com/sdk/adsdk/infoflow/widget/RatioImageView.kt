/*
 * Measures the image with its height tied to its width: height equals the measured width divided
 * by ratio, set as an exact spec. Ratio comes from the XML ratio attribute and defaults to -1 when
 * the attribute is absent. A ratio of zero or below means normal measuring.
 */
package com.sdk.adsdk.infoflow.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.sdk.adsdk.R

/**
 * 定制的ImageView, 传入ratio, 本ImageView会将w/ratio作为高度
 */
class RatioImageView : AppCompatImageView {
    /**
     * Changing ratio in code only takes effect on the next measure pass, because this setter does
     * not request a layout.
     */
    var ratio = 0f;

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr){
        val ta = context.obtainStyledAttributes(attrs, R.styleable.AdSdkRatioImageView)
        ratio = ta.getFloat(R.styleable.AdSdkRatioImageView_ratio, -1f)
        ta.recycle()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (ratio > 0){
            val width = MeasureSpec.getSize(widthMeasureSpec)
            // Rounds to the nearest pixel. Width 300 with ratio 1.5 gives 200.0, then 200. Width
            // 100 with ratio 3 gives 33.33, plus 0.5 is 33.83, which truncates to 33.
            val height = width / ratio
            val f = (height+0.5f).toInt()
            val hMeasureSpec = MeasureSpec.makeMeasureSpec(f, MeasureSpec.EXACTLY)
            super.onMeasure(widthMeasureSpec, hMeasureSpec)
        }else{
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }
}
