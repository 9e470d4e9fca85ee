/*
 * Starts the app API stub, then points ApiService at the same URL with its port swapped for a
 * closed one, so the holiday request cannot connect. FestivalGatherActivity opens with its one
 * StatutoryHolidayFragment. The test runs the looper until the loading view stops being VISIBLE,
 * for up to 10 seconds, then expects the loading view gone and the error view shown.
 */
package com.ralrazo.festival

import android.os.Looper
import android.view.View
import app.api.ApiService
import app.api.AppApiOnStubServer
import com.evtelix.calendar.R
import com.ralrazo.festival.activity.FestivalGatherActivity
import com.ralrazo.festival.fragment.StatutoryHolidayFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.StubServer
import java.net.ServerSocket
import java.net.URI

/** The festival screen's statutory holiday page, which opens by default. */
@RunWith(RobolectricTestRunner::class)
class StatutoryHolidayFragmentTest {

    @Test
    fun aFailedLoadWithNothingStoredEndsOnTheRetryPage() {
        AppApiOnStubServer.start()
        // A port that nothing listens on: the holiday request fails.
        val closedPort = ServerSocket(0).use { it.localPort }
        // Only the ":port" part taken from baseUrl is replaced, so the host and path of the API
        // URL stay the same.
        ApiService.setBaseUrl(StubServer.appApiUrl().replace(":${URI(StubServer.baseUrl()).port}", ":$closedPort"))
        val screen = Robolectric.buildActivity(FestivalGatherActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // single() fails the test if the activity holds no StatutoryHolidayFragment, or more than
        // one.
        val page = screen.supportFragmentManager.fragments.filterIsInstance<StatutoryHolidayFragment>().single().requireView()
        val loading = page.findViewById<View>(R.id.view_loading)
        val end = System.currentTimeMillis() + 10_000
        // The loop stops as soon as the loading view leaves VISIBLE. If it does not, the
        // assertions fail after 10 seconds.
        while (loading.visibility == View.VISIBLE && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(View.GONE, loading.visibility)
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.view_error).visibility)
    }
}
