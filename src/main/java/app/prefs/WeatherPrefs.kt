/*
 * Stores a weather style flag and, for each city, the time of its last weather request in
 * "preferences_weather". shouldRefreshWeather reads those times to decide whether a city's weather
 * should be fetched again. Request times are keyed by appending the city id to a fixed prefix.
 */
package app.prefs

import android.text.TextUtils
import app.util2.SharedPrefsHelper
import appbase.AppInfo
import city.model.CityInfo
import com.ralrazo.http.entity.weather.WeatherDetailEntity

object WeatherPrefs {

    fun isWeatherStyleSet(): Boolean {
        // Only a stored 1 counts as set; a missing key defaults to 0.
        val `val`: Int? = SharedPrefsHelper.get("preferences_weather", "key_weather_style", 0)
        return `val` == 1
    }

    fun enableWeatherStyle() {
        SharedPrefsHelper.put("preferences_weather", "key_weather_style", 1)
    }

    fun disableWeatherStyle() {
        SharedPrefsHelper.put("preferences_weather", "key_weather_style", 0)
    }

    fun getLastRequestTime(cityId: String?): Long {
        // An empty or null id returns 0 without reading the store.
        if (TextUtils.isEmpty(cityId)) return 0

        val `val` = SharedPrefsHelper.get("preferences_weather", "key_weather_last_request_time_" + cityId, 0L)
        return `val` as Long
    }

    fun saveLastRequestTime(weatherDetail: WeatherDetailEntity?) {
        weatherDetail ?: return

        val editor = SharedPrefsHelper.edit("preferences_weather") ?: return
        val cityInfo = weatherDetail.weatherInfo
        val cityId = cityInfo?.cityId

        // With a blank or missing city id, nothing is staged and the editor is never committed.
        if (!cityId.isNullOrBlank()) {
            SharedPrefsHelper.putValue(editor, "key_weather_last_request_time_" + cityId, System.currentTimeMillis())
            editor.commit()
        }
    }

    fun shouldRefreshWeather(cityInfo: CityInfo?): Boolean {
        cityInfo ?: return false

        val lastRequestTime = getLastRequestTime(cityInfo.getCityId())
        // 300000 ms is five minutes; a request saved six minutes ago gives 360000 >= 300000 and
        // returns true.
        if (System.currentTimeMillis() - lastRequestTime >= 300000) {
            return true
        }

        // Within the five-minute window, a refresh is still requested when the saved time is not
        // after AppInfo.getLaunchTime().
        return lastRequestTime <= AppInfo.getLaunchTime()
    }
}
