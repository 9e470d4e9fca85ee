/*
 * Hosts a WebView that loads a URL passed in through intent extras, framed by a themed title bar,
 * progress bar, loading view and error view. parseIntent reads the URL and title, applyUrlStyle
 * themes the title bar from query parameters, and loadInitialContent checks the network and starts
 * the load; onNewIntent repeats these steps in the same instance. The WebView clients then switch
 * between loading, content and error states, and the shared loadFailed flag keeps a failed main
 * page from being replaced by content. needClearHistory makes the first history update after each
 * fresh load discard older entries. WebBridgeManager is registered after setup and is told about
 * show, hide and destroy.
 */
package com.evtelix.huangli.activity

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat


import com.sdk.adsdk.view.ErrorView
import com.sdk.adsdk.view.LoadingView
import com.sdk.adsdk.view.h5.WebProgressBar
import com.evtelix.calendar.R
import com.base.http.security.SecJob
import com.ralrazo.app.base.BaseActivity
import h5.bridge.WebBridgeManager
import app.navigation.LinkRouter

import kotlin.contracts.ExperimentalContracts

import org.json.JSONObject
import click.ClickCallback
import click.ClickListenerWrapper
import app.util2.ToastUtils
import app.util2.NetworkUtil
import app.util.ActivityUtils
import app.navigation.ActivityNavigator

class WebViewActivity : BaseActivity() {

    private var webLayout: View? = null
    private var webView: WebView? = null
    private var progressBar: WebProgressBar? = null
    private var loadingView: LoadingView? = null
    private var errorView: ErrorView? = null

    private var pageUrl: String? = null
    private var pageTitle: String? = null
    /**
     * Set before each initial load and cleared by the first doUpdateVisitedHistory that follows
     * it.
     */
    private var needClearHistory = false
    /**
     * True once the main URL itself fails. While it is set, progress and page-finished callbacks
     * do not reveal the web content. A fresh load or a retry resets it.
     */
    private var loadFailed = false
    /**
     * True when the URL's immersiveTitle query value is 1. The title bar background and text then
     * start transparent, the web layout is not anchored below the bar, and progress bar updates
     * are skipped.
     */
    private var immersiveTitle = false

