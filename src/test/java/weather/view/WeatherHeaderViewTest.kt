/*
 * Binds a weather answer, parsed with Gson into WeatherDetailEntity.WeatherInfo, to a
 * WeatherHeaderView and checks what its text views show. The first test builds today's answer and
 * caches it through WeatherHelper before binding. The second binds a reading three days old
 * without caching it and expects the current temperature to be hidden. Both get their city from
 * beijing(), which sets up the ad SDK on the stub server and looks the city up after unpacking the
 * bundled database.
 */
package weather.view

import android.view.View
import android.widget.TextView
import ad.init.AdConfig
import ad.init.AppIdentity
import app.calendar.db.CityDatabase
import app.city.UserCityStore
import app.fortune.WeatherHelper
import city.model.CityInfo
import com.evtelix.calendar.R
import com.google.gson.Gson
import com.sdk.adsdk.http.api.AdApiList
import com.ralrazo.http.entity.weather.WeatherDetailEntity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import server.StubServer

@RunWith(RobolectricTestRunner::class)
class WeatherHeaderViewTest {

    /** Beijing from the bundled city database, with the header's side ad on the stand-in server. */
    private fun beijing(): CityInfo {
        // The header's side ad: the ad SDK as the start sets it up, on the stand-in server.
        StubServer.start()
        AppIdentity.init(RuntimeEnvironment.getApplication(), AdConfig.AdConfigBuilder().setAppName("com.evtelix.calendar").build())
        AdApiList.VALID_API = StubServer.adApiUrl()
        CityDatabase.unzipBundledDatabase()
        return CityDatabase.findCityById("101010100", null, false)
    }

    @Test
    fun aCitysWeatherAnswerBecomesTheHeadersText() {
        val context = RuntimeEnvironment.getApplication()
        val beijing = beijing()
        UserCityStore.saveUserCity(context, beijing)

        // The weatherInfo of a Weather/Index answer, as the tab caches it.
        val now = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())
        // The first ten characters of the yyyy-MM-dd HH:mm:ss stamp are its yyyy-MM-dd date, so
        // the daily entry below falls on today.
        val today = now.substring(0, 10)
        val info = Gson().fromJson(
            """{"cityName":"北京","cityId":"101010100",
               "now":{"temp":"8","weather":"晴","humidity":"40.0","windDirection":"北风","windLevel":"3级","aqi":"120","nowtime":"$now"},
               "weather":[{"time":"$today","dayWea":"晴","nightWea":"多云","dayTemp":"12","nightTemp":"3","dayImg":"0","nightImg":"1","aqi":"120"}]}""",
            WeatherDetailEntity.WeatherInfo::class.java
        )
        WeatherHelper.cacheWeatherInfo(info)

        val header = WeatherHeaderView(context)
        header.bindWeather(info, beijing)

        fun text(id: Int) = header.findViewById<TextView>(id).text.toString()
        assertEquals("8°", text(R.id.tv_current_temp))
        assertEquals("晴", text(R.id.tv_current_weather))
        // From the daily entry, nightTemp 3 and dayTemp 12 give "3~12°", and dayWea 晴 with
        // nightWea 多云 gives "晴转多云".
        assertEquals("今天 3~12°  晴转多云", text(R.id.tv_today_weather))
        // Wind direction and level come first, then humidity "40.0" shown as "40%".
        assertEquals("北风 3级  |  湿度40%", text(R.id.tv_today_weather_extra))
        // An aqi of 120 gives the level 轻度, and the number itself shows unchanged below.
        assertEquals("轻度", text(R.id.tv_air_quality_level))
        assertEquals("120", text(R.id.tv_air_quality))
    }

    @Test
    fun aReadingFromAnEarlierDayIsNotShownAsTheCurrentWeather() {
        val context = RuntimeEnvironment.getApplication()
        val beijing = beijing()

        // A cached answer whose current reading was taken three days ago.
        val then = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date(System.currentTimeMillis() - 3 * 86_400_000L))
        val info = Gson().fromJson(
            """{"cityName":"北京","cityId":"101010100","now":{"temp":"8","weather":"晴","nowtime":"$then"}}""",
            WeatherDetailEntity.WeatherInfo::class.java
        )
        val header = WeatherHeaderView(context)
        header.bindWeather(info, beijing)

        // INVISIBLE rather than GONE is asserted, so a header that removes the view from the
        // layout fails this check.
        assertEquals(View.INVISIBLE, header.findViewById<TextView>(R.id.tv_current_temp).visibility)
    }
}
