/*
 * Calendar-page bridge. init() registers a CalendarJsInterface under the JS name common and sets
 * adController from BirthdayReminder.loadUserInfo(). Native code pushes lamp-instruction clicks,
 * login success and reward-video status into the page through javascript: calls, each skipped once
 * the bridge is destroyed. The interface adds profile getters over adController, clipboard copy
 * with an optional app launch, and lamp events posted on the default EventBus. It also provides
 * encrypted pay-order data, login, and reward-video playback whose listener reports back through
 * notifyAdStatus.
 */
package h5.bridge

import android.annotation.SuppressLint
import android.content.Intent
import android.webkit.JavascriptInterface
import android.webkit.WebView
import request.AdRequest
import callback.AdListener
import app.birthday.BirthdayReminder
import app.fortune.model.BirthInfo
import appbase.AppContextHolder
import app.login.LoginManager
import app.model.flags.NoticeEvent
import app.navigation.ActivityNavigator
import app.thread.ThreadUtils
import app.tracking.TrackingUtils
import app.util2.JsonParser
import app.util2.ToastUtils
import com.evtelix.huangli.activity.WebViewActivity
import com.ralrazo.http.entity.NoticeItem
import com.evtelix.calendar.R
import org.json.JSONObject
import org.greenrobot.eventbus.EventBus
import strings.StringUtils

class CalendarWebBridge(activity: WebViewActivity?, webView: WebView?) : BaseWebBridge(activity, webView) {
    /**
     * Read by the profile getters; when it is null they return null, -1 or false.
     */
    private var adController: BirthInfo? = null

    @SuppressLint("AddJavascriptInterface")
    override fun init() {
        getWebView()?.addJavascriptInterface(CalendarJsInterface(), "common")
        adController = BirthdayReminder.loadUserInfo()
    }

    fun notifyLampInstructionsClicked() {
        if (getWebView() == null || isDestroyed()) return
        getWebView()?.loadUrl("javascript:onLampInstructionsClicked()")
    }

    fun notifyLoginSuccess() {
        if (getWebView() == null || isDestroyed()) return
        getWebView()?.loadUrl("javascript:loginSuccess()")
    }

    /**
     * Status codes sent to the page are 1 complete, 2 failed, 3 closed, and 4 then 5 on finish.
     * Status 3, for example, loads onRewardVideoCallback('{"status":3}').
     */
    fun notifyAdStatus(adStatus: Int) {
        if (getWebView() == null || isDestroyed()) return

        val callbackStr = try {
            JSONObject().put("status", adStatus).toString()
        } catch (_: Throwable) {
            return
        }

        if (StringUtils.isBlank(callbackStr)) return

        // loadUrl is a WebView call, so it is posted to the UI thread.
        ThreadUtils.runOnUiThread({
            getWebView()?.loadUrl("javascript:onRewardVideoCallback('$callbackStr')")
        })
    }

