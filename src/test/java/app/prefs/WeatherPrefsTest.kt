/*
 * Checks the staleness rule WeatherPrefs applies to weather requests, using cities from the
 * unzipped bundled database. saveLastRequestTime records a request for the answer's city id. A
 * city counts as fresh only when such a record exists and is newer than AppInfo.launchTime.
 */
package app.prefs

import app.calendar.db.CityDatabase
import appbase.AppInfo
import com.ralrazo.http.entity.weather.WeatherDetailEntity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WeatherPrefsTest {

    @Test
    fun aCitysWeatherIsRequestedAgainOnlyWhenItsLastAnswerIsStale() {
        CityDatabase.unzipBundledDatabase()
        val beijing = CityDatabase.findCityById("101010100", null, false)
        val shanghai = CityDatabase.findCityById("101020100", null, false)
        // The launch time is set a second back, so a save made now falls after the launch.
        AppInfo.launchTime = System.currentTimeMillis() - 1000

        val answer = WeatherDetailEntity(WeatherDetailEntity.WeatherInfo("北京", "101010100", null, null, null, null, 0))
        WeatherPrefs.saveLastRequestTime(answer)

        assertFalse(WeatherPrefs.shouldRefreshWeather(beijing))
        // Never requested, and an answer older than this launch, are both stale.
        assertTrue(WeatherPrefs.shouldRefreshWeather(shanghai))
        // Moving the launch time past the save makes the same record stale.
        AppInfo.launchTime = System.currentTimeMillis() + 1000
        assertTrue(WeatherPrefs.shouldRefreshWeather(beijing))
    }
}
