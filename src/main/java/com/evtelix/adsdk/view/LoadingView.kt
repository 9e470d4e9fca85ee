/*
 * Wraps an inflated loading layout whose image shows an animated asset GIF while the view is
 * visible.
 */
package com.evtelix.adsdk.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import c.b.a.R
import c.b.g.ImageLoader

class LoadingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    private val loadingImage : ImageView

    init {
        View.inflate(context, R.layout.adsdk_view_loading, this)
        loadingImage = findViewById<View>(R.id.adsdk_iv_loading) as ImageView
    }

    /**
     * This overload takes a Boolean and is separate from View.setVisibility(Int). Showing starts
     * loading the asset GIF through ImageLoader, and hiding clears the drawable so the image is
     * dropped while the view is gone.
     */
    fun setVisibility(show: Boolean) {
        if (show) {
            ImageLoader.load(context, "file:///android_asset/adsdk_web_loading.gif", loadingImage,null)
        } else {
            loadingImage.setImageDrawable(null)
        }
        visibility = if (show) View.VISIBLE else View.GONE
    }
}