    private var titleBar: View? = null
    private var backButton: ImageView? = null
    private var closeLayout: View? = null
    private var closeDivider: View? = null
    private var closeIcon: ImageView? = null
    private var titleView: TextView? = null
    /**
     * The system back button steps back through web history first and finishes only when there is
     * nothing left.
     */
    override fun onBackPressed() {
        handleBack(true)

    }
    @ExperimentalContracts
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)
        applyTransparentStatusBar()
        titleBar = findViewById(R.id.activity_title_bar)
        setClipPaddingView(titleBar)
        backButton = findViewById(R.id.iv_back)
        backButton?.setOnClickListener(
            ClickListenerWrapper(object : ClickCallback {
                override fun onClick(v: View) {
                    handleBack(true)
                }
            })
        )
        closeLayout = findViewById(R.id.ll_close)
        closeLayout?.setOnClickListener(
            ClickListenerWrapper(object : ClickCallback {
                override fun onClick(v: View) {
                    // The close control finishes at once, whatever the web history holds.
                    handleBack(false)
                }
            })
        )
        closeDivider = findViewById(R.id.view_close_divider)
        closeIcon = findViewById(R.id.iv_close)
        titleView = findViewById(R.id.tv_title)
        webLayout = findViewById(R.id.web_layout)
        webView = findViewById(R.id.web_view)
        progressBar = findViewById(R.id.progress_bar)
        errorView = findViewById(R.id.view_error)
        loadingView = findViewById(R.id.view_loading)
        // The views must be looked up first, because parseIntent styles them. initWebView must run
        // before loadInitialContent so the clients are attached before loadUrl.
        parseIntent(intent)

        initWebView()
        loadInitialContent()
    }

    @ExperimentalContracts
    override fun onResume() {
        super.onResume()
        webView?.onResume()
        WebBridgeManager.notifyShown()
    }

    @ExperimentalContracts
    override fun onPause() {
        super.onPause()
        webView?.onPause()
        WebBridgeManager.notifyHidden()
    }
    override fun onDestroy() {
        super.onDestroy()
        // The WebView is detached from its parent and stopped before destroy, so no view hierarchy
        // still holds it.
        webView?.let {
            (it.parent as? ViewGroup)?.removeView(it)
            it.visibility = View.GONE
            it.stopLoading()
            it.removeAllViews()
            it.destroy()
        }
        webView = null
        WebBridgeManager.destroy()
    }
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        parseIntent(intent)
        // Reuses the existing WebView. loadInitialContent sets needClearHistory, so the previous
        // page's history is dropped.
        loadInitialContent()
    }
    @SuppressLint("JavascriptInterface")
    @ExperimentalContracts
    private fun initWebView() {
        webView?.apply {
            settings?.apply {
                @Suppress("Deprecation")
                mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
                javaScriptEnabled = true
                builtInZoomControls = false
                displayZoomControls = false
                loadWithOverviewMode = true
                // LOAD_NO_CACHE makes every load fetch from the network.
                cacheMode = WebSettings.LOAD_NO_CACHE
                setAppCacheEnabled(true)
                domStorageEnabled = true
                databaseEnabled = true
                useWideViewPort = true
                setAppCachePath(applicationContext.cacheDir.absolutePath)
                allowFileAccess = false
            }
            isHorizontalScrollBarEnabled = false
            CookieManager.getInstance().setAcceptCookie(true)

            webChromeClient = object : WebChromeClient() {
                override fun onProgressChanged(view: WebView?, newProgress: Int) {
                    super.onProgressChanged(view, newProgress)
                    applyProgress(newProgress.toFloat())
                    // Content is shown as early as 20% progress instead of waiting for
                    // onPageFinished, unless the main page has already failed.
                    if (newProgress >= 20 && !loadFailed) {
                        showWebContent()
                    }
                }

                override fun onReceivedTitle(view: WebView?, title: String?) {
                    super.onReceivedTitle(view, title)
                    // The page title is used only when the intent gave no title, and only if it is
                    // non-blank and at most 10 characters. For example, "Welcome" (7 characters)
                    // is shown, while a 15-character title is ignored.
                    if (titleView != null && (pageTitle.isNullOrBlank()) && !title.isNullOrBlank() && title.length <= 10) {
                        titleView?.text = title
                    }
                }
            }

            webViewClient = object : WebViewClient() {
                @Suppress("Deprecation")
                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                    if (!NetworkUtil.isNetworkAvailable()) {
                        showErrorPage(1)
                        return true
                    }
                    if (LinkRouter.isDeepLink(url)) {
                        return LinkRouter.openExternalUrl(this@WebViewActivity, url)
                    }
                    return LinkRouter.isNotHttpUrl(url)
                }

                @TargetApi(Build.VERSION_CODES.N)
                override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                    // Forwards to the string overload. A null request returns false, so the
                    // WebView loads it normally.
                    return request?.url?.let { shouldOverrideUrlLoading(view, it.toString()) } ?: false
                }

                override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                    // Any certificate error cancels the request.
                    handler?.cancel()
                }
                @RequiresApi(Build.VERSION_CODES.M)
                override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                    // Adapts the newer callback to the legacy overload. A missing error becomes
                    // code 0.
                    val code = error?.errorCode ?: 0
                    val description = error?.description.toString()
                    val failUrl = request?.url.toString()
                    onReceivedError(view, code, description, failUrl)
                }

                override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                    super.onReceivedError(view, errorCode, description, failingUrl)
                    // Only a failure of the exact pageUrl string counts. Failing subresources,
                    // such as an image, leave the page state unchanged.
                    if (failingUrl == pageUrl) {
                        loadFailed = true
                        showErrorPage(2)
                        setProgressBarVisible(false)
                    }
                }

                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    // Each navigation restyles the bar from its own URL, so a page with a
                    // different immersiveTitle or color changes the title bar.
                    applyUrlStyle(url)
                    applyProgress(2f)
                    setProgressBarVisible(true)
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    // The callback can arrive after the activity is finishing, when its views
                    // should not be touched.
                    if (!ActivityUtils.isActivityAlive(this@WebViewActivity)) {
                        return
                    }
                    // The close control appears only once there is web history to go back through.
                    updateBackButton()
                    applyProgress(100f)
                    setProgressBarVisible(false)
                    if (!loadFailed) {
                        showWebContent()
                    }
                }

                override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
                    super.doUpdateVisitedHistory(view, url, isReload)
                    // Drop history left over from before the initial load
                    if (needClearHistory && webView != null) {
                        webView?.clearHistory()
                        needClearHistory = false
                    }
                }
            }
        }
        WebBridgeManager.registerBridge(this, webView)
    }

    private fun loadInitialContent() {
        // The intent title is applied even when offline, before the network check.
        if (!pageTitle.isNullOrBlank()) {
            titleView?.text = pageTitle
        }

        // When offline, error code 1 is shown and nothing is loaded. Retry goes through the error
        // view's callback.
        if (!NetworkUtil.isNetworkAvailable()) {
            showErrorPage(1)
            return
        }

        if (!pageUrl.isNullOrBlank()) {
            showLoading()
            // Both flags are set before loadUrl so the callbacks it triggers see the new state.
            needClearHistory = true
            loadFailed = false
            webView?.loadUrl(pageUrl)
        }
    }

    private fun setWebViewVisible(visible: Boolean) {
        // INVISIBLE rather than GONE keeps the WebView's layout space while loading or error views
        // are shown.
        webView?.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    private fun showWebContent() {
        setLoadingVisible(false)
        setWebViewVisible(true)
        showErrorView(false, 0)
    }

    private fun showErrorPage(errorCode: Int) {
        setLoadingVisible(false)
        setWebViewVisible(false)
        showErrorView(true, errorCode)
    }

    private fun showLoading() {
        setLoadingVisible(true)
        setWebViewVisible(false)
        showErrorView(false, 0)
    }
    private fun applyProgress(progress: Float) {
        // Skipped entirely in immersive mode, where the progress bar stays hidden.
        progressBar?.takeIf { !immersiveTitle }?.setProgress(progress)
    }
    private fun handleBack(goBackFirst: Boolean) {
        if (goBackFirst && webView?.canGoBack() == true) {
            webView?.goBack()
            return
        }
        finish()
    }
    private fun setProgressBarVisible(visible: Boolean) {
        progressBar?.takeIf { !immersiveTitle }?.visibility = if (visible) View.VISIBLE else View.GONE
    }
    private fun setLoadingVisible(visible: Boolean) {
        loadingView?.setVisibility(visible)
    }
    private fun showErrorView(visible: Boolean, errorCode: Int) {
        // Retry handler. When still offline, it shows error code 1 again with a toast. Otherwise
        // it clears loadFailed and reloads.
        errorView?.showErrorIf(visible, errorCode, object : ClickCallback {
            override fun onClick(v: View) {
                if (!NetworkUtil.isNetworkAvailable()) {
                    showErrorPage(1)
                    ToastUtils.showNetworkError()
                    return
                }
                loadFailed = false
                webView?.run {
                    // The loading view covers the page only when nothing has loaded yet or the
                    // WebView is still on the initial URL. After navigating elsewhere, the reload
                    // happens without it.
                    if (url == null || url == pageUrl) {
                        showLoading()
                    }
                    // With no current URL, pageUrl is loaded from scratch. Otherwise the current
                    // page is reloaded.
                    if (url == null) {
                        webView?.loadUrl(pageUrl)
                    } else {
                        webView?.reload()
                    }
                }
            }
        })
    }
    private fun updateBackButton() {
        closeLayout?.visibility = if (webView?.canGoBack() == true) View.VISIBLE else View.GONE
    }
    @Suppress("SameParameterValue")
    fun setTitleBarAlpha(alpha: Float) {
        try {
            // The value is clamped first. For example, 0.5 gives a background alpha of (255 *
            // 0.5).toInt() = 127 and a text alpha of 0.5, and 1.5 becomes 1 and gives 255.
            val clamped = alpha.coerceIn(0f, 1f)
            titleBar?.background?.alpha = (255 * clamped).toInt()
            titleView?.alpha = clamped
        } catch (_: Throwable) {
        }
    }
    @Suppress("SameParameterValue")
    fun setTitleBarVisible(visible: Boolean) {
        titleBar?.visibility = if (visible) View.VISIBLE else View.GONE
    }
    @Suppress("unused")
    fun setTitleText(title: String?) {
        if (!title.isNullOrBlank() && titleView != null) {
            titleView?.text = title
        }
    }
    @Suppress("unused")
    fun hideBackButton() {
        // The next onPageFinished runs updateBackButton and may show the control again.
        closeLayout?.visibility = View.GONE
    }
    private fun parseIntent(intent: Intent?) {
        if (intent == null) return
        // If the extra is missing, pageUrl is null and loadInitialContent loads nothing.
        pageUrl = intent.getStringExtra("webview_url")
        applyUrlStyle(pageUrl)
        intent.getStringExtra("webview_data")
        pageTitle = intent.getStringExtra("webview_title")
    }
    private fun applyUrlStyle(url: String?) {
        if (url.isNullOrBlank()) return
        // Only an integer value of 1 enables immersive mode. "true", "2", a missing parameter or a
        // parse failure all give false.
        immersiveTitle = try {
            val uri = Uri.parse(url)
            uri?.getQueryParameter("immersiveTitle")?.toIntOrNull() == 1
        } catch (_: Throwable) {
            false
        }
        try {
            // The resource colors are defaults, used when the color parameter is missing or
            // unparseable.
            var titleTextColor = ContextCompat.getColor(this, R.color.text_gray1)
            var titleBgColor = ContextCompat.getColor(this, R.color.title_bg)
            // Stays 0 unless textColor parses. One parsed textColor sets both the icon tint and
            // the title text color.
            var iconColor = 0
            try {
                // The "color" query parameter holds an encoded JSON with textColor and bgColor
                val uri = Uri.parse(url)
                var encoded = uri?.getQueryParameter("color") ?: ""
                // The parameter value, or an empty string when it is absent, goes through
                // SecJob.decryptString. JSON parsing happens only if the result is not blank.
                encoded = SecJob.decryptString(encoded)
                if (!encoded.isNullOrBlank()) {
                    val json = JSONObject(encoded)
                    try {
                        // Each color is parsed in its own try block, so a bad textColor does not
                        // stop bgColor from being applied. Color.parseColor accepts forms such as
                        // "#333333".
                        iconColor = Color.parseColor(json.getString("textColor"))
                        titleTextColor = iconColor
                    } catch (_: Throwable) {
                    }
                    try {
                        titleBgColor = Color.parseColor(json.getString("bgColor"))
                    } catch (_: Throwable) {
                    }
                }
            } catch (_: Throwable) {
            }

            titleBar?.setBackgroundColor(titleBgColor)
            // In immersive mode the background starts fully transparent. setTitleBarAlpha can
            // raise it later.
            titleBar?.background?.alpha = if (immersiveTitle) 0 else 255
            titleView?.setTextColor(titleTextColor)
            titleView?.alpha = if (immersiveTitle) 0f else 1f
            backButton?.setColorFilter(iconColor)
            closeDivider?.setBackgroundColor(titleTextColor)
            // The divider uses the title text color at 45% opacity.
            closeDivider?.alpha = 0.45f
            closeIcon?.setColorFilter(iconColor)
            progressBar?.visibility = if (immersiveTitle) View.GONE else View.VISIBLE
            val webParams = webLayout?.layoutParams as? RelativeLayout.LayoutParams
            // In RelativeLayout an anchor of 0 removes the BELOW rule, so in immersive mode the
            // web content sits under the title bar.
            webParams?.addRule(RelativeLayout.BELOW, if (immersiveTitle) 0 else R.id.activity_title_bar)
        } catch (_: Throwable) {
        }
    }
    companion object Launcher {
        fun launch(context: Context?, title: String?,url: String?) {
            // A null context or an empty URL starts nothing. The title may be null.
            if (context == null || TextUtils.isEmpty(url)) return
            ActivityNavigator.startActivity(context, WebViewActivity::class.java, mapOf("webview_title" to title,"webview_url" to url))
        }
    }
}
