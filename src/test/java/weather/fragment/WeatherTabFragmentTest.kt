/*
 * Opens HomeActivity on the weather tab with no active network and checks that the error view
 * shows. It then puts the network back, taps retry and waits up to ten seconds for the refresh
 * layout to show with the loading view gone. Before that, the app API, the ad SDK's identity and
 * both ad URLs point at the stub server. The city with id 101010100 from the unpacked bundled
 * database is saved as the user's city.
 */
package weather.fragment

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import ad.init.AdConfig
import ad.init.AppIdentity
import app.api.AppApiOnStubServer
import app.calendar.db.CityDatabase
import app.city.UserCityStore
import com.evtelix.calendar.R
import com.ralrazo.home.view.HomeActivity
import com.ralrazo.home.weather.fragment.WeatherTabFragment
import com.sdk.adsdk.http.api.AdApiList
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.StubServer

@RunWith(RobolectricTestRunner::class)
class WeatherTabFragmentTest {

    @Test
    fun retryingAfterAnOfflineStartLoadsTheChosenCitysWeather() {
        val context = RuntimeEnvironment.getApplication()
        AppApiOnStubServer.start()
        AppIdentity.init(context, AdConfig.AdConfigBuilder().setAppName("com.evtelix.calendar").build())
        AdApiList.VALID_API = StubServer.adApiUrl()
        AdApiList.URGENT_API = StubServer.adApiUrl()
        CityDatabase.unzipBundledDatabase()
        UserCityStore.saveUserCity(context, CityDatabase.findCityById("101010100", null, false))

        // The weather tab (indicator 2) opens while offline and shows the error view.
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Kept so that the same network info can be set back before the retry.
        val network = connectivity.activeNetworkInfo
        // With no active network info, code that reads activeNetworkInfo sees the device as
        // offline.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val intent = Intent(context, HomeActivity::class.java).putExtra("indicator", 2)
        val home = Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get()
        // Runs what setup queued on the main looper before the error view is checked.
        shadowOf(Looper.getMainLooper()).idle()
        // single() fails the test unless exactly one WeatherTabFragment is attached.
        val root = home.supportFragmentManager.fragments.filterIsInstance<WeatherTabFragment>().single().requireView()
        val errorView = root.findViewById<View>(R.id.view_error)
        assertEquals(View.VISIBLE, errorView.visibility)

        // Back online, the retry button loads the same city's weather.
        shadowOf(connectivity).setActiveNetworkInfo(network)
        errorView.findViewById<View>(R.id.adsdk_tv_retry).performClick()
        val refreshLayout = root.findViewById<View>(R.id.refresh_layout)
        val end = System.currentTimeMillis() + 10_000
        // Sleeps and idles in turn until the refresh layout shows or ten seconds pass; a timeout
        // falls through to the asserts below, which then fail.
        while (refreshLayout.visibility != View.VISIBLE && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(View.VISIBLE, refreshLayout.visibility)
        assertEquals(View.GONE, root.findViewById<View>(R.id.view_loading).visibility)
    }
}
