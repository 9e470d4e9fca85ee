package app.notification

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Parcel
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.calendar.db.CityDatabase
import app.city.UserCityStore
import app.daemon.DaemonManager
import app.fortune.WeatherHelper
import app.parcel.ParcelInfo
import com.evtelix.calendar.R
import com.google.gson.Gson
import com.ralrazo.app.CalendarApplication
import com.ralrazo.http.entity.weather.WeatherDetailEntity
import com.ralrazo.notification.ResidentService
import com.ralrazo.startup.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The resident notification the start posts (date, almanac and weather in one ongoing row), its tap and its weather. */
@RunWith(RobolectricTestRunner::class)
class ResidentNotificationTest {
    private val app = RuntimeEnvironment.getApplication()
    private val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /** Loaded on the io thread, then shown from the main thread, or by ResidentService when the daemon is on. */
    private fun awaitPosted(): Notification {
        var posted: Notification? = null
        for (i in 0 until 100) {
            ShadowLooper.idleMainLooper()
            // A start with no model is the daemon library's own, not this load.
            generateSequence { shadowOf(app).nextStartedService }
                .filter { it.hasExtra("key_resident_notification_model") }
                .forEach { Robolectric.buildService(ResidentService::class.java, it).create().startCommand(0, 1) }
            posted = shadowOf(manager).getNotification(20201004)
            if (posted != null) break
            Thread.sleep(50)
        }
        return posted!!
    }

    @Test
    fun theResidentNotificationIsPostedOngoingWithItsOwnLayout() {
        NotificationHelper.loadAndShowResidentNotification()
        val posted = awaitPosted()
        assertTrue(posted.flags and Notification.FLAG_ONGOING_EVENT != 0)
        assertEquals(R.layout.view_resident_notification, posted.contentView.layoutId)
        assertNotNull(posted.contentIntent)
    }

    @Test
    fun oneTapOpensOneScreen() {
        // The receivers that the start registers once privacy is agreed (initBackgroundServices).
        CalendarApplication.registerReceivers()
        ResidentNotification(ParcelInfo()).createContentIntent().send()
        ShadowLooper.idleMainLooper()
        val opened = generateSequence { shadowOf(app).nextStartedActivity }.map { it.component?.className }.toList()
        assertEquals(listOf(SplashActivity::class.java.name), opened)
    }

    @Test
    fun aNotificationRefreshedAgainAndAgainKeepsItsSize() {
        // ResidentService keeps one notification and refreshes it on each start.
        val resident = ResidentNotification(ParcelInfo())
        fun refreshedSize(): Int {
            resident.refreshViews()
            val parcel = Parcel.obtain()
            resident.notification.contentView.writeToParcel(parcel, 0)
            return parcel.dataSize().also { parcel.recycle() }
        }
        val first = refreshedSize()
        repeat(5) { refreshedSize() }
        assertEquals(first, refreshedSize())
    }

    /** The weather part of the notification, or null when it is hidden. */
    private fun shownWeather(): String? {
        // With the daemon off the notification is posted once, after its views are filled.
        DaemonManager.daemonEnabled = false
        manager.cancelAll()
        NotificationHelper.loadAndShowResidentNotification()
        val view = awaitPosted().contentView.apply(app, FrameLayout(app))
        if (view.findViewById<View>(R.id.resident_notification_weather_view).visibility != View.VISIBLE) return null
        return view.findViewById<TextView>(R.id.resident_notification_weather_detail).text.toString()
    }

    @Test
    fun afterACityChangeNoneOfTheOldCitysWeatherIsShown() {
        CityDatabase.unzipBundledDatabase()
        UserCityStore.saveUserCity(app, CityDatabase.findCityById("101010100", null, false))
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
        WeatherHelper.cacheWeatherInfo(Gson().fromJson(
            """{"cityId":"101010100","weather":[{"time":"$today","dayTemp":"12","nightTemp":"3","dayImg":"0","nightImg":"1"}]}""",
            WeatherDetailEntity.WeatherInfo::class.java))
        assertEquals("北京 3~12°", shownWeather())

        // 上海's own weather has not loaded yet.
        UserCityStore.saveUserCity(app, CityDatabase.findCityById("101020100", null, false))
        assertNull(shownWeather())
    }
}
