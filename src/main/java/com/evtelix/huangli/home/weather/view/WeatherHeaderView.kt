/*
 * Renders a weather header: current temperature and condition, today's range, wind and humidity,
 * how old the data is, air quality, and a side ad. Callers pass data to updateWeather, which first
 * decides whether the current reading belongs to today. It then looks up today's daily forecast
 * and feeds both into the private update methods. The background is not drawn here; its drawable
 * ids go out through WeatherBackgroundListener, so the listener must be set before updateWeather
 * or that change is lost. The ad is requested once per view, and resumeAdView and pauseAd pass the
 * host's lifecycle calls on to the side ad view.
 */
package com.evtelix.huangli.home.weather.view

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.evtelix.calendar.R
import com.evtelix.huangli.ad.AdSideView
import com.evtelix.huangli.http.entity.weather.WeatherDetailEntity
import com.evtelix.huangli.http.entity.weather.WeatherDetailEntity.CurrentWeather
import com.evtelix.huangli.http.entity.weather.WeatherDetailEntity.DailyWeather
import com.umeng.umzid.pro.CalendarApplication
import com.umeng.umzid.pro.CityManager
import com.umeng.umzid.pro.DateUtils
import com.umeng.umzid.pro.WeatherCache
import com.umeng.umzid.pro.WeatherCity
import com.umeng.umzid.pro.WeatherUtils
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import util.NumberUtils

class WeatherHeaderView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attributeSet, defStyleAttr) {
    private val currentTempView: TextView
    private val currentWeatherView: TextView
    private val todayWeatherView: TextView
    private val todayWeatherExtraView: TextView
    private val updateTimeView: TextView

    private val airQualityLayout: View
    private val airQualityIcon: ImageView
    private val airQualityLevelView: TextView
    private val airQualityView: TextView

    private val adSideView: AdSideView

    /**
     * Receives background and cover drawable ids; while null, background changes are dropped.
     */
    private var weatherChangeListener: WeatherBackgroundListener? = null

    /**
     * Set by the first showAd call and never cleared in this class, so later weather updates do
     * not request another ad.
     */
    private var adShown = false

    init {
        // Inflates the layout into this view itself, so the findViewById lookups below search the
        // header's own children and must run after it.
        View.inflate(context, R.layout.view_weather_header, this)
        currentTempView = findViewById(R.id.tv_current_temp)
        currentWeatherView = findViewById(R.id.tv_current_weather)
        todayWeatherView = findViewById(R.id.tv_today_weather)
        todayWeatherExtraView = findViewById(R.id.tv_today_weather_extra)
        updateTimeView = findViewById(R.id.tv_update_time)

        airQualityLayout = findViewById(R.id.ll_air_quality)
        airQualityIcon = findViewById(R.id.iv_air_quality)
        airQualityLevelView = findViewById(R.id.tv_air_quality_level)
        airQualityView = findViewById(R.id.tv_air_quality)

        adSideView = findViewById(R.id.view_ad_side_icon)

        // A missing or unreadable font asset is ignored, and the temperature keeps the layout's
        // typeface.
        try {
            val typeFace = Typeface.createFromAsset(context.assets, "fonts/weather_temp.otf")
            currentTempView.typeface = typeFace
        } catch (e: Exception) {
        }
    }

    fun setWeatherChangeListener(listener: WeatherBackgroundListener?) {
        weatherChangeListener = listener
    }

    /**
     * Passes through to the side ad view and leaves adShown alone, so it never starts a new ad
     * request.
     */
    fun resumeAdView() {
        adSideView.updateState()
    }

    fun pauseAd() {
        adSideView.cancelShow()
    }

