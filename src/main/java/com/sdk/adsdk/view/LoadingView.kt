/*
 * Shows a full-page loading overlay that plays an asset GIF while visible and drops the image when
 * hidden. It can show an optional message line. It consumes every touch that reaches it, so views
 * underneath don't react while it covers them. The Boolean setVisibility is an overload alongside
 * View's Int version; it does not override it.
 */
package com.sdk.adsdk.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.util2.ImageLoader
import com.sdk.adsdk.R
import strings.StringUtils

class LoadingView : FrameLayout {
    private val gifView: ImageView
    private val messageView: TextView

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        this.setBackgroundResource(R.color.adsdk_bg_page)
        inflate(context, R.layout.adsdk_view_loading, this)
        gifView = findViewById(R.id.adsdk_iv_loading)
        messageView = findViewById(R.id.adsdk_tv_loading)
    }

    /**
     * 显示加载中... 是否显示消息
     */
    fun showMessage(show: Boolean, msg: String?) {
        // A null or empty msg hides the message line. The text is updated even when show is false,
        // so it is already in place the next time the overlay appears.
        if (msg == null || StringUtils.isEmpty(msg)) {
            messageView.visibility = View.GONE
        } else {
            messageView.text = msg
            messageView.visibility = View.VISIBLE
        }
        this.setVisibility(show)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        // Consume all touch events
        return true
    }

    /**
     * 设置加载视图的显示
     * @param state
     */
    fun setVisibility(state: Boolean) {
        // 0 and 8 are the values of View.VISIBLE and View.GONE. Showing reloads the GIF on every
        // call, even if the overlay is already visible. Hiding clears the drawable so the GIF is
        // not kept while the overlay is gone.
        var v = 0
        if (state) {
            ImageLoader.loadGif(context, "file:///android_asset/adsdk_page_loading.gif", gifView, null)
        } else {
            gifView.setImageDrawable(null)
            v = 8
        }
        visibility = v
    }
}
