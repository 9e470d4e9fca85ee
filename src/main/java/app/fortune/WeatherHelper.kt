/*
 * Keeps weather state for the user's city and offers stateless helpers for AQI colors and labels,
 * weather icons and date labels. cacheWeatherInfo, called directly or through loadWeather, records
 * the user's city and fills a per-day forecast cache and the current conditions from a
 * WeatherInfo. findDailyWeather, getCachedDailyWeather and getCurrentWeather answer only when the
 * asked city equals the recorded one. Until cacheWeatherInfo has run, those lookups return null,
 * apart from findDailyWeather's fallback read of persisted data.
 */
package app.fortune

import android.util.SparseArray
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import app.cache.VersionedJsonCache
import app.city.UserCityStore
import app.navigation.CalendarUtils
import city.model.CityInfo
import com.ralrazo.http.entity.weather.WeatherDetailEntity.CurrentWeather
import com.ralrazo.http.entity.weather.WeatherDetailEntity.DailyWeather
import com.ralrazo.http.entity.weather.WeatherDetailEntity.HourlyWeather
import com.ralrazo.http.entity.weather.WeatherDetailEntity.WeatherInfo
import com.evtelix.calendar.R
import appbase.AppContextHolder
import appbase.AppInfo
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

object WeatherHelper {
    /**
     * Keyed by CalendarUtils.day of each forecast's time, and only valid for currentLocation.
     */
    private val dailyCache = SparseArray<DailyWeather>()
    private var currentLocation: CityInfo? = null
    private var currentWeather: CurrentWeather? = null

    /**
     * Negative input gives -1, which is not a resource, so callers must check it. The bands are
     * 0–50, 51–100, 101–150, 151–200 and 201–300, then anything higher; for example 120 gives
     * level 3.
     */
    @ColorRes
    fun getAqiColor(aqi: Int): Int {
        val colorRes = if (aqi < 0) -1
        else if (aqi <= 50) R.color.aqi_level1_color
        else if (aqi <= 100) R.color.aqi_level2_color
        else if (aqi <= 150) R.color.aqi_level3_color
        else if (aqi <= 200) R.color.aqi_level4_color
        else if (aqi <= 300) R.color.aqi_level5_color
        else R.color.aqi_level6_color
        return colorRes
    }

    /**
     * Uses the same bands and the same -1 for negative input as getAqiColor, but returns
     * background drawables.
     */
    @DrawableRes
    fun getAqiBackground(aqi: Int): Int {
        val imgRes = if (aqi < 0) -1
        else if (aqi <= 50) R.drawable.weather_aqi_level1_bg
        else if (aqi <= 100) R.drawable.weather_aqi_level2_bg
        else if (aqi <= 150) R.drawable.weather_aqi_level3_bg
        else if (aqi <= 200) R.drawable.weather_aqi_level4_bg
        else if (aqi <= 300) R.drawable.weather_aqi_level5_bg
        else R.drawable.weather_aqi_level6_bg
        return imgRes
    }

    /**
     * Uses the same bands as getAqiColor; a negative value gives an empty label.
     */
    fun getAqiLevelText(aqi: Int): String {
        return if (aqi < 0) ""
        else if (aqi <= 50) "优"
        else if (aqi <= 100) "良"
        else if (aqi <= 150) "轻度"
        else if (aqi <= 200) "中度"
        else if (aqi <= 300) "重度"
        else "严重"
    }

    /**
     * Tries the in-memory cache first. On a miss it reads the persisted WeatherInfo under the
     * city's weatherKey and returns the first non-null entry whose day matches, without adding it
     * to the cache. Day 0 is treated as no day.
     */
    fun findDailyWeather(cityInfo: CityInfo?, day: Int): DailyWeather? {
        if (cityInfo == null) return null
        if (day == 0) return null
        var weatherInfo = getCachedDailyWeather(cityInfo, day)
        if (weatherInfo == null) {
            VersionedJsonCache.getBean(cityInfo.weatherKey, WeatherInfo::class.java)?.let {
                for (daily in it.weather.orEmpty()) {
                    if (daily == null) continue
                    if (day == CalendarUtils.day(CalendarUtils.parseCalendar(daily.time))) {
                        weatherInfo = daily
                        break
                    }
                }
            }
        }

        return weatherInfo
    }

    fun getCachedDailyWeather(cityInfo: CityInfo?, day: Int): DailyWeather? {
        if (cityInfo == null) return null
        if (day == 0) return null
        if (currentLocation == cityInfo) {
            try {
                // SparseArray returns null for an absent key, so a missing day yields null.
                return dailyCache[day]
            } catch (_: Exception) {
            }
        }
        return null
    }

