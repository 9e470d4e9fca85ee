package com.ralrazo.home.fortune.fragment

import android.content.Intent
import android.os.Looper
import android.view.View
import ad.init.AdConfig
import ad.init.AppIdentity
import app.api.AppApiOnStubServer
import com.evtelix.calendar.R
import com.ralrazo.home.view.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.sdk.adsdk.http.api.AdApiList
import server.StubServer

@RunWith(RobolectricTestRunner::class)
class FortuneTabFragmentTest {

    @Test
    fun theSamplePageShowsWithoutBirthData() {
        AppApiOnStubServer.start()
        // As the start does after the privacy consent, before the home screen: the ad SDK's app id and server.
        AppIdentity.init(RuntimeEnvironment.getApplication(), AdConfig.AdConfigBuilder().setAppName("com.evtelix.calendar").build())
        AdApiList.VALID_API = StubServer.adApiUrl()
        AdApiList.URGENT_API = StubServer.adApiUrl()
        // No birth data stored: the fortune tab (indicator 3) opens on the sample.
        val intent = Intent(RuntimeEnvironment.getApplication(), HomeActivity::class.java).putExtra("indicator", 3)
        val home = Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        val tab = home.supportFragmentManager.fragments.filterIsInstance<FortuneTabFragment>().single()
        val page = tab.childFragmentManager.fragments.single()
        assertTrue(page is FortuneSampleFragment)
        assertEquals(View.VISIBLE, page.requireView().findViewById<View>(R.id.tv_example).visibility)
        assertEquals(View.GONE, page.requireView().findViewById<View>(R.id.tv_edit_info).visibility)

        // The request without a person answers the demo, which the sample then shows.
        val sample = page as FortuneSampleFragment
        val end = System.currentTimeMillis() + 10_000
        while (sample.sampleContent.visibility != View.VISIBLE && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(View.VISIBLE, sample.sampleContent.visibility)
        assertEquals(View.GONE, tab.errorView.visibility)
    }
}
