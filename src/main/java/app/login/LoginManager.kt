/*
 * Keeps login state on top of the WeChat login flow and the account API. The token is the stored
 * WeChat open id, so a user counts as logged in when that id is non-blank. Successful logins and
 * state clearing post LoginStatusEvent through EventBus so subscribers can refresh. Results reach
 * the caller through LoginCallback and are also shown as toasts.
 */
package app.login

import analytics.Analytics
import android.content.Context
import app.api.ApiProvider
import app.api.reporting.ReportSender
import org.greenrobot.eventbus.EventBus
import app.model.flags.LoginStatusEvent
import app.model.flags.NoticeEvent
import app.prefs.WechatUserStore
import app.util2.ToastUtils
import com.base.http.BaseHttp
import com.base.http.Call
import com.base.http.Callback
import com.base.http.bean.Response
import com.evtelix.calendar.R

/**
 * 登录状态管理器
 */
object LoginManager {
    
    /**
     * 登录回调接口
     */
    interface LoginCallback {
        fun onSuccess()
        fun onFailure()
    }
    
    /**
     * 注销账号
     */
    fun closeAccount(callback: LoginCallback?) {
        // The token is read here, before clearLoginState runs; clearLoginState executes right
        // after enqueueing, without waiting for the response.
        ApiProvider.getApi().closeAccount(getToken()).enqueue(object : Callback<Response<Any>> {
            override fun onResponse(
                call: Call<Response<Any>>?,
                response: Response<Any>?
            ) {
                // A null response or one that BaseHttp does not accept is handled the same as a
                // network failure.
                if (response != null && BaseHttp.responseOK(response)) {
                    callback?.onSuccess()
                    ToastUtils.showToast(R.string.close_account_success)
                }
                else {
                    callback?.onFailure()
                    ToastUtils.showToast(R.string.close_account_fail)
                }
            }

            override fun onFailure(call: Call<Response<Any>>?, t: Throwable?) {
                callback?.onFailure()
                ToastUtils.showToast(R.string.close_account_fail)
            }
        })
        clearLoginState()
    }
    
    /**
     * 获取 Token
     */
    fun getToken(): String {
        return WechatUserStore.getWechatOpenId()
    }
    
    /**
     * 判断是否已登录
     */
    fun isLoggedIn(): Boolean {
        // A whitespace-only id also counts as logged out.
        return !getToken().isBlank()
    }
    
    /**
     * 微信登录
     */
    fun loginWithWeChat(context: Context?, callback: LoginCallback?) {
        WeChatLogin.login(context, object : WeChatLogin.WeChatLoginListener {
            override fun onSuccess() {
                // 发送登录状态变化事件
                EventBus.getDefault().post(LoginStatusEvent())

                // The report request is sent after subscribers are notified and before the
                // caller's callback.
                ReportSender.sendRequest()

                callback?.onSuccess()

                ToastUtils.showToast(R.string.login_success)

                Analytics.logEvent("login_success")
            }

            override fun onError(message: String?) {
                callback?.onFailure()

                ToastUtils.showMessage(message)
            }
        })

        // This is logged as soon as the flow starts, so it always precedes login_success.
        Analytics.logEvent("login_start")
    }
    
    /**
     * 清除登录状态
     */
    fun clearLoginState() {
        // Removes the stored head image file, then posts both events so login- and
        // notice-dependent views refresh.
        WechatUserStore.clearWechatHeadimgFile()

        EventBus.getDefault().post(LoginStatusEvent())
        EventBus.getDefault().post(NoticeEvent())
    }
    
    /**
     * 释放资源
     */
    fun release() {
        // Drops the WeChat API instance and the pending listener held by WeChatLogin.
        WeChatLogin.release()
    }
}
