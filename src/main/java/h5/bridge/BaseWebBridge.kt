/*
 * Base class for a bridge between a WebView page and native code. The constructor stores the
 * activity and WebView, then calls the subclass's init(). The inner BaseJsInterface holds the
 * methods that page script can call. Native code pushes events into the page by loading
 * javascript: URLs. Page script sets the back-interception flag, changes the title bar, and reads
 * app, device and login data. Every push checks the destroyed flag. destroy() sets that flag and
 * drops the activity and WebView references, so later pushes do nothing.
 */
package h5.bridge

import android.webkit.JavascriptInterface
import android.webkit.WebView
import app.device.DeviceInfo
import appbase.AppInfo
import app.login.LoginManager
import app.thread.ThreadUtils
import analytics.Analytics
import com.base.http.ParamUtil
import com.base.http.security.SecJob
import com.evtelix.huangli.activity.WebViewActivity
import org.json.JSONObject
import strings.StringUtils

/**
 * WebView与原生交互基类
 */
abstract class BaseWebBridge(activity: WebViewActivity?, private var webView: WebView?) {
    private var activity: WebViewActivity?
    private var destroyed = false
    /**
     * Set by page script through setNeedInterceptBack. Cleared by clearInterceptBack or
     * notifyWebBack. Read through isNeedInterceptBack, which WebBridgeManager.isInterceptingBack
     * uses.
     */
    private var needInterceptBack = false

    init {
        this.activity = activity
        // init() runs inside the base constructor after activity is assigned, so it can use
        // getWebView() and getActivity(). It runs before any subclass property initializers.
        init()
    }

    abstract fun init()

    fun getActivity(): WebViewActivity? {
        return activity
    }

    fun isDestroyed(): Boolean {
        return destroyed
    }

    fun getWebView(): WebView? {
        return webView
    }

    fun isNeedInterceptBack(): Boolean {
        return needInterceptBack
    }

    fun notifyBackPressed() {
        if (webView != null && !destroyed) {
            // The page must define a global notifyBackPressed(). The call returns no result to
            // native code.
            webView?.loadUrl("javascript:notifyBackPressed()")
        }
    }

    fun notifyVisibilityChanged(visibility: Int) {
        if (webView == null || destroyed) return

        // The JSON is passed as a single-quoted JS string, so visibility -1 becomes
        // onVisibilityChanged('{"visibility":-1}'). If building it fails, json stays null and the
        // call is skipped.
        val json = try {
            JSONObject().apply {
                put("visibility", visibility)
            }.toString()
        } catch (_: Throwable) {
            null
        }

        if (json != null && !StringUtils.isBlank(json)) {
            webView?.loadUrl("javascript:onVisibilityChanged('$json')")
        }
    }

    /**
     * Open so subclasses can release more state. Afterwards isDestroyed() is true and both getters
     * return null, which turns the notify methods and posted callbacks into no-ops.
     */
    open fun destroy() {
        destroyed = true
        this.activity = null
        webView = null
    }

    fun notifyHidden() {
        // Only two visibility values reach the page: -1 for hidden and 1 for shown.
        notifyVisibilityChanged(-1)
    }

    fun notifyShown() {
        notifyVisibilityChanged(1)
    }

    fun clearInterceptBack() {
        needInterceptBack = false
    }

