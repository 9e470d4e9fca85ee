/*
 * Turns MobPush click data into links and opens them through LinkRouter. Intents from the scheme
 * and main plugins are parsed into JSON arrays whose objects carry a channel and link fields. A
 * non-blank channel triggers click reporting through onNotificationClicked before any link is
 * opened or rewritten. Links are built either from a template plus query params (appendLinkParams)
 * or from an action and url (buildLink).
 */
package app.push

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.mob.pushsdk.MobPush
import com.mob.pushsdk.MobPushNotifyMessage
import com.mob.pushsdk.MobPushUtils
import app.navigation.LinkRouter
import org.json.JSONArray
import org.json.JSONObject
import deeplink.DeepLinkHandler

/**
 * 推送链接解析和打开的通用处理器。
 */
internal object PushLinkHandler {

    /**
     * 根据 action 和 url 构建完整链接并打开。
     * action 为 "deeplink" 时直接用 url，否则通过 [DeepLinkHandler] 构建。
     */
    fun openLink(context: Context?, action: String?, url: String?): Boolean {
        // Returns whatever LinkRouter reports for the built link, which may be null.
        return LinkRouter.openSystemUrl(context, buildLink(action, url))
    }

    /**
     * 根据 action 和 url 构建完整链接地址。
     */
    fun buildLink(action: String?, url: String?): String? {
        // Example: ("web", u) builds path "web" with {url: u}; (null, u) builds path "main" with
        // no params and ignores u; ("deeplink", u) returns u as is.
        if ("deeplink" == action) return url
        val paths = if (action.isNullOrBlank()) "main" else action
        val params = if ("web" == action) hashMapOf("url" to url) else null
        return DeepLinkHandler.buildUrl(paths, params)
    }

    /**
     * 从推送消息数组中解析出链接地址。
     * 数组中需包含 mobpush_link_k（链接模板）和 mobpush_link_v（链接参数）字段。
     */
    fun parseLinkFromArray(array: JSONArray?): String? {
        if (array == null) return null
        var linkTemplate: String? = null
        var linkParams: String? = null
        // Scans every element, so the last object holding mobpush_link_k wins; with none, the
        // template stays null and the result is null.
        for (i in 0 until array.length()) {
            val `object` = array[i]
            if (`object` is JSONObject && `object`.has("mobpush_link_k")) {
                linkTemplate = `object`.optString("mobpush_link_k")
                linkParams = `object`.optString("mobpush_link_v")
            }
        }
        return appendLinkParams(linkTemplate, linkParams)
    }

    /**
     * 处理 Scheme 推送意图，上报点击并修正 Intent Data。
     * @return 未解析出渠道且 pushData 含 mobpush_link_k 时为 true，否则为 false。
     */
    fun handleSchemePushIntent(context: Context?, intent: Intent?): Boolean {
        if (context == null || intent == null) return false
        val parserJson = MobPushUtils.parseSchemePluginPushIntent(intent)
        // A null or empty parse result skips everything and returns false.
        if (parserJson != null && parserJson.length() > 0) {
            val bundle = intent.extras
            val pushJson = if (bundle != null) {
                try {
                    // Unparseable pushData is treated as absent rather than failing the intent.
                    bundle.getString("pushData")?.let { JSONObject(it) }
                } catch (e: Throwable) {
                    null
                }
            } else null
            var pushSource: String? = null
            var linkParams: String? = null
            // The channel and the link params may come from different objects; the last occurrence
            // of each wins.
            for (i in 0 until parserJson.length()) {
                val json = parserJson[i]
                if (json is JSONObject) {
                    if (json.has("channel")) {
                        pushSource = json.optString("channel")
                    }
                    if (json.has("mobpush_link_v")) {
                        linkParams = json.optString("mobpush_link_v")
                    }
                }
            }
            if (pushSource.isNullOrBlank()) {
                // Without a channel no click is reported; the result only says whether pushData
                // carries a link template.
                return pushJson?.has("mobpush_link_k") ?: false
            }
            onNotificationClicked(intent, pushSource)
            // With no intent data there is nothing to rewrite.
            val data = intent.data ?: return false
            if (linkParams != null) {
                intent.data = Uri.parse(appendLinkParams(data.toString(), linkParams))
            }
        }
        return false
    }

    /**
     * 处理 Main 推送意图，解析来源并打开链接。
     * @return true 表示已处理并打开链接。
     */
    fun handleMainPluginPushIntent(context: Context?, intent: Intent?): Boolean {
        if (intent == null) return false
        val parserJson = MobPushUtils.parseMainPluginPushIntent(intent)
        if (parserJson == null || parserJson.length() <= 0) return false

        var pushSource: String? = null
        var pushAction: String? = null
        var pushUrl: String? = null
        for (i in 0 until parserJson.length()) {
            val json = parserJson[i]
            if (json is JSONObject) {
                if (json.has("channel")) {
                    pushSource = json.optString("channel")
                }
                // action and url are taken only when both are in the same object.
                if (json.has("action") && json.has("url")) {
                    pushAction = json.optString("action")
                    pushUrl = json.optString("url")
                }
            }
        }
        if (pushSource.isNullOrBlank()) return false

        onNotificationClicked(intent, pushSource)

        // A non-blank action takes priority; for the flyme channel the link is read instead from
        // the scheme plugin array.
        if (!pushAction.isNullOrBlank()) {
            return openLink(context, pushAction, pushUrl)
        }

        if ("flyme" == pushSource) {
            return LinkRouter.openSystemUrl(context, parseLinkFromArray(MobPushUtils.parseSchemePluginPushIntent(intent)))
        }
        return false
    }

    /**
     * 处理 MobPushReceiver 的通知点击回调，直接打开链接。
     */
    fun handleNotifyClick(context: Context?, message: MobPushNotifyMessage?) {
        if (context == null || message == null) return
        val extras = message.extrasMap ?: return
        val linkTemplate = extras["mobpush_link_k"]
        val linkParams = extras["mobpush_link_v"]
        val action = extras["action"]
        val url = extras["url"]
        // A non-blank template takes priority over action and url.
        val link = if (!linkTemplate.isNullOrBlank()) {
            appendLinkParams(linkTemplate, linkParams)
        } else {
            buildLink(action, url)
        }
        LinkRouter.openSystemUrl(context, link)
    }

    /**
     * 拼接链接参数。
     */
    fun appendLinkParams(template: String?, params: String?): String? {
        if (template == null) return null
        if (params == null) return template
        val sb = StringBuilder()
        if (template.contains("?")) {
            sb.append(template).append('&')
        } else {
            sb.append(template).append('?')
        }
        sb.append(params)
        return sb.toString()
    }

    /**
     * 上报通知点击并向推送 SDK 确认点击。
     */
    fun onNotificationClicked(intent: Intent?, channel: String?) {
        // Analytics is reported first; a throwing ack is swallowed so the caller still goes on.
        PushManager.reportNotificationClick(channel)
        try {
            MobPush.notificationClickAck(intent)
        } catch (e: Throwable) {
            // ignore
        }
    }

}