    /**
     * Does nothing when no user city is stored.
     */
    fun loadWeather() {
        val cityInfo = UserCityStore.getUserCity(AppContextHolder.context) ?: return
        cacheWeatherInfo(VersionedJsonCache.getBean(cityInfo.weatherKey, WeatherInfo::class.java))
    }

    fun cacheWeatherInfo(weatherInfo: WeatherInfo?) {
        val cityInfo = UserCityStore.getUserCity(AppContextHolder.context) ?: return
        // currentLocation is updated even when the info below is rejected for a cityId mismatch,
        // so later lookups compare against this city; a new city drops the old city's weather.
        if (currentLocation != cityInfo) {
            dailyCache.clear()
            currentWeather = null
        }
        currentLocation = cityInfo
        // A null weatherInfo gives a null cityId, so it is dropped here unless the city's own id
        // is null too.
        if (weatherInfo?.cityId != cityInfo.cityId) {
            return
        }

        weatherInfo?.let {
            // Cleared again so days from an earlier load of the same city do not linger beside the
            // new ones.
            dailyCache.clear()
            for (dailyWeather in it.weather.orEmpty()) {
                if (dailyWeather == null) continue
                val calendar = CalendarUtils.parseCalendar(dailyWeather.time)
                // Two entries that fall on the same day key overwrite each other; the later one
                // wins.
                dailyCache.put(CalendarUtils.day(calendar), dailyWeather)
            }
            currentWeather = it.now
        }
    }

    // Maps a weather code to the suffix of a "weather_ic_" drawable; unknown codes fall back to the default icon.
    fun getWeatherIconRes(code: String?, isDay: Boolean = true): Int {
        val str = when (code) {
            "10" -> "m"
            "11" -> "f"
            "12" -> "h"
            "13" -> "p"
            "14" -> "r"
            "16" -> "q"
            "19", "20", "62", "63", "65" -> ""
            "26" -> "e"
            "28" -> if (isDay) "c" else "d"
            "32" -> if (isDay) "a" else "b"
            "37" -> "l"
            "39" -> if (isDay) "j" else "k"
            "40" -> "i"
            "41" -> if (isDay) "t" else "u"
            "42" -> "s"
            "60" -> "n"
            "61" -> "o"
            "64" -> "g"
            else -> "default"
        }
        // The drawable is looked up by name at runtime; for example code "28" at night gives
        // "weather_ic_d".
        val iconResId = AppContextHolder.context.resources.getIdentifier("weather_ic_$str", "drawable", AppInfo.packageName)
        // getIdentifier returns 0 when no drawable has that name, so unknown names fall back to
        // the default icon.
        return iconResId.takeIf { it > 0 } ?: R.drawable.weather_ic_default
    }

    /**
     * Hours 6 through 17 inclusive count as day, so an 18:00 entry gets the night icon.
     */
    fun getHourlyIconRes(weather: HourlyWeather?): Int {
        if (weather == null) return getWeatherIconRes(null)
        val hour = CalendarUtils.parseCalendar(weather.time).get(Calendar.HOUR_OF_DAY)
        val isDay = hour in 6..17
        return getWeatherIconRes(weather.weaImg, isDay)
    }

    /**
     * Picks the night image code when CalendarUtils.isDaytime reports night for the forecast's
     * calendar.
     */
    fun getDailyIconRes(weather: DailyWeather?): Int {
        if (weather == null) return getWeatherIconRes(null)
        val isDay = CalendarUtils.isDaytime(weather.weatherCalendar)
        return getWeatherIconRes(if (isDay) weather.dayImg else weather.nightImg, isDay)
    }

    fun formatDate(calendar: Calendar?): String {
        if (calendar == null) return "";
        // Gives two-digit month and day separated by a slash, in the device locale.
        return SimpleDateFormat("MM/dd", Locale.getDefault()).format(calendar.time)
    }

    /**
     * Compares against today, yesterday, tomorrow and the day after, each built from a fresh
     * current time. Other dates go to formatDateStyle with style 1.
     */
    fun formatDayLabel(calendar: Calendar?): String {
        if (calendar == null) return ""
        if (CalendarUtils.isSameDay(calendar, Calendar.getInstance())) return "今天"
        var offset: Calendar = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -1) }
        if (CalendarUtils.isSameDay(calendar, offset)) {
            return "昨天"
        }
        offset = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 1) }
        if (CalendarUtils.isSameDay(calendar, offset)) return "明天"
        offset = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 2) }
        if (CalendarUtils.isSameDay(calendar, offset)) {
            return "后天"
        }
        return CalendarUtils.formatDateStyle(calendar, 1)
    }

    fun getCurrentWeather(cityInfo: CityInfo?): CurrentWeather? {
        if (cityInfo == null) return null
        if (cityInfo == currentLocation) {
            return currentWeather;
        }
        return null
    }
}