    fun updateWeather(weatherInfo: WeatherDetailEntity.WeatherInfo?, countryCity: WeatherCity?) {
        val calendar = Calendar.getInstance()
        // Example of the day-start arithmetic below: with a UTC+8 raw offset at 01:30 local,
        // (28,800,000 + now) mod 86,400,000 is 5,400,000, and subtracting that gives local
        // midnight.
        val nowMillis = calendar.timeInMillis
        // start of the current day in the default time zone
        val todayStartMillis =
            nowMillis - (TimeZone.getDefault().rawOffset + nowMillis) % 86400000L
        // Stays null unless the reading passes one of the two day checks; null hides the
        // current-weather, wind and air-quality views.
        var showWeather: CurrentWeather? = null
        val weather = weatherInfo?.now
        if (weather != null) {
            // First check: DateUtils parses nowtime as a date and compares it with today's
            // calendar.
            val weatherMillis = DateUtils.toCalendar(weather.nowtime)
            var validWeather = false
            if (DateUtils.isSameDay(
                    weatherMillis,
                    calendar
                )
            ) {
                validWeather = true
            } else {
                // Here nowtime is read as epoch seconds. A null or non-numeric value becomes 0.
                // The check passes only when nowtime is at or less than 3600 s past today's start.
                val weatherMillis2 = weather.nowtime?.toLongOrNull() ?: 0L
                // todayStartMillis is turned into seconds here; a nowtime 1,800 s after local
                // midnight gives 1,800 and passes, while one from yesterday gives a negative
                // difference and fails.
                val sinceTodayStart = weatherMillis2 - todayStartMillis / 1000
                validWeather = sinceTodayStart >= 0 && sinceTodayStart < 3600
            }
            if (validWeather) {
                showWeather = weather
            }
        }

        // The forecast lookup does not depend on the current reading, so today's range and the
        // background can still show when showWeather is null.
        val dailyWeather =
            WeatherUtils.getDailyWeather(countryCity, DateUtils.getDateKey(calendar))

        // Each call writes its own child views, so their order does not change the result; showAd
        // runs on every call but acts only once.
        updateBackground(dailyWeather)
        updateCurrentWeather(showWeather)
        updateTodayWeather(dailyWeather)
        updateWindAndHumidity(showWeather)
        updateUpdateTime()
        updateAirQuality(showWeather)

        showAd()
    }

    private fun showAd() {
        if (adShown) {
            return
        }
        adShown = true
        adSideView.visibility = VISIBLE
        adSideView.requestAd(1503)
    }

    private fun updateBackground(dailyWeather: DailyWeather?) {
        // With no daily forecast the listener is not called, so the background it last received
        // stays in place.
        if (dailyWeather == null) {
            return
        }
        var backgroundRes: Int = 0
        var coverIconRes: Int = 0
        // The forecast's own calendar decides day or night, which picks both the icon code and the
        // day or night drawable.
        val isDaytime: Boolean = DateUtils.isDaytime(dailyWeather.weatherCalendar)
        val weatherIconId: String? =
            if (isDaytime) dailyWeather.dayImg else dailyWeather.nightImg
        // Codes not listed, null included, fall to the default branch; the foggy, overcast and
        // smog branches, and the default at night, leave coverIconRes at 0.
        when (weatherIconId) {
            "28" -> {
                backgroundRes = if (isDaytime) {
                    R.drawable.weather_bg_cloudy_day
                } else {
                    R.drawable.weather_bg_cloudy_night
                }
                coverIconRes =
                    if (isDaytime) R.drawable.weather_bg_cover_cloud else R.drawable.weather_bg_cover_night
            }
            "37" -> {
                backgroundRes =
                    if (isDaytime) R.drawable.weather_bg_thundershower_day else R.drawable.weather_bg_thundershower_night
                coverIconRes = R.drawable.weather_bg_cover_rain
            }
            "10", "11", "39" -> {
                backgroundRes =
                    if (isDaytime) R.drawable.weather_bg_light_rain_day else R.drawable.weather_bg_light_rain_night
                coverIconRes = R.drawable.weather_bg_cover_rain
            }
            "12", "40", "60", "61", "64" -> {
                backgroundRes =
                    if (isDaytime) R.drawable.weather_bg_heavy_rain_day else R.drawable.weather_bg_heavy_rain_night
                coverIconRes = R.drawable.weather_bg_cover_rain
            }
            "13", "16", "41" -> {
                backgroundRes =
                    if (isDaytime) R.drawable.weather_bg_light_snow_day else R.drawable.weather_bg_light_snow_night
                coverIconRes = R.drawable.weather_bg_cover_snow
            }
            "14", "42" -> {
                backgroundRes =
                    if (isDaytime) R.drawable.weather_bg_heavy_snow_day else R.drawable.weather_bg_heavy_snow_night
                coverIconRes = R.drawable.weather_bg_cover_snow
            }
            "19", "20" -> {
                backgroundRes =
                    if (isDaytime) R.drawable.weather_bg_foggy_day else R.drawable.weather_bg_foggy_night
            }
            "26" -> {
                backgroundRes = if (isDaytime) {
                    R.drawable.weather_bg_overcast_day
                } else {
                    R.drawable.weather_bg_overcast_night
                }
            }
            "62", "63", "65" -> {
                backgroundRes =
                    if (isDaytime) R.drawable.weather_bg_smog_day else R.drawable.weather_bg_smog_light
            }
            else -> {
                backgroundRes = if (isDaytime) {
                    R.drawable.weather_bg_sunny_day
                } else {
                    R.drawable.weather_bg_sunny_night
                }
                coverIconRes = if (isDaytime) R.drawable.weather_bg_cover_sun else 0
            }
        }
        // coverResId can be 0 here.
        weatherChangeListener?.onBackgroundChanged(backgroundRes, coverIconRes)
    }

