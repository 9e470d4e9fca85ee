/*
 * Shows a full-page error panel from the adsdk_view_error layout. showError picks the top icon and
 * hint text from the error code and shows the retry button only when a callback is given.
 * showErrorIf wraps showError and also sets the panel's own visibility, so callers can switch the
 * panel on and off with one call.
 */
package com.sdk.adsdk.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.sdk.adsdk.R
import click.ClickCallback
import click.ClickListenerWrapper

class ErrorView : FrameLayout {
    /**
     * These are plain vals, not const, so Kotlin callers reach them through the companion, as in
     * ErrorView.ERROR_NONET.
     */
    companion object{
        /**
         * 网络异常
         */
        val ERROR_NONET = 1
        /**
         * 网络请求失败
         */
        val ERROR_REQUEST = 2
    }
    private val hintView: TextView
    private val retryView: View

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        setBackgroundResource(R.color.adsdk_bg_page)
        // Inflating with this as the root attaches the layout's children to this frame. That is
        // why the findViewById calls below can find the hint and retry views.
        inflate(context, R.layout.adsdk_view_error, this)
        hintView = findViewById(R.id.adsdk_tv_hint)
        retryView = findViewById(R.id.adsdk_tv_retry)
    }

    /**
     * 显示提示信息
     *
     * @param errorCode 错误类型 ERROR_NONET或ERROR_REQUEST
     * @param callback 重试按钮点击回调
     */
    fun showError(errorCode: Int, callback: ClickCallback?) {
        // Only ERROR_NONET gets the network icon and text. Any other code, unknown ones included,
        // gets the request-failure icon and text.
        val iconRes = if (errorCode == ERROR_NONET) R.drawable.adsdk_ic_error_network else R.drawable.adsdk_ic_error_request
        val icon = ContextCompat.getDrawable(context, iconRes);
        // 显示不同的顶部图标
        hintView.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null)
        val hintRes = if (errorCode == ERROR_NONET) "网络异常，请检查您的手机网络" else "网络请求失败，请重试"
        hintView.text = hintRes

        // 点击重试按钮
        if (callback != null) {
            retryView.visibility = View.VISIBLE
            retryView.setOnClickListener(ClickListenerWrapper(callback))
        } else {
            retryView.visibility = View.GONE
        }
    }

    /**
     * 如果showError == true, 显示错误信息, 否则不显示
     * 如果showError == false, 那么errorCode, callback 将被忽略.
     *
     * @param showError 是否显示错误信息
     * @param errorCode 错误类型 ERROR_NONET或ERROR_REQUEST
     * @param callback  重试按钮点击回调
     */
    fun showErrorIf(showError: Boolean, errorCode: Int, callback: ClickCallback?) {
        // Content is updated before the panel becomes visible. Hiding the panel leaves the last
        // icon, text and retry listener in place.
        if (showError) {
            showError(errorCode, callback)
            visibility = View.VISIBLE
        } else {
            visibility = View.GONE
        }
    }
}
