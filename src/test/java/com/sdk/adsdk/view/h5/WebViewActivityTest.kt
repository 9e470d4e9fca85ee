/*
 * Checks that the ad web page keeps its retry view after a failed load. An ad click of type 1
 * starts the activity, which the test builds from the started intent and then drives through the
 * WebView client's callbacks for an unresolved host.
 */
package com.sdk.adsdk.view.h5

import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import app.ui.AdClickRouter
import com.sdk.adsdk.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The ad SDK's web page, opened by a tapped ad of type 1. */
@RunWith(RobolectricTestRunner::class)
class WebViewActivityTest {

    @Test
    fun aPageThatFailsToLoadKeepsItsRetryView() {
        val app = RuntimeEnvironment.getApplication()
        val url = "https://example.com/ad"
        AdClickRouter.openAd(app, 1, url)
        val page = Robolectric.buildActivity(WebViewActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val webView = page.findViewById<WebView>(R.id.adsdk_web_view)
        val client = shadowOf(webView).webViewClient
        // The WebView's callbacks for a page whose host is not found.
        client.onPageStarted(webView, url, null)
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", url)
        // Full progress and onPageFinished still arrive after the error, so the assertions fail if
        // either one hides the error view or shows the WebView again.
        shadowOf(webView).webChromeClient.onProgressChanged(webView, 100)
        client.onPageFinished(webView, url)
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.adsdk_error_view).visibility)
        assertEquals(View.INVISIBLE, webView.visibility)
    }
}