    private fun updateCurrentWeather(currentWeather: CurrentWeather?) {
        val temp = currentWeather?.temp
        // Blank or missing values hide the view with INVISIBLE, which keeps its space in the
        // layout.
        if (temp == null || temp.isBlank()) {
            currentTempView.visibility = INVISIBLE
        } else {
            currentTempView.text = "${currentWeather?.temp}°"
            currentTempView.visibility = VISIBLE
        }
        val weather = currentWeather?.weather
        if (weather == null || weather.isBlank()) {
            currentWeatherView.visibility = INVISIBLE
        } else {
            currentWeatherView.text = currentWeather?.weather
            currentWeatherView.visibility = VISIBLE
        }
    }

    private fun updateTodayWeather(dailyWeather: DailyWeather?) {
        val tempMax = dailyWeather?.dayTemp
        val tempMin = dailyWeather?.nightTemp
        var textTemp = ""
        // The range needs both ends, with nightTemp written first as the minimum; nightTemp 12 and
        // dayTemp 20 give "12~20°  ", followed by the condition if there is one.
        if (tempMax != null && tempMax.isNotBlank() && tempMin != null && tempMin.isNotBlank()) {
            textTemp = "$tempMin~$tempMax°  "
        }
        val weatherStr = dailyWeather?.weatherCondition
        if (weatherStr != null && weatherStr.isNotBlank()) {
            textTemp = textTemp + weatherStr
        }

        // The view hides only when both the range and the condition are missing.
        if (textTemp.isBlank()) {
            todayWeatherView.visibility = INVISIBLE
        } else {
            todayWeatherView.text = "今天 $textTemp"
            todayWeatherView.visibility = VISIBLE
        }
    }

    private fun updateAirQuality(currentWeather: CurrentWeather?) {
        // A missing or unparsable aqi becomes -1 before the level and colour lookups.
        val aqi = NumberUtils.parseInt(currentWeather?.aqi, -1)
        val level = WeatherUtils.getAqiLevel(aqi)
        val color: Int = WeatherUtils.getAqiColor(aqi)
        // color is a colour resource id; a value of 0 or below, or a blank level, hides the whole
        // air-quality row.
        if (level.isBlank() || (color <= 0)) {
            airQualityLayout.visibility = INVISIBLE
        } else {
            airQualityIcon.setColorFilter(ContextCompat.getColor(CalendarApplication.ctx(), color))
            airQualityLevelView.text = level
            // Only the displayed number is capped: an aqi of 620 shows 550, while the level and
            // colour were still looked up with 620.
            airQualityView.text = 550.coerceAtMost(aqi).toString()
            airQualityLayout.visibility = VISIBLE
        }
    }

