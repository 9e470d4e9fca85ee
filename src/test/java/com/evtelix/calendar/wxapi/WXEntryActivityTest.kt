/*
 * Runs WeChat sign-in through the settings page and then account closing. signIn clicks the login
 * row and its dialog button, then returns the auth request that was sent. answer replies with the
 * request's state, and waitFor drives the main looper until the screen shows the outcome.
 * installWeChat runs before each test, so StubServer serves ApiService and a signed com.tencent.mm
 * is installed. One test signs in and closes the account through the about page; the other cancels
 * and stays signed out.
 */
package com.evtelix.calendar.wxapi

import android.app.Application
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.api.ApiService
import app.login.LoginManager
import app.prefs.WechatUserStore
import appbase.AppContextHolder
import com.evtelix.calendar.R
import com.ralrazo.setting.AboutUsActivity
import com.ralrazo.setting.CloseAccountActivity
import com.ralrazo.setting.SettingActivity
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.StubServer
import java.time.Duration

/**
 * WeChat sign-in from the settings page. The test plays WeChat: an installed com.tencent.mm, and its
 * answer sent by the open SDK's own channel to this app's WXEntryActivity. The code is exchanged with
 * the stand-in's sign-in endpoints (/sns/...).
 */
@RunWith(RobolectricTestRunner::class)
class WXEntryActivityTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun installWeChat() {
        AppContextHolder.context = app
        StubServer.start()
        // Set before any activity is built, so the code exchange goes to StubServer.
        ApiService.setBaseUrl(StubServer.appApiUrl())
        // WeChat's own signing certificate, as the SDK checks it (read from the SDK, not copied).
        val certificate = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE")
            .apply { isAccessible = true }.get(null) as String
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"
            // Installed only in Robolectric's package manager, so the SDK's lookup of
            // com.tencent.mm finds it with that signature.
            signatures = arrayOf(Signature(certificate))
        })
    }

    @Test
    fun aWeChatSignInShowsTheUserAndTheirAccountCanBeClosed() {
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        // An ERR_OK reply carries the code that the app exchanges for the user; answer() adds the
        // state.
        answer(signIn(settings), SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK; code = "code-1" })
        waitFor { LoginManager.isLoggedIn() && settings.findViewById<View>(R.id.ll_user_info).visibility == View.VISIBLE }
        // The name shown must equal the stored nickname and must not be blank, so a blank nickname
        // on both sides cannot pass.
        assertEquals(WechatUserStore.getWechatNickname(), settings.findViewById<TextView>(R.id.tv_name).text.toString())
        assertTrue(WechatUserStore.getWechatNickname().isNotBlank())
        assertEquals(View.GONE, settings.findViewById<View>(R.id.ll_login).visibility)

        val about = Robolectric.buildActivity(AboutUsActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, about.findViewById<View>(R.id.ll_close_account).visibility)
        about.findViewById<View>(R.id.ll_close_account).performClick()
        // The close-account row's click queued the start of CloseAccountActivity, and that intent
        // is used to build it.
        val close = Robolectric.buildActivity(CloseAccountActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        close.findViewById<View>(R.id.tv_tips).performClick()
        // tv_tips is clicked before tv_confirm, and the confirm opens the dialog whose button is
        // labelled close_account_dialog_btn.
        close.findViewById<View>(R.id.tv_confirm).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        clickText(ShadowDialog.getLatestDialog().window!!.decorView, app.getString(R.string.close_account_dialog_btn))
        // The finish and the success toast are each awaited separately, within waitFor's 20 s.
        waitFor { close.isFinishing }
        waitFor { ShadowToast.getTextOfLatestToast() == app.getString(R.string.close_account_success) }
        assertFalse(LoginManager.isLoggedIn())
        // The about page built earlier now hides its close-account row, so it reflects the
        // sign-out without being rebuilt.
        assertEquals(View.GONE, about.findViewById<View>(R.id.ll_close_account).visibility)
    }

    @Test
    fun aCancelledSignInLeavesTheUserSignedOut() {
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        answer(signIn(settings), SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_USER_CANCEL })
        waitFor { ShadowToast.getTextOfLatestToast() == app.getString(R.string.login_cancel) }
        assertFalse(LoginManager.isLoggedIn())
        assertEquals(View.VISIBLE, settings.findViewById<View>(R.id.ll_login).visibility)
    }

    /** The 登录 row and "同意并登录": the auth request goes to WeChat. */
    private fun signIn(settings: SettingActivity): SendAuth.Req {
        settings.findViewById<View>(R.id.ll_login).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Clicks the dialog button labelled login_dialog_btn, found by its text in the dialog's
        // window.
        clickText(ShadowDialog.getLatestDialog().window!!.decorView, app.getString(R.string.login_dialog_btn))
        val request = shadowOf(app).nextStartedActivity
        assertEquals("com.tencent.mm", request.component!!.packageName)
        // The request's extras rebuild the SendAuth.Req, which gives answer() the state to echo
        // back.
        return SendAuth.Req(request.extras)
    }

    /** WeChat's part: its answer to the request, sent back through the open SDK's channel. */
    private fun answer(request: SendAuth.Req, resp: SendAuth.Resp) {
        // Copies the request's state into the reply, as a reply to that request would carry it.
        resp.state = request.state
        val bundle = Bundle()
        resp.toBundle(bundle)
        // MMessageActV2 sends the bundle as the extras of an activity start in targetPkgName,
        // which Robolectric queues instead of launching.
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token")
        MMessageActV2.send(app, MMessageActV2.Args().apply { targetPkgName = app.packageName; this.bundle = bundle })
        val delivered: Intent = shadowOf(app).nextStartedActivity
        assertEquals(WXEntryActivity::class.java.name, delivered.component!!.className)
        // Registered, and open to WeChat's process.
        assertTrue(app.packageManager.resolveActivity(delivered, 0)!!.activityInfo.exported)
        // Built from the delivered intent, the entry activity handles the reply and finishes at
        // once.
        assertTrue(Robolectric.buildActivity(WXEntryActivity::class.java, delivered).setup().get().isFinishing)
    }

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20000
        while (!condition() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            // idleFor moves the looper clock 20 ms each round, so delayed posts run too. The final
            // assert fails the test if 20 s pass first.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
        assertTrue(condition())
    }

    private fun clickText(view: View, text: String): Boolean {
        // Matches exact text depth-first; the first match is clicked and the search stops.
        if (view is TextView && view.text.toString() == text) return view.performClick()
        if (view is ViewGroup) for (i in 0 until view.childCount) if (clickText(view.getChildAt(i), text)) return true
        return false
    }
}
