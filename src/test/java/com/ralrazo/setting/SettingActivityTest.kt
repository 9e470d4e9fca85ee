/*
 * Exercises the settings and about screens under Robolectric. The week-start switch is flipped
 * twice, and CalendarUtils must report Monday or Sunday to match the switch each time. The
 * resident-notification row must be hidden on the official channel and shown once AppInfo's
 * channel field is rewritten by reflection, where its switch writes straight to the preference.
 * The privacy link must open the web screen with the privacy URL built from ApiService, and the
 * page served there must contain the policy title.
 */
package com.ralrazo.setting

import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import app.api.ApiService
import app.navigation.CalendarUtils
import app.prefs.CommonConfigPrefs
import appbase.AppInfo
import com.evtelix.calendar.R
import com.evtelix.huangli.activity.WebViewActivity
import com.kyleduo.switchbutton.SwitchButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.StubServer
import java.net.URL
import java.time.Duration
import java.util.Calendar

/** Settings: the week-start switch is kept and read back by the calendar code that lays out the weeks. */
@RunWith(RobolectricTestRunner::class)
class SettingActivityTest {

    @Test
    fun theWeekStartSwitchIsReadBackByTheCalendar() {
        val activity = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        val weekStart = activity.findViewById<SwitchButton>(R.id.sb_week_start)

        // Flipping instead of setting a fixed value makes the test hold whichever day was saved
        // before; the second flip checks the way back.
        weekStart.isChecked = !weekStart.isChecked
        // Idling runs any work the switch's listener posted before the preference is read back.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(if (weekStart.isChecked) Calendar.MONDAY else Calendar.SUNDAY, CalendarUtils.getWeekStartDay())

        weekStart.isChecked = !weekStart.isChecked
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(if (weekStart.isChecked) Calendar.MONDAY else Calendar.SUNDAY, CalendarUtils.getWeekStartDay())
    }

    /** The resident-notification row shows only on the channels whose code wires its switch. */
    @Test
    fun theResidentNotificationRowShowsOnlyWhereItsSwitchWorks() {
        // Precondition: the build's channel must be official for the hidden row to be the expected
        // case.
        assertEquals("official", AppInfo.getChannel())
        val plain = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        assertEquals(View.GONE, plain.findViewById<View>(R.id.ll_resident_notification).visibility)
        assertEquals(View.GONE, plain.findViewById<View>(R.id.space_resident_notification).visibility)

        // The channel is a private static field, so reflection overwrites it; the activity built
        // next reads the new value.
        AppInfo::class.java.getDeclaredField("channel").apply { isAccessible = true }.set(null, "vivo")
        val vivo = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, vivo.findViewById<View>(R.id.ll_resident_notification).visibility)
        val switch = vivo.findViewById<SwitchButton>(R.id.sb_resident_notification)
        switch.isChecked = !switch.isChecked
        // No looper idle comes first, so the preference must already match as soon as the switch
        // changes.
        assertEquals(switch.isChecked, CommonConfigPrefs.isResidentNotificationEnabled())
    }

    /** About → 隐私政策 opens the web page screen on the stand-in's page, and its layout settles. */
    @Test
    fun thePrivacyPolicyOpensOnItsPageAndItsScreenSettles() {
        val app = RuntimeEnvironment.getApplication()
        StubServer.start()
        // Points the API host at the local test server, so the URL the web screen is given and the
        // fetch at the end both resolve there.
        ApiService.setHostUrl(StubServer.baseUrl())
        val about = Robolectric.buildActivity(AboutUsActivity::class.java).setup().get()
        about.findViewById<View>(R.id.ll_privacy_policy).performClick()

        val web = Robolectric.buildActivity(WebViewActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // The page's progress moves the bar: one layout follows, and then the main thread is idle.
        val webView = web.findViewById<WebView>(R.id.web_view)
        // Calling the chrome client's progress callback by hand moves the progress bar without a
        // real page load.
        shadowOf(webView).webChromeClient.onProgressChanged(webView, 50)
        val looper = shadowOf(Looper.getMainLooper())
        var tasks = 0
        // Runs at most 500 queued tasks one by one: if layout keeps posting new work, the loop
        // stops and the next assertion fails instead of the test hanging.
        while (!looper.isIdle && tasks++ < 500) looper.runOneTask()
        assertTrue("the web page screen keeps laying out", looper.isIdle)
        assertEquals(app.getString(R.string.privacy_policy), web.findViewById<TextView>(R.id.tv_title).text.toString())
        // The expected URL is built from ApiService the same way, so the check holds for whatever
        // host was set above.
        val url = ApiService.getHostUrl() + ApiService.getPrivacyUrl()
        assertEquals(url, web.intent.getStringExtra("webview_url"))
        // Fetches the page from the local server over HTTP and checks that it carries the policy
        // title.
        assertTrue(URL(url).readText().contains(app.getString(R.string.privacy_policy)))
    }
}
