/*
 * Runs an in-app browser for a URL passed as an intent extra. onCreate binds the title bar,
 * loading overlay, error panel and progress bar, then configures the WebView and loads the URL.
 * The WebView callbacks move the screen between loading, content and error states through the
 * show…State helpers, and each helper sets all three views together. initialLoadFailed and
 * clearHistoryPending are shared between the load methods and the callbacks. onNewIntent reuses
 * the same activity for a new URL.
 */
package com.sdk.adsdk.view.h5

import android.annotation.SuppressLint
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
import app.util.ActivityUtils
import app.ui.applyStatusBarPadding
import app.ui.makeStatusBarTransparent
import app.ui.setDarkStatusIcon
import app.ui.ValidityChecks
import app.util2.NetworkUtil
import app.util2.ToastUtils
import com.sdk.adsdk.R
import com.sdk.adsdk.view.BaseActivity
import com.sdk.adsdk.view.ErrorView
import com.sdk.adsdk.view.LoadingView
import strings.StringUtils
import click.ClickCallback
import click.ClickListenerWrapper

class WebViewActivity : BaseActivity() {
	companion object{
		/**
		 * This key is shared by start, which writes the extra, and readUrlFromIntent, which reads
		 * it.
		 */
		private val INTENT_EXTRA_KEY_URL = "key_url"

		/**
		 * 开启网页
		 * @param context 上下文
		 * @param url url
		 */
		fun start(context: Context?, url: String?) {
			// A null context, or a null or empty url, starts nothing.
			if (context == null || url == null || StringUtils.isEmpty(url)) {
				return;
			}
			try {
				// FLAG_ACTIVITY_NEW_TASK lets callers start this from a non-activity context, such
				// as the application context. Any Throwable from the launch, such as
				// ActivityNotFoundException, is swallowed, so start never throws to its caller.
				val intent = Intent(context, WebViewActivity::class.java)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
					.putExtra(INTENT_EXTRA_KEY_URL, url);
				context.startActivity(intent);
			} catch (ignore: Throwable) {
			}
		}
	}
	private var webView: WebView? = null;
	private var progressBar: WebProgressBar? = null;
	private var loadingView: LoadingView? = null;
	private var errorView: ErrorView? = null;
	private var titleView: TextView? = null;
	private var backButton: View? = null;
	private var url: String? = null
	/**
	 * Set by loadInitialUrl just before loadUrl, and cleared in doUpdateVisitedHistory once the
	 * history has been cleared. A new initial load therefore leaves no back entries from earlier
	 * pages.
	 */
	private var clearHistoryPending = false
	/**
	 * Set when the initial url fails to load, so progress and the finished page do not replace the
	 * error view.
	 */
	private var initialLoadFailed = false

	private fun readUrlFromIntent(intent: Intent?) {
		// url is null when the extra is missing, and loadInitialUrl then loads nothing.
		url = intent?.getStringExtra(INTENT_EXTRA_KEY_URL)
	}

	@SuppressLint("SetJavaScriptEnabled")
	private fun setupWebView() {
		// Without a WebView in the layout nothing is configured.
		val webView = this.webView ?: return
		val settings = webView.settings
		// 设置混合模式
		settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE;
		//支持js
		settings.javaScriptEnabled = true
		//设置是否支持缩放
		settings.builtInZoomControls = false
		settings.displayZoomControls = false
		//自适应屏幕大小
		settings.loadWithOverviewMode = true
		// 设置 缓存模式
		settings.cacheMode = WebSettings.LOAD_NO_CACHE
		settings.domStorageEnabled = true
		settings.databaseEnabled = true
		settings.useWideViewPort = true
		settings.allowFileAccess = true
		webView.isHorizontalScrollBarEnabled = false
		// CookieManager is process-wide, so this setting applies to every WebView in the app.
		CookieManager.getInstance().setAcceptCookie(true);
		webView.webChromeClient = object : WebChromeClient() {

			override fun onProgressChanged(webView: WebView?, newProgress: Int) {
				super.onProgressChanged(webView, newProgress)
				setProgress(newProgress.toFloat())
				// Content is shown once progress reaches 20, before the page finishes. It is held
				// back while the initial URL has failed, and onPageStarted resets that flag.
				if (newProgress >= 20 && !initialLoadFailed) {
					showContentState()
				}
			}

			override fun onReceivedTitle(view: WebView?, title: String?) {
				super.onReceivedTitle(view, title)
				if (titleView == null || title == null || StringUtils.isEmpty(title)) {
					return;
				}
				// Only titles of 1 to 10 characters replace the bar title. Longer ones leave the
				// previous title.
				if (title != null && title.length <= 10) {
					titleView?.text = title;
				}
			}
		}
		webView.webViewClient = object : WebViewClient() {

			override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
				super.doUpdateVisitedHistory(view, url, isReload)
				// Clearing here, after the new page has been recorded, leaves that page as the
				// only history entry, so canGoBack is false on it.
				if (clearHistoryPending) {
					this@WebViewActivity.webView?.clearHistory()
					clearHistoryPending = false
				}
			}

			override fun onPageFinished(view: WebView?, url: String?) {
				super.onPageFinished(view, url)
				// Callbacks can arrive after the activity is finishing or destroyed, so no UI is
				// touched then.
				if (!ActivityUtils.isActivityAlive(this@WebViewActivity)) {
					return
				}
				// Called after each finished page, so the back arrow appears only once there is
				// history to go back to.
				updateBackButton()
				setProgress(100f)
				setProgressBarVisible(false)
				if (!initialLoadFailed) {
					showContentState()
				}
			}

			override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
				super.onPageStarted(view, url, favicon)
				// Each page start clears the failure flag so a retry can show content again.
				// Progress 2 makes a sliver of the bar visible at once.
				initialLoadFailed = false
				setProgress(2f)
				setProgressBarVisible(true)
			}