    open inner class BaseJsInterface {
        /** 获取加密后的设备ID */
        @JavascriptInterface
        fun getDeviceId(): String? {
            return SecJob.encryptString(DeviceInfo.getUuid())
        }

        /**
         * 获取加密数据
         *
         * @param extraJson 扩展数据，JSON格式
         */
        @JavascriptInterface
        fun getEncryptData(extraJson: String?): String? {
            try {
                val extraObj = if (extraJson == null || StringUtils.isBlank(extraJson)) {
                    JSONObject()
                } else {
                    JSONObject(extraJson)
                }

                // passid is the raw login token and send_time is seconds since the epoch. Both
                // overwrite same-named keys sent by the page. Malformed extraJson throws, and the
                // method returns null.
                extraObj.put("passid", LoginManager.getToken())
                extraObj.put("send_time", System.currentTimeMillis() / 1000)

                // Both values are strings, so the encrypted text has the form
                // {"common":"<json>","extra":"<json>"}, with the nested JSON escaped inside.
                val params = JSONObject()
                    .put(
                        "common",
                        ParamUtil.getCommonParamJsonStr()
                    )
                    .put("extra", extraObj.toString())
                return SecJob.encryptString(params.toString())
            } catch (_: Throwable) {
                return null
            }
        }

        @JavascriptInterface
        fun getEncryptData(): String? {
            return getEncryptData(null)
        }

        /**
         * 获取Passid
         *
         * @return String
         */
        @JavascriptInterface
        fun getPassid(): String? {
            val token = LoginManager.getToken()
            return if (StringUtils.isBlank(token)) "unlogin" else token
        }

        /**
         * H5返回处理：WebView可后退时后退，否则关闭页面。
         */
        @JavascriptInterface
        fun notifyWebBack() {
            // The flag is cleared on the calling thread, so isNeedInterceptBack() is already false
            // before the posted navigation runs.
            clearInterceptBack()

            ThreadUtils.runOnUiThread({
                if (getWebView() != null && getWebView()!!.canGoBack()) {
                    getWebView()?.goBack()
                } else {
                    getActivity()?.finish()
                }
            })
        }

        /**
         * @param jsonStr 参数定义：
         *
         *
         * Json格式
         *
         *
         * eventId：埋点ID
         */
        @JavascriptInterface
        fun onStatistic(jsonStr: String?) {
            if (jsonStr == null || StringUtils.isBlank(jsonStr)) return
            // On malformed JSON, eventId stays empty and the blank check below returns without
            // logging.
            var eventId = ""
            var eventValue = ""
            try {
                val json = JSONObject(jsonStr)
                eventId = json.optString("eventId")
                try {
                    eventValue = json.optString("value")
                } catch (_: Throwable) {
                }
            } catch (_: Throwable) {
            }

            if (StringUtils.isBlank(eventId)) return

            // {"eventId":"e1","value":"v"} logs e1 with v. {"eventId":"e1"} yields an empty value
            // from optString and logs e1 alone.
            if (!StringUtils.isBlank(eventValue)) {
                Analytics.logEventWithValue(eventId, eventValue)
            } else {
                Analytics.logEvent(eventId)
            }
        }

        /**
         * 拦截返回事件，必须H5设置后才能拦截，默认返回。
         *
         * @param intercept 1 拦截物理返回键，其他值不拦截
         */
        @JavascriptInterface
        fun setNeedInterceptBack(intercept: Int) {
            // Only exactly 1 turns interception on; 0, 2 or any other value turns it off.
            needInterceptBack = (intercept == 1)
        }

        /**
         * @param jsonStr 参数定义：Json格式
         * 标题：title
         */
        @JavascriptInterface
        fun setTitle(jsonStr: String?) {
            if (isDestroyed() || getActivity() == null) return
            if (jsonStr == null || StringUtils.isBlank(jsonStr)) return

            val title: String?
            try {
                title = JSONObject(jsonStr).getString("title")
            } catch (_: Throwable) {
                return
            }

            if (title == null || StringUtils.isBlank(title)) return

            ThreadUtils.runOnUiThread({
                // Checked again on the UI thread because destroy() may run between posting and
                // execution.
                if (!isDestroyed()) {
                    getActivity()?.setTitle(title)
                }
            })
        }

        /**
         * @param jsonStr 参数定义：Json格式
         * visibility: 标题栏是否显示：1 显示，其他值隐藏，默认显示
         */
        @JavascriptInterface
        fun setTitleBarVisibility(jsonStr: String?) {
            if (isDestroyed() || getActivity() == null) return
            if (jsonStr == null || StringUtils.isBlank(jsonStr)) return

            val visibility: Int
            try {
                // A missing key defaults to 1, so {} shows the bar and {"visibility":0} hides it.
                visibility = JSONObject(jsonStr).optInt("visibility", 1)
            } catch (_: Throwable) {
                return
            }

            ThreadUtils.runOnUiThread({ getActivity()?.setTitleBarVisible(visibility == 1) })
        }

        /**
         * 设置标题颜色
         *
         * @param jsonStr 参数定义：Json格式
         * 颜色值：alpha 取值0-1，超出范围时取边界值
         */
        @JavascriptInterface
        fun setTitleColor(jsonStr: String?) {
            if (isDestroyed() || getActivity() == null) return
            if (jsonStr == null || StringUtils.isBlank(jsonStr)) return

            val alpha: Float
            try {
                // A missing or non-numeric alpha gives NaN and returns from setTitleColor with no
                // change. Other values are clamped: 1.5 becomes 1f and -0.2 becomes 0f.
                alpha = JSONObject(jsonStr).optDouble("alpha").toFloat().let {
                    when {
                        it.isNaN() -> return
                        it < 0 -> 0f
                        it > 1 -> 1f
                        else -> it
                    }
                }
            } catch (_: Throwable) {
                return
            }

            ThreadUtils.runOnUiThread({ getActivity()?.setTitleBarAlpha(alpha) })
        }

        /**
         * 获取应用版本信息
         */
        @JavascriptInterface
        fun getAppVersion(): String? {
            try {
                return JSONObject().put("versionName", AppInfo.getVersionName())
                    .put("versionCode", AppInfo.getVersionCode()).toString()
            } catch (_: Throwable) {
            }
            return null
        }

        /**
         * 获取手机系统版本信息
         */
        @JavascriptInterface
        fun getOSVersion(): String? {
            try {
                return JSONObject().put("versionName", DeviceInfo.getRelease())
                    .put("versionCode", DeviceInfo.getSdkInt()).toString()
            } catch (_: Throwable) {
            }
            return null
        }

        /**
         * 获取渠道号
         */
        @JavascriptInterface
        fun getAppChannel(): String? {
            try {
                return JSONObject().put("channel", AppInfo.getChannel()).toString()
            } catch (_: Throwable) {
            }
            return null
        }

        @JavascriptInterface
        fun encryptString(text: String?): String? {
            // Blank input returns an empty string without calling SecJob; decryptString follows
            // the same rule.
            if (text == null || StringUtils.isBlank(text)) return ""
            return SecJob.encryptString(text)
        }

        @JavascriptInterface
        fun decryptString(text: String?): String? {
            if (text == null || StringUtils.isBlank(text)) return ""
            return SecJob.decryptString(text)
        }

        @JavascriptInterface
        fun clearWebViewHistory() {
            // Both calls touch views, so they run together on the UI thread.
            ThreadUtils.runOnUiThread({
                getWebView()?.clearHistory()
                getActivity()?.hideBackButton()
            })
        }
    }
}
