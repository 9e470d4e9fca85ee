/*
 * Runs WeChat OAuth sign-in. login stores the listener, lazily creates and registers the IWXAPI,
 * checks that WeChat is installed and sends an auth request. The result comes back through
 * handleIntent and onAuthResponse. On success, an IO-thread task exchanges the authorization code
 * for an access token and open id, then fetches the profile and saves it through WechatUserStore.
 * The API and listener are shared object state. Success and delivered errors both end in release,
 * which detaches the API and clears the listener, so the next login starts fresh.
 */
package app.login

import android.content.Context
import android.content.Intent
import androidx.annotation.StringRes
import app.api.ApiProvider
import app.prefs.WechatUserStore
import app.util2.AppUtils
import com.evtelix.calendar.R
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import app.observer.BaseObserver
import app.async.BackgroundTask
import app.async.ThrowingAction
import mainthread.MainThreadScheduler
import app.tracking.TrackingUtils
import org.json.JSONObject
import appbase.AppContextHolder
import app.thread.ThreadUtils
import schedulers.IoScheduler

/**
 * 微信登录
 */
object WeChatLogin {
    
    /**
     * 微信登录回调接口
     */
    interface WeChatLoginListener {
        fun onSuccess()
        fun onError(message: String?)
    }
    
    /**
     * Created by createApi and set back to null by release, so it is rebuilt after every completed
     * login.
     */
    private var wxApi: IWXAPI? = null
    /**
     * Each login call replaces this, so an earlier caller's pending result goes to the newest
     * listener.
     */
    private var callback: WeChatLoginListener? = null

    /**
     * 登录
     */
    fun login(context: Context?, listener: WeChatLoginListener?) {
        callback = listener
        
        if (wxApi == null) {
            createApi(context)
        }
        
        // createApi swallows failures and skips a null context, so the API can still be missing
        // here.
        if (wxApi == null) {
            showError()
            return
        }
        
        if (!isWeChatInstalled()) {
            showError(R.string.login_install_wechat)
            return
        }
        
        sendAuthRequest()
    }
    
    /**
     * 判断微信是否安装
     */
    private fun isWeChatInstalled(): Boolean {
        val installed = try {
            // If the SDK check throws, this falls back to looking up the WeChat package by name.
            wxApi != null && wxApi!!.isWXAppInstalled
        } catch (e: Exception) {
            false
        }
        return installed || AppUtils.isPackageInstalled("com.tencent.mm")
    }
    
    /**
     * 创建 API
     */
    private fun createApi(context: Context?) {
        if (context != null && wxApi == null) {
            try {
                wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID")
                wxApi?.apply {
                    registerApp("YOUR_WECHAT_APP_ID")
                }
            } catch (e: Exception) {
                /* no op */
            }
        }
    }
    
    /**
     * 释放资源
     */
    fun release() {
        try {
            // Detach errors are ignored, and both fields are cleared regardless.
            wxApi?.detach()
        } catch (e: Exception) {
            /* no op */
        }
        wxApi = null
        callback = null
    }
    
    /**
     * 发送授权请求
     */
    private fun sendAuthRequest() {
        var sent = false
        
        try {
            val req = SendAuth.Req().apply {
                // The snsapi_userinfo scope is what allows the later sns/userinfo profile request.
                scope = "snsapi_userinfo"
                state = "wechat_calendar"
            }
            
            // A null API, a false return or an exception all leave sent false and report the
            // generic failure.
            sent = wxApi?.sendReq(req) ?: false
        } catch (e: Exception) {
            sent = false
        }
        
        if (!sent) {
            showError()
        }
    }

    fun onAuthResponse(resp: BaseResp?) {
        // Any response that is not a SendAuth result is treated as a generic login failure.
        if (resp == null || resp.getType() != ConstantsAPI.COMMAND_SENDAUTH) {
            showError()
            return
        }
        when (resp.errCode) {
            BaseResp.ErrCode.ERR_OK -> {
                // The safe cast yields null for other response classes, which fetchWeChatUser
                // rejects as "resp invalid".
                requestUserInfo(resp as? SendAuth.Resp)
            }
            BaseResp.ErrCode.ERR_USER_CANCEL -> {
                showError(R.string.login_cancel)
            }
            BaseResp.ErrCode.ERR_AUTH_DENIED -> {
                showError(R.string.login_denied)
            }
            else -> showError()
        }
    }

