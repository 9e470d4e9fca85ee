/*
 * Draws a horizontal progress bar by stretching a single image child to a fraction of this
 * layout's own width. setProgress stores a clamped percentage. The child's width is recomputed
 * from that percentage whenever onLayout runs, and also whenever the percentage changes once a
 * width is known. A value set before the first layout pass is therefore applied as soon as layout
 * happens.
 */
package com.evtelix.adsdk.view.web

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import core.base.res.drawable

class WebProgressBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {
    /**
     * Percentage held in the range 0 to 100, because setProgress clamps it.
     */
    private var progress = 0f
    /**
     * Last laid-out width in pixels; it stays 0 until the first onLayout.
     */
    private var width = 0
    private var imageView: ImageView? = null

    companion object {
    }

    init {
        initView()
    }

    private fun initView() {
        val image = ImageView(context)
        image.scaleType = ImageView.ScaleType.FIT_XY
        addView(image, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        image.setImageResource(drawable.adsdk_web_bg_progress)
        imageView = image
    }

    private fun updateBarWidth() {
        val image = imageView
        image?.run {
            val layoutParams = this.layoutParams
            // For example, progress 50 with a width of 800 gives a 400 px image, and progress 100
            // fills the whole width.
            layoutParams?.width = (this@WebProgressBar.progress / 100 * this@WebProgressBar.width).toInt()
            setLayoutParams(layoutParams)
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        width = getWidth()
        updateBarWidth()
    }

    fun setProgress(progress: Float) {
        // Out-of-range input is clamped: -5 becomes 0 and 150 becomes 100.
        this.progress = progress.coerceAtLeast(0f).coerceAtMost(100f)
        if (width > 0) {
            updateBarWidth()
        }
    }
}