			@RequiresApi(23)
			override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
				// Passes the newer error callback to the older overload. A null error becomes code
				// 0, and a null request URL becomes the string "null", which won't match url.
				onReceivedError(view, error?.errorCode ?: 0, error?.description.toString(), request?.url.toString())
			}

			override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
				// Any SSL error cancels that load, and no prompt is shown.
				handler?.cancel()
			}

			@TargetApi(24)
			override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
				if (request?.url != null) {
					return shouldOverrideUrlLoading(view, request.url.toString())
				}
				return false
			}

			override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
				super.onReceivedError(view, errorCode, description, failingUrl)
				// url here is the activity's field, not a parameter. Only a failure of the exact
				// initial URL string shows the error panel. Failed subresources or later pages are
				// ignored.
				if (failingUrl == url) {
					initialLoadFailed = true
					showErrorState(ErrorView.ERROR_REQUEST)
					setProgressBarVisible(false)
				}
			}

			// When offline, navigation is cancelled and the no-network panel is shown. Otherwise
			// only http(s) URLs load in the WebView; returning true for other schemes means the
			// WebView does not load them.
			override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
				if (!NetworkUtil.isNetworkAvailable()) {
					showErrorState(ErrorView.ERROR_NONET)
					return true
				}

				// 非HTTP网址不在WebView中加载
				return !ValidityChecks.isHttpUrl(url)
			}
		}
	}

	private fun goBackOrFinish(byUser: Boolean) {
		// Only the title-bar back arrow passes true and steps back in history. The close button
		// and the system back finish the activity directly.
		if (byUser && webView?.canGoBack() == true) {
			webView?.goBack();
			return;
		}
		this@WebViewActivity.finish()
	}

	private fun loadInitialUrl() {
		// When offline, the error panel's retry button is the only way the page gets loaded later.
		if (!NetworkUtil.isNetworkAvailable()) {
			showErrorState(ErrorView.ERROR_NONET)
			return
		}
		var targetUrl = url
		// An empty url is treated like a missing one, so the screen stays as it was and no load
		// starts.
		if (targetUrl != null && StringUtils.isEmpty(targetUrl)) {
			targetUrl = null
		}
		if (targetUrl != null) {
			showLoadingState()
			// Set before loadUrl so the first history update from this load clears older entries.
			clearHistoryPending = true
			webView?.loadUrl(targetUrl)
		}
	}

	private fun updateBackButton() {
		val button = backButton ?: return
		val visibility = if (webView?.canGoBack() == true) View.VISIBLE else View.GONE
		button.visibility = visibility
	}

	private fun updateErrorView(showErrorInfo: Boolean, errorCode: Int) {
		// Handle by error view
		val errorView = this.errorView ?: return
		// A retry callback is built even when the panel is being hidden, in which case showErrorIf
		// ignores it along with the code.
		errorView.showErrorIf(showErrorInfo, errorCode, ClickCallback {
			// Retry while offline keeps the error state and adds a toast.
			if (!NetworkUtil.isNetworkAvailable()) {
				showErrorState(ErrorView.ERROR_NONET)
				ToastUtils.showNoNetworkToast()
				return@ClickCallback
			}
			val mWebView = webView ?: return@ClickCallback

			val webViewUrl = mWebView.url
			// 当前网址为空或为初始网址时显示加载层
			if (webViewUrl == null || StringUtils.isEmpty(webViewUrl) || StringUtils.contains(mWebView.url, url)) {
				showLoadingState()
			}
			// Reloads the page the WebView holds, or loads the initial URL again if it holds none.
			val reloadOldUrl = mWebView.url != null && !StringUtils.isEmpty(mWebView.url)
			if (reloadOldUrl) {
				mWebView.reload()
			} else {
				var targetUrl = url
				if (targetUrl != null && StringUtils.isEmpty(targetUrl)) {
					targetUrl = null
				}
				if (targetUrl != null) {
					mWebView.loadUrl(targetUrl)
				}
			}
		})
	}

	private fun setLoadingVisible(visible: Boolean) {
		loadingView?.setVisibility(visible)
	}

	private fun setProgress(value: Float) {
		progressBar?.setProgress(value)
	}

	private fun setProgressBarVisible(visible: Boolean) {
		progressBar?.visibility = if (visible) View.VISIBLE else View.GONE
	}

	private fun setWebViewVisible(visible: Boolean) {
		// INVISIBLE keeps the WebView laid out while it is hidden, unlike GONE.
		webView?.visibility = if (visible) View.VISIBLE else View.INVISIBLE
	}

	/**
	 * Each state helper sets the loading overlay, the WebView and the error panel together, so one
	 * of them shows at a time. The progress bar is left to the callers.
	 */
	private fun showErrorState(errorCode: Int) {
		setLoadingVisible(false)
		setWebViewVisible(false)
		updateErrorView(true, errorCode)
	}

	private fun showLoadingState() {
		setLoadingVisible(true)
		setWebViewVisible(false)
		// The error code is ignored here because the panel is being hidden.
		updateErrorView(false, ErrorView.ERROR_NONET)
	}

	private fun showContentState() {
		setLoadingVisible(false)
		setWebViewVisible(true)
		updateErrorView(false, ErrorView.ERROR_NONET)
	}

	override fun onBackPressed() {
		// System back never steps through WebView history; it always closes the activity.
		goBackOrFinish(false)
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		makeStatusBarTransparent(window)
		// If the layout fails to inflate, the activity finishes at once and none of the setup
		// below runs.
		try{
			setContentView(R.layout.adsdk_activity_web_view)
		}catch(ignore: Throwable){
			finish()
			return
		}
		setDarkStatusIcon(window)
		applyStatusBarPadding(window, findViewById(R.id.adsdk_title_bar))
		//返回
		findViewById<View>(R.id.adsdk_iv_close).setOnClickListener(ClickListenerWrapper(ClickCallback { goBackOrFinish(false) }))
		// The back arrow is kept in a field so updateBackButton can show or hide it per page.
		backButton = findViewById<View>(R.id.adsdk_iv_back).also {
			it?.setOnClickListener(ClickListenerWrapper(ClickCallback { goBackOrFinish(true) }))
		}
		//标题
		titleView = findViewById(R.id.adsdk_tv_title)
		webView = findViewById(R.id.adsdk_web_view)
		errorView = findViewById(R.id.adsdk_error_view)
		loadingView = findViewById(R.id.adsdk_loading_view)
		progressBar = findViewById(R.id.adsdk_progress_bar)
		// 从Intent里面读取网址
		readUrlFromIntent(intent);
		setupWebView()
		loadInitialUrl()
	}

	override fun onDestroy() {
		super.onDestroy()
		// The WebView is detached, stopped and destroyed. The field is then nulled, so later calls
		// through webView?. do nothing.
		webView?.also { webView->
			(webView.parent as? ViewGroup)?.removeView(webView)
			webView.visibility = View.GONE
			webView.stopLoading()
			webView.removeAllViews()
			webView.destroy();
		}.also { webView = null }

	}

	/**
	 * A new URL replaces the current one. loadInitialUrl sets clearHistoryPending again, so pages
	 * from the previous URL drop out of the back history.
	 */
	override fun onNewIntent(intent: Intent) {
		super.onNewIntent(intent)
		readUrlFromIntent(intent)
		loadInitialUrl()
	}

	override fun onPause() {
		super.onPause()
		// The activity's pause and resume are forwarded to the WebView's own onPause and onResume.
		webView?.onPause()
	}

	override fun onResume() {
		super.onResume()
		webView?.onResume()
	}
}