    inner class CalendarJsInterface : BaseJsInterface() {
        /** 用户姓名 */
        @JavascriptInterface
        fun getUserName(): String? {
            return adController?.name
        }

        /** 用户出生日期年 */
        @JavascriptInterface
        fun getUserBornYear(): Int {
            return adController?.year ?: -1
        }

        /** 用户出生日期月 */
        @JavascriptInterface
        fun getUserBornMonth(): Int {
            return adController?.month ?: -1
        }

        /** 用户出生日期日 */
        @JavascriptInterface
        fun getUserBornDay(): Int {
            return adController?.day ?: -1
        }

        /** 用户出生时辰时 */
        @JavascriptInterface
        fun getUserBornHour(): Int {
            // Returns 0 whenever adController is set and -1 otherwise; none of its fields is read.
            // getUserBornMinute follows the same rule.
            return if (adController == null) -1 else 0
        }

        /** 用户出生时辰分 */
        @JavascriptInterface
        fun getUserBornMinute(): Int {
            return if (adController == null) -1 else 0
        }

        /** 用户出生日期是否为阴历 */
        @JavascriptInterface
        fun isUserLunarType(): Boolean {
            return adController?.isLunar ?: false
        }

        /** 用户性别 */
        @JavascriptInterface
        fun getUserGender(): String? {
            return adController?.gender
        }

        /** 复制到剪贴板并跳转APP */
        @JavascriptInterface
        fun copyAndJump(userInfo: String?) {
            if (userInfo == null || StringUtils.isBlank(userInfo)) return

            // Declared outside the try so the catch can still show it when a later step throws.
            var failToast: String? = null
            try {
                val jo = JSONObject(userInfo)
                val copyText = jo.optString("text")
                val pkgName = jo.optString("packageName")
                val successToast = jo.optString("successToast")
                failToast = jo.optString("failToast")

                // 复制文本到剪贴板
                ActivityNavigator.copyText(copyText)

                // The text is already copied here, so it stays on the clipboard even if the launch
                // fails. getLaunchIntentForPackage returns null when the package has no launchable
                // activity, for example when it is not installed.
                val launchIntent = AppContextHolder.getContext().packageManager
                    .getLaunchIntentForPackage(pkgName)
                if (launchIntent == null) {
                    // 跳转失败
                    ToastUtils.show(failToast)
                    return
                }

                launchIntent.apply {
                    addCategory(Intent.CATEGORY_LAUNCHER)
                    // NEW_TASK is needed because the intent is started from the application
                    // context, not an activity.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                AppContextHolder.getContext().startActivity(launchIntent)
                ToastUtils.show(successToast)
            } catch (_: Throwable) {
                ToastUtils.show(failToast)
            }
        }

        /** 复制文字到剪贴板 */
        @JavascriptInterface
        fun copyToClipboard(userInfo: String?) {
            try {
                // Any failure, including malformed JSON, is swallowed with no toast; the success
                // toast shows only after the copy returns.
                if (userInfo == null || StringUtils.isBlank(userInfo)) return

                val jo = JSONObject(userInfo)
                val copyText = jo.optString("text")

                // 复制文本到剪贴板
                ActivityNavigator.copyText(copyText)
                ToastUtils.show(R.string.copy_success)
            } catch (_: Throwable) {
            }
        }

        /**
         * 删除灯
         *
         * @param bd 参数定义：灯的信息，JSON格式
         */
        @JavascriptInterface
        fun onDeleteLamp(bd: String?) {
            // JsonParser turns bd into a NoticeItem.NoticeLamp, which is wrapped in a NoticeEvent
            // for EventBus subscribers.
            EventBus.getDefault()
                .post(NoticeEvent(JsonParser.fromJson(bd, NoticeItem.NoticeLamp::class.java)))
        }

        /**
         * 点亮灯
         */
        @JavascriptInterface
        fun onLightLamp(light: Boolean) {
            // Posts NoticeEvent(false) whatever the light argument is.
            EventBus.getDefault().post(NoticeEvent(false))
        }

        @JavascriptInterface
        fun getEncryptPayOrderData(orderNo: String?): String? {
            try {
                // org.json drops the key when orderNo is null, so extra then holds only the passid
                // and send_time added by getEncryptData.
                val extraObj = JSONObject().put("orderNo", orderNo).toString()
                return getEncryptData(extraObj)
            } catch (_: Throwable) {
            }
            return null
        }

        @JavascriptInterface
        fun startLogin() {
            // Needs a live activity. On success the page's loginSuccess() runs through
            // notifyLoginSuccess; a failure sends nothing to the page.
            if (isDestroyed()) return
            val activity = getActivity() ?: return

            LoginManager.loginWithWeChat(
                activity,
                object : LoginManager.LoginCallback {
                    override fun onSuccess() {
                        this@CalendarWebBridge.notifyLoginSuccess()
                    }

                    override fun onFailure() {
                    }
                }
            )
        }

        @JavascriptInterface
        fun playRewardVideo(data: String?) {
            if (data == null || StringUtils.isBlank(data)) return

            var adPos = 0
            var csjAdId: String?
            var gdtAdId: String?
            var bdAdId: String?
            try {
                val json = JSONObject(data)
                // Missing keys fall back to 0 for adPos and empty strings for the ids; only
                // unparseable JSON aborts.
                adPos = json.optInt("adPos")
                csjAdId = json.optString("csjAdId")
                gdtAdId = json.optString("gdtAdId")
                bdAdId = json.optString("bdAdId")
            } catch (_: Throwable) {
                return
            }

            // Each listener outcome maps to a status code for the page; onShow, retry and click
            // callbacks send nothing.
            val adRequest = AdRequest.Builder()
                .setAdPlacement(adPos)
                .setCsjSlotId(csjAdId)
                .setGdtSlotId(gdtAdId)
                .setBdSlotId(bdAdId)
                .setActivity(getActivity())
                .setAdListener(object : AdListener {
                    override fun onComplete() {
                        notifyAdStatus(1)
                    }

                    override fun onFailed(errorCode: Int) {
                        notifyAdStatus(2)
                    }

                    override fun onClose() {
                        notifyAdStatus(3)
                    }

                    override fun onFinish() {
                        notifyAdStatus(4)
                        notifyAdStatus(5)
                    }

                    override fun onShow() {
                    }

                    override fun onRetryDialog(type: Int) {
                    }

                    override fun onRetryCancelled(type: Int) {
                    }

                    override fun onAdClick() {
                    }
                })
                .build()

            // This method runs on the WebView's JavaScript thread, so showing the video is posted
            // to the UI thread.
            ThreadUtils.runOnUiThread({ TrackingUtils.showRewardVideo(adRequest) })
        }
    }
}