    /**
     * Returns false and reports a generic error when the API, intent or handler is missing, or
     * when the SDK call fails.
     */
    fun handleIntent(intent: Intent?, activity: IWXAPIEventHandler?): Boolean {
        var result = false

        try {
            if (wxApi != null && intent != null && activity != null) {
                result = wxApi!!.handleIntent(intent, activity)
            }
        } catch (e: Exception) {
            result = false
        }

        if (!result) {
            showError()
        }

        return result
    }
    
    /**
     * 显示错误信息
     */
    private fun showError(@StringRes errorMsgResId: Int = R.string.login_fail) {
        // With no listener, nothing is reported and release is not reached; otherwise delivery is
        // posted to the main thread.
        callback?.apply {
            ThreadUtils.runOnMainThread { deliverError(errorMsgResId) }
        }
    }

    /**
     * 请求用户信息
     */
    private fun requestUserInfo(response: SendAuth.Resp?) {
        // fetchWeChatUser makes blocking execute calls, so it runs on the IO scheduler, and
        // results are observed on the main thread.
        BackgroundTask.create { emitter ->
            fetchWeChatUser(response, emitter)
        }.subscribeOn(IoScheduler.io())
            .observeOn(MainThreadScheduler.main())
            .subscribe(object : BaseObserver() {
                override fun onComplete() {
                    callback?.onSuccess()

                    release()
                }

                override fun onError(e: Throwable) {
                    showError()
                }
            })
    }

    private fun deliverError(@StringRes resId: Int) {
        callback?.onError(AppContextHolder.getContext().getString(resId))

        release()
    }

    private fun fetchWeChatUser(
        response: SendAuth.Resp?,
        emitter: ThrowingAction
    ) {
        if (response == null || response.code.isNullOrBlank()) {
            emitter.onError(Exception("resp invalid"))
            return
        }

        // The first OAuth step exchanges the authorization code for an access token and open id.
        val step1Url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID&secret=YOUR_WECHAT_APP_SECRET&code=" +
                response.code + "&grant_type=authorization_code"
        val respStr = ApiProvider.getApi().fetchExternalPage(step1Url).execute()
        if (respStr.isNullOrBlank()) {
            emitter.onError(Exception("oauth2 request error"))
            return
        }
        try {
            val resp = JSONObject(respStr)
            // optString gives an empty string for missing keys, so absent fields fail the blank
            // check below.
            var openId = resp.optString("openid")
            val accessToken = resp.optString("access_token")
            if (accessToken.isNullOrBlank() || openId.isNullOrBlank()) {
                emitter.onError(Exception("oauth2 invalid"))
                return
            }

            val step2Url = "https://api.weixin.qq.com/sns/userinfo?access_token=" +
                    accessToken + "&openid=" + openId
            val userInfoRespStr = ApiProvider.getApi().fetchExternalContent(step2Url)
                .execute()
            if (userInfoRespStr.isNullOrBlank()) {
                emitter.onError(Exception("userInfo request error"))
                return
            }
            try {
                val resp = JSONObject(userInfoRespStr)
                // openId is replaced with the profile's value, so tracking uses that value, or an
                // empty string if the profile omits it.
                openId = resp.optString("openid")
                val headImgUrl = resp.optString("headimgurl")
                val nickName = resp.optString("nickname")
                val sex = resp.optInt("sex")
                val unionId = resp.optString("unionid")
                // Success depends solely on whether the store accepts the profile fields.
                if (WechatUserStore.saveWechatUserInfo(openId, headImgUrl, nickName, sex, unionId)) {
                    emitter.onSuccess()
                }
                else {
                    emitter.onError(Exception("userInfo invalid"))
                }
            } catch (e: Exception) {
                emitter.onError(Exception("userInfo json exception"))
            }

            // Tracking runs after the profile step whether saving succeeded or failed, but not
            // after a blank profile response.
            TrackingUtils.track(openId)
        } catch (e: Exception) {
            emitter.onError(Exception("oauth2 json exception"))
        }
    }
}
