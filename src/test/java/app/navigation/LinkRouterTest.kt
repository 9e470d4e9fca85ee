/*
 * Drives LinkRouter through the onClick of an AdBase and of a CardCommon item, and reads each
 * launch from Robolectric's record of started activities. With urlType 1, WebViewActivity opens
 * with the url and title as extras. With urlType 2, the url is treated as an app link and the
 * screen registered for it opens. Launches stop once the security-manager preferences mark the app
 * inactive. openExternalUrl refuses an https link and starts nothing.
 */
package app.navigation

import android.content.Context
import com.evtelix.huangli.activity.WebViewActivity
import com.ralrazo.historytoday.view.HistoryTodayActivity
import com.ralrazo.http.entity.ad.AdBase
import com.ralrazo.http.entity.card.CardCommon
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A tapped ad or card opens its link through LinkRouter, by the link's jump type. */
@RunWith(RobolectricTestRunner::class)
class LinkRouterTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun aWebLinkOpensTheWebPageUntilTheSecurityCheckFlagsTheApp() {
        val ad = AdBase().apply { urlType = 1; url = "https://example.com/a"; title = "黄历" }
        ad.onClick(app, false)
        val page = shadowOf(app).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, page.component!!.className)
        assertEquals("https://example.com/a", page.getStringExtra("webview_url"))
        assertEquals("黄历", page.getStringExtra("webview_title"))

        // commit() writes at once, so the next click sees the value "1" under this key, and that
        // value blocks the launch.
        app.getSharedPreferences("preferences_security_manager", Context.MODE_PRIVATE).edit()
            .putString("key_is_app_not_active", "1").commit()
        ad.onClick(app, false)
        // A null nextStartedActivity shows that the click after the flag started nothing.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun anAppLinkOpensItsScreenAndAnHttpLinkIsNoAppLink() {
        CardCommon.CardItem().apply { urlType = 2; url = "com.evtelix.calendar://historytoday/android" }.onClick(app)
        assertEquals(HistoryTodayActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // openExternalUrl returns false for an https url and launches nothing for it.
        assertFalse(LinkRouter.openExternalUrl(app, "https://example.com/a"))
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
