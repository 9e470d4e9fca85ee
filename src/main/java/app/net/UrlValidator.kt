package app.net

import android.net.Uri

/** Whether a text is an http or https address with a host. */
object UrlValidator {
    fun isValid(url: String?): Boolean {
        if (url.isNullOrBlank()) return false
        val uri = Uri.parse(url)
        return (uri.scheme == "http" || uri.scheme == "https") && !uri.host.isNullOrEmpty()
    }
}