    private fun updateUpdateTime() {
        // The update time comes from WeatherCache for the current city, not from the weatherInfo
        // passed to updateWeather.
        val companyData = CityManager.getCurrentCity(CalendarApplication.ctx())
        if (companyData == null) {
            updateTimeView.visibility = INVISIBLE
        } else {
            val weatherTime: Long = WeatherCache.getUpdateTime(companyData.getCityId())
            val currentTime = System.currentTimeMillis()
            // Age in milliseconds; five minutes gives 300,000, and weather_update_time receives
            // 300,000 / 60,000 = 5.
            val updateTime = currentTime - weatherTime
            // Branches are tested in order: a negative age gives the error string, under a minute
            // "just now", under 30 minutes a minute count, a different calendar day the error
            // string again, and otherwise the hour and minute of the update.
            val text = when {
                updateTime < 0 -> CalendarApplication.ctx()
                    .getString(R.string.weather_update_time_error)
                updateTime < 60 * 1000 -> CalendarApplication.ctx()
                    .getString(R.string.weather_update_just_now)
                updateTime < 30 * 60 * 1000 -> CalendarApplication.ctx().getString(
                    R.string.weather_update_time,
                    updateTime / (60 * 1000)
                )
                !DateUtils.isSameDayMillis(weatherTime, currentTime) -> CalendarApplication.ctx()
                    .getString(R.string.weather_update_time_error)
                else -> {
                    val weatherCal = Calendar.getInstance().apply {
                        timeInMillis = weatherTime
                    }
                    val hour = weatherCal.get(Calendar.HOUR_OF_DAY)
                    val minute = weatherCal.get(Calendar.MINUTE)
                    // weather_publish_time is formatted in the default locale, with hour and
                    // minute passed as integers.
                    String.format(
                        Locale.getDefault(), CalendarApplication.ctx()
                            .getString(R.string.weather_publish_time),
                        hour,
                        minute
                    )
                }
            }
            updateTimeView.text = text
            updateTimeView.visibility = VISIBLE
        }
    }

    private fun updateWindAndHumidity(currentWeather: CurrentWeather?) {
        var textWind = ""
        var textHumidity = ""
        if (currentWeather != null) {
            val winDirection = currentWeather.windDirection
            if (winDirection != null && winDirection.isNotBlank()) {
                val windLevel = currentWeather.windLevel
                if (windLevel != null && windLevel.isNotBlank()) {
                    textWind = currentWeather.windDirection + " " + currentWeather.windLevel
                }
            }

            // humidity is var because a decimal value is cut and given a suffix: "65.0" becomes
            // "65%", while "65" stays as it is, with no percent sign.
            var humidity = currentWeather.humidity
            if (humidity != null && humidity.isNotBlank()) {
                // Any exception from the trimming is swallowed, and the label is still built from
                // the value as it stands.
                try {
                    if (humidity.contains(".")) {
                        humidity = humidity.substring(0, humidity.indexOf("."))
                        humidity += "%"
                    }
                } catch (e: Exception) {
                }
                textHumidity = "湿度" + humidity
            }
            // When both parts exist they are joined with a separator; otherwise the non-blank one
            // is kept, and textWind then holds the final line.
            textWind = if (textWind.isBlank() || textHumidity.isBlank()) {
                if (textWind.isNotBlank()) textWind else if (textHumidity.isNotBlank()) textHumidity else ""
            } else {
                "${textWind}  |  $textHumidity"
            }
        }

        if (textWind.isBlank()) {
            todayWeatherExtraView.visibility = INVISIBLE
        } else {
            todayWeatherExtraView.text = textWind
            todayWeatherExtraView.visibility = VISIBLE
        }
    }

    /**
     * Receives the chosen background and cover drawables from updateBackground; coverResId may be
     * 0.
     */
    interface WeatherBackgroundListener {
        fun onBackgroundChanged(@DrawableRes backgroundResId: Int, @DrawableRes coverResId: Int)
    }
}
