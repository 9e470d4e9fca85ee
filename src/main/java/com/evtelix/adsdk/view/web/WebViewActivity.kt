/*
 * Shows a web page whose address arrives as an intent extra, switching between a loading view, the
 * web view and an error view while a progress bar tracks loading. onCreate and onNewIntent read
 * the address and call loadInitialUrl, which checks the network before loading. From then on the
 * web client callbacks drive the state: a page start shows the bar, and 20 percent progress or
 * page finish reveals the page. An error for the loaded address instead switches to the error
 * view, whose click retries the load. The errorShown flag keeps late progress callbacks from
 * hiding an error.
 */
package com.evtelix.adsdk.view.web

import android.annotation.TargetApi
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Bundle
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
import android.widget.TextView
import androidx.annotation.RequiresApi
import core.base.res.id
import core.base.res.layout
import com.evtelix.adsdk.util.StatusBarUtils
import com.evtelix.adsdk.util.UrlUtils
import com.sdk.adsdk.view.BaseActivity
import com.sdk.adsdk.view.ErrorView
import com.sdk.adsdk.view.LoadingView
import kotlin.contracts.ExperimentalContracts
import click.ClickCallback
import click.ClickListenerWrapper
import app.util2.ToastUtils
import app.util2.NetworkUtil
import app.util.ActivityUtils

class WebViewActivity : BaseActivity() {

    companion object {
        /**
         * Adds FLAG_ACTIVITY_NEW_TASK so a non-activity context can launch it. A null context or a
         * null or blank URL does nothing, and any exception from startActivity is swallowed.
         */
        fun start(context: Context?, url: String?) {
            if (context != null && url != null && !url.isBlank()) {
                try {
                    context.startActivity(
                        Intent(
                            context, WebViewActivity::class.java
                        ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("key_url", url)
                    )
                } catch (e: Throwable) {
                }
            }
        }
    }

    private var titleView: TextView? = null
    private var closeButton: View? = null
    private var webView: WebView? = null
    private var errorView: ErrorView? = null
    private var progressBar: WebProgressBar? = null
    private var loadingView: LoadingView? = null
    /**
     * The address from the "key_url" extra. It is also compared with failing URLs, so only errors
     * on this page show the error view.
     */
    private var url: String? = null
    /**
     * Set just before the initial load so the first history update clears earlier entries, leaving
     * that page at the bottom of the back stack.
     */
    private var clearHistoryPending = false
    /**
     * Set when the error view is shown and cleared on each page start; while it is set,
     * showWebState changes nothing.
     */
    private var errorShown = false

    @ExperimentalContracts
    private fun setupWebView() {
        webView?.let { view ->
            view.getSettings()?.let {
                it.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
                it.javaScriptEnabled = true
                it.setBuiltInZoomControls(false)
                it.setDisplayZoomControls(false)
                it.loadWithOverviewMode = true
                it.cacheMode = WebSettings.LOAD_NO_CACHE
                it.setAppCacheEnabled(true)
                it.domStorageEnabled = true
                it.databaseEnabled = true
                it.useWideViewPort = true
                it.setAppCachePath(applicationContext.cacheDir.absolutePath)
                it.allowFileAccess = true
            }
            view.setHorizontalScrollBarEnabled(false)
            CookieManager.getInstance().setAcceptCookie(true)
            view.webChromeClient = object : WebChromeClient() {
                override fun onProgressChanged(view: WebView?, newProgress: Int) {
                    super.onProgressChanged(view, newProgress)
                    updateProgress(newProgress.toFloat())
                    // Reveals the page at 20 percent without waiting for onPageFinished;
                    // showWebState ignores this while an error is shown.
                    if (newProgress >= 20) {
                        showWebState()
                    }
                }

                override fun onReceivedTitle(view: WebView?, title: String?) {
                    super.onReceivedTitle(view, title)
                    // Blank titles and titles longer than 10 characters are skipped, so the title
                    // bar keeps its previous text.
                    if (!title.isNullOrBlank() && title.length <= 10) {
                        titleView?.text = title
                    }
                }
            }
            view.webViewClient = object : WebViewClient() {
                override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
                    super.doUpdateVisitedHistory(view, url, isReload)
                    // Runs once after a load: the flag is cleared here, so later navigations keep
                    // their history.
                    if (clearHistoryPending) {
                        webView?.clearHistory()
                        clearHistoryPending = false
                    }
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    // This callback can arrive after the activity is finishing or destroyed, so it
                    // returns before touching any views.
                    if (!ActivityUtils.isAlive(this@WebViewActivity)) return
                    updateCloseButton()
                    updateProgress(100f)
                    setProgressBarVisible(false)
                    showWebState()
                }

                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    // Clearing the flag lets a retried load reveal the page again. Starting at 2
                    // percent makes a sliver of the bar visible at once.
                    errorShown = false
                    updateProgress(2f)
                    setProgressBarVisible(true)
                }

                override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                    super.onReceivedError(view, errorCode, description, failingUrl)
                    // Here url is the activity field, so a failure on another page or a
                    // subresource leaves the current view unchanged.
                    if (failingUrl == url) {
                        showError(2)
                        setProgressBarVisible(false)
                    }
                }

                @RequiresApi(23)
                override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                    // Forwards to the older overload so both API levels share one check. A missing
                    // error code becomes 0, and a null request becomes the text "null", which
                    // never equals a real url.
                    onReceivedError(view, error?.errorCode ?: 0, error?.description.toString(), request?.url.toString())
                }

