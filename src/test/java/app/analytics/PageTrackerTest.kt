package app.analytics

import ad.init.AdConfig
import ad.init.AppIdentity
import analytics.RecordedEvents
import android.content.Intent
import android.os.Looper
import app.api.AppApiOnStubServer
import com.ralrazo.home.fortune.fragment.FortuneTabFragment
import com.ralrazo.home.view.HomeActivity
import com.sdk.adsdk.http.api.AdApiList
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.StubServer

/** The home screen's tabs are reported to analytics as pages: one starts when it shows. */
@RunWith(RobolectricTestRunner::class)
class PageTrackerTest {

    @Test
    fun theTabThatTheHomeScreenShowsStartsItsPage() {
        AppApiOnStubServer.start()
        AppIdentity.init(RuntimeEnvironment.getApplication(), AdConfig.AdConfigBuilder().setAppName("com.evtelix.calendar").build())
        AdApiList.VALID_API = StubServer.adApiUrl()
        AdApiList.URGENT_API = StubServer.adApiUrl()
        val intent = Intent(RuntimeEnvironment.getApplication(), HomeActivity::class.java).putExtra("indicator", 3)
        Robolectric.buildActivity(HomeActivity::class.java, intent).setup()

        // The page calls run on a worker; an end waits up to 3 s for its page to have started.
        val page = FortuneTabFragment::class.java.name
        val end = System.currentTimeMillis() + 5_000
        while (page !in RecordedEvents.of("page_start") + RecordedEvents.of("page_end") && System.currentTimeMillis() < end) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(listOf(page), RecordedEvents.of("page_start"))
        assertEquals(emptyList<String>(), RecordedEvents.of("page_end"))
    }
}
