package app.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.sdk.adsdk.view.h5.WebViewActivity

/**
 * Opens the link of the ad SDK's own ads (private and interactive ads) by its type: 1 in the SDK's
 * web page, 2 and 3 (an app link, a download) by the system.
 */
object AdClickRouter {
    @JvmStatic
    fun openAd(context: Context?, urlType: Int, url: String?) {
        if (context == null || url.isNullOrBlank()) return
        if (urlType == 1) {
            WebViewActivity.start(context, url)
            return
        }
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (ignored: Throwable) {
        }
    }
}
