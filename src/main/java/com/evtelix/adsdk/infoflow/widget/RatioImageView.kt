/*
 * Ties an image view's height to its width through an aspectRatio attribute, read once at
 * inflation. onMeasure swaps in an exact height spec when the ratio is positive.
 */
package com.evtelix.adsdk.infoflow.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import c.b.a.R

/**
 * Image view whose height is derived from its width and the width/height aspect ratio.
 */
class RatioImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AppCompatImageView(context, attrs, defStyleAttr) {
    private var aspectRatio: Float

    init {
        val array = context.obtainStyledAttributes(attrs, R.styleable.AdSdkRatioImageView)
        // The value defaults to -1 when the attribute is absent, which turns ratio sizing off.
        aspectRatio = array.getFloat(R.styleable.AdSdkRatioImageView_aspectRatio, -1f)
        array.recycle()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The height is width / ratio, rounded to the nearest pixel. For example, width 300 with
        // ratio 1.5 gives 300/1.5+0.5 = 200.5, so the height is exactly 200. Otherwise the
        // parent's height spec is kept.
        super.onMeasure(widthMeasureSpec, if (aspectRatio > 0)
            MeasureSpec.makeMeasureSpec((MeasureSpec.getSize(widthMeasureSpec) / aspectRatio + .5f).toInt(), MeasureSpec.EXACTLY)
        else heightMeasureSpec)
    }
}
