package com.evtelix.calendar.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import app.login.WeChatLogin
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

/**
 * 微信回调页面: the WeChat open SDK delivers its answers to this class by its fixed name
 * (package + ".wxapi.WXEntryActivity"). The answer goes on to WeChatLogin and the page closes.
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WeChatLogin.handleIntent(intent, this)
        finish()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        WeChatLogin.handleIntent(intent, this)
        finish()
    }

    override fun onReq(req: BaseReq?) {
    }

    override fun onResp(resp: BaseResp?) {
        WeChatLogin.onAuthResponse(resp)
    }
}
