/*
 * Shows an inflated error panel with a hint text and a retry view. The icon and message switch
 * between a network-unavailable case and a request-failed case. showError is the entry point: it
 * fills in the content through applyError only when showing, then toggles the whole view between
 * visible and gone.
 */
package com.evtelix.adsdk.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import c.b.a.R
import click.ClickCallback
import click.ClickListenerWrapper

/**
 * 错误视图
 */
class ErrorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    private val hintView : TextView
    private val retryView: View

    companion object {}

    init {
        View.inflate(context, R.layout.adsdk_view_error, this)
        hintView = findViewById(R.id.adsdk_tv_hint)
        retryView = findViewById(R.id.adsdk_tv_retry)
    }

    /**
     * 错误
     */
    private fun applyError(type: Int, callback: ClickCallback?) {
        // type 1: network unavailable, otherwise request failed
        hintView.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(context, if (type == 1) R.drawable.adsdk_net_error else R.drawable.adsdk_req_error), null, null)
        // Any type other than 1, including 0 or negative values, gets the request-failed icon and
        // text.
        hintView.text = if (type == 1) "网络异常，请检查您的手机网络" else "网络请求失败，请重试"
        if (callback != null) {
            retryView.setVisibility(View.VISIBLE)
            // The listener is attached to the whole panel, not only the retry view, so a tap
            // anywhere runs the callback through ClickListenerWrapper.
            setOnClickListener(ClickListenerWrapper(callback))
        } else {
            retryView.setVisibility(View.GONE)
        }
    }

    /**
     * 显示错误
     * @param show     是否显示
     * @param type     错误类型
     * @param callback 回调
     */
    fun showError(show: Boolean, type: Int, callback: ClickCallback?) {
        if (show) applyError(type, callback)
        // Hiding leaves the last hint, icon and listener in place. They are overwritten the next
        // time showError is called with show true.
        visibility = if (show) View.VISIBLE else View.GONE
    }
}