                override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                    // Cancelling makes any page with a certificate error fail to load.
                    handler?.cancel()
                }

                @TargetApi(value = 24)
                override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                    // A null request URL returns false, so the web view handles the navigation
                    // itself.
                    return request?.url?.let { shouldOverrideUrlLoading(view, it.toString()) } ?: false
                }

                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                    // With no network the navigation is blocked and error code 1 is shown.
                    if (!NetworkUtil.isNetworkAvailable()) {
                        showError(1)
                        return true
                    }
                    // Addresses that UrlUtils.isHttpUrl rejects are not loaded by the web view;
                    // accepted ones load in place.
                    return !UrlUtils.isHttpUrl(url)
                }
            }
        }
    }

    private fun updateProgress(progress: Float) {
        progressBar?.setProgress(progress)
    }

    private fun showError(errorCode: Int) {
        errorShown = true
        setLoadingVisible(false)
        setWebVisible(false)
        setErrorVisible(true, errorCode)
    }

    private fun readUrlFromIntent(intent: Intent?) {
        url = intent?.getStringExtra("key_url")
    }

    // Steps back in the web history only when asked to and possible; otherwise closes the page.
    private fun handleBack(goBackFirst: Boolean) {
        // For example, the close button passes true and steps back when history exists, while
        // system back passes false and always finishes.
        if (!goBackFirst || webView?.canGoBack() != true) {
            finish()
        } else {
            webView?.goBack()
        }
    }

    private fun setErrorVisible(visible: Boolean, errorCode: Int) {
        // The retry click rechecks the network first; if it is still down, it shows code 1 again
        // plus a toast.
        errorView?.showError(visible, errorCode, object : ClickCallback {
            override fun onClick(view: View?) {
                if (!NetworkUtil.isNetworkAvailable()) {
                    showError(1)
                    ToastUtils.showNoNetwork()
                    return
                }
                webView?.let { view ->
                    if (view.url == null || view.url == url) {
                        showLoadingState()
                    }
                    // A null web view URL means nothing has loaded yet, so there is nothing to
                    // reload and the original address is loaded instead.
                    if (view.url == null) {
                        webView?.loadUrl(url)
                    } else {
                        webView?.reload()
                    }
                }
            }
        })
    }

    private fun loadInitialUrl() {
        // Without a network the address is kept but not loaded; the error view's retry loads it
        // later.
        if (!NetworkUtil.isNetworkAvailable()) {
            showError(1)
            return
        }
        // A missing or blank address loads nothing and leaves the views as they are.
        if (!url.isNullOrBlank()) {
            showLoadingState()
            // Set before loadUrl so the history update triggered by this load is the one that
            // clears history.
            clearHistoryPending = true
            webView?.loadUrl(url)
        }
    }

    private fun setLoadingVisible(visible: Boolean) {
        loadingView?.setVisibility(visible)
    }

    private fun updateCloseButton() {
        // The close button is visible only while there is history to go back to; it is refreshed
        // after each page finishes.
        closeButton?.visibility = if (webView?.canGoBack() == true) View.VISIBLE else View.GONE
    }

    private fun setProgressBarVisible(visible: Boolean) {
        progressBar?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun showLoadingState() {
        setLoadingVisible(true)
        setWebVisible(false)
        setErrorVisible(false, 1)
    }

    private fun setWebVisible(webVisible: Boolean) {
        // INVISIBLE rather than GONE keeps the web view laid out while it is hidden behind the
        // loading or error view.
        webView?.visibility = if (webVisible) View.VISIBLE else View.INVISIBLE
    }

    private fun showWebState() {
        if (errorShown) return
        setLoadingVisible(false)
        setWebVisible(true)
        setErrorVisible(false, 1)
    }

    /**
     * System back always closes the activity and never walks web history.
     */
    override fun onBackPressed() {
        handleBack(false)
    }

    @ExperimentalContracts
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layout.adsdk_activity_webview)
        StatusBarUtils.makeTransparent(window)
        StatusBarUtils.setDarkText(window)
        StatusBarUtils.applyToTitleBar(window, findViewById(id.adsdk_rl_title_bar))
        findViewById<View>(id.adsdk_iv_back).setOnClickListener(ClickListenerWrapper(object : ClickCallback {
            override fun onClick(view: View?) {
                handleBack(false)
            }
        }))
        closeButton = findViewById(id.adsdk_ll_close)
        closeButton?.setOnClickListener(ClickListenerWrapper(object : ClickCallback {
            override fun onClick(view: View?) {
                handleBack(true)
            }
        }))
        titleView = findViewById(id.adsdk_tv_title)
        webView = findViewById(id.adsdk_view_web)
        errorView = findViewById(id.adsdk_view_error)
        loadingView = findViewById(id.adsdk_view_loading)
        progressBar = findViewById(id.adsdk_view_progress)
        // Views are found before setupWebView because its callbacks use them, and url is read
        // before loadInitialUrl needs it.
        readUrlFromIntent(intent)
        setupWebView()
        loadInitialUrl()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The web view is detached from its parent, stopped and destroyed. Nulling the field turns
        // later webView?. calls into no-ops.
        webView?.let { view ->
            val parent = view.getParent()
            if (parent is ViewGroup) {
                parent.removeView(view)
            }
            view.visibility = View.GONE
            view.stopLoading()
            view.removeAllViews()
            view.destroy()
            webView = null
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The new address replaces the old one and loads in the same web view, again clearing
        // history on its first update.
        readUrlFromIntent(intent)
        loadInitialUrl()
    }

    override fun onPause() {
        super.onPause()
        // Pauses the web view's page processing while the activity is paused; onResume restores
        // it.
        webView?.onPause()
    }

    override fun onResume() {
        super.onResume()
        webView?.onResume()
    }
}
