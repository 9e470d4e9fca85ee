/*
 * Renders the header of the weather page (current temperature, today's range and condition, wind
 * and humidity, update time and air quality) and loads a side ad. Callers pass the fetched weather
 * and city to updateWeather. It finds today's daily record, then runs one private updater per
 * header row. Each updater shows its row, or hides the row as INVISIBLE when its data is missing,
 * so the layout keeps its shape. Background drawables are not set on this view; they are sent to
 * the host through WeatherChangeListener. The side ad is loaded once, and the host can pause or
 * resume it.
 */
package com.evtelix.huangli.weather.view

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import common.base.app.AppContext

import com.evtelix.calendar.R
import com.evtelix.huangli.prefs.CityPreferences
import com.evtelix.huangli.http.entity.weather.WeatherDetailEntity
import com.evtelix.huangli.model.CityInfo
import com.evtelix.huangli.config.WeatherStyleConfig
import com.evtelix.huangli.helper.WeatherFormatter
import com.evtelix.huangli.view.AdSideView

import java.util.Calendar
import java.util.Locale

import kotlin.w.d_2
import app.ui.DateUtils2
import util.NumberUtils

/**
 * 天气页头部view
 */
class WeatherHeaderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {

    private val tempText: TextView
    private val tempUnitIcon: ImageView
    private val todayWeatherText: TextView
    private val todayWeatherExtraText: TextView
    private val updateTimeText: TextView
    private val airQualityText: TextView

    /**
     * adShown makes showAdSide load the ad only on the first updateWeather call for this view
     * instance; later refreshes leave the ad alone.
     */
    private val adSideView: AdSideView
    private var adShown = false

    /**
     * Stays null until setWeatherChangeListener is called; until then, background changes found by
     * updateBackground are dropped.
     */
    private var weatherChangeListener: WeatherChangeListener? = null

    init {
        inflate(context, R.layout.view_weather_header, this)

        tempText = findViewById(R.id.tv_current_temp)
        tempUnitIcon = findViewById(R.id.iv_temp_unit)
        todayWeatherText = findViewById(R.id.tv_today_weather)
        todayWeatherExtraText = findViewById(R.id.tv_today_weather_extra)
        updateTimeText = findViewById(R.id.tv_update_time)
        airQualityText = findViewById(R.id.tv_air_quality)

        adSideView = findViewById(R.id.view_ad_side_icon)

        // If the font asset fails to load, the exception is swallowed and the TextView keeps its
        // default typeface.
        try {
            tempText.typeface = Typeface.createFromAsset(context.assets, "fonts/weather_thin.otf")
        } catch (e: Exception) {

        }
    }

    /**
     * 更新当前温度
     */
    private fun updateTemp(currentWeather: WeatherDetailEntity.CurrentWeather?) {
        // The number and the unit icon are hidden or shown together, so the unit never appears
        // without a value.
        if (currentWeather == null || currentWeather.temp.isNullOrBlank()) {
            tempText.visibility = View.INVISIBLE
            tempUnitIcon.visibility = View.INVISIBLE
        } else {
            tempText.text = currentWeather.temp
            tempText.visibility = View.VISIBLE
            tempUnitIcon.visibility = View.VISIBLE
        }
    }

    /**
     * Puts the wind first and humidity after it: wind "东风", level "3级" and humidity "60%" give "东风
     * 3级  |  湿度60%". With no usable wind the row is just "湿度60%".
     */
    private fun updateWindAndHumidity(currentWeather: WeatherDetailEntity.CurrentWeather?, todayWeather: WeatherDetailEntity.DailyWeather?) {
        var showText = ""
        if (currentWeather != null && !currentWeather.humidity.isNullOrBlank()) {
            showText = "湿度" + currentWeather.humidity
        }
        if (todayWeather != null) {
            // Whether it is day, judged from the record's weatherCalendar, picks the day or night
            // wind fields; updateBackground makes the same choice for images.
            val isDayTime = DateUtils2.isDayTime(todayWeather.weatherCalendar)
            val wind: String?
            val windLevel: String?

            if (isDayTime) {
                wind = todayWeather.dayWind
                windLevel = todayWeather.dayWindLevel
            } else {
                wind = todayWeather.nightWind
                windLevel = todayWeather.nightWindLevel
            }

            // Wind is added only when both the direction and the level are present.
            if (!wind.isNullOrBlank() && !windLevel.isNullOrBlank()) {
                showText = if (showText.isBlank()) "$wind $windLevel" else "$wind $windLevel  |  $showText"
            }
        }

        if (showText.isBlank()) {
            todayWeatherExtraText.visibility = View.INVISIBLE
        } else {
            todayWeatherExtraText.text = showText
            todayWeatherExtraText.visibility = View.VISIBLE
        }
    }


    private fun updateAqi(todayWeather: WeatherDetailEntity.DailyWeather?) {
        // A missing or unparsable aqi becomes -1, which leaves aqiIconId at -1 and hides the row
        // below.
        val aqi = NumberUtils.parseInt(todayWeather?.aqi, -1)
        val aqiTextId = WeatherFormatter.getAqiLevelTextRes(aqi)
        // 查找icon id
        var aqiIconId = -1
        // Upper bounds are inclusive: aqi 50 gives weather_aqi_0, 120 gives weather_aqi_2, and
        // anything above 500 gives weather_aqi_6.
        if (aqi >= 0) {
            if (aqi <= 50) {
                aqiIconId = R.drawable.weather_aqi_0
            } else if (aqi <= 100) {
                aqiIconId = R.drawable.weather_aqi_1
            } else if (aqi <= 150) {
                aqiIconId = R.drawable.weather_aqi_2
            } else if (aqi <= 200) {
                aqiIconId = R.drawable.weather_aqi_3
            } else if (aqi <= 300) {
                aqiIconId = R.drawable.weather_aqi_4
            } else if (aqi <= 500) {
                aqiIconId = R.drawable.weather_aqi_5
            } else {
                aqiIconId = R.drawable.weather_aqi_6
            }
        }

        // The row is hidden if either the level text resource or the icon is missing.
        if (aqiTextId <= 0 || aqiIconId <= 0) {
            airQualityText.visibility = View.INVISIBLE
        } else {
            airQualityText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(AppContext.ctx(), aqiIconId), null, null, null)
            val aqiText = AppContext.ctx().getString(aqiTextId) + " " + d_2.b(550, aqi) + "  "
            airQualityText.text = aqiText
            airQualityText.visibility = View.VISIBLE
        }
    }

    /**
     * 更新发布时间，18:00
     */
    private fun updateUpdateTime() {
        // The publish time comes from the city stored in CityPreferences, not from the cityInfo
        // passed to updateWeather.
        val cityInfo = CityPreferences.getCity(AppContext.ctx())
        if (cityInfo == null) {
            updateTimeText.visibility = View.INVISIBLE
            return
        }

        val publishTimeStamp = WeatherStyleConfig.TimeParser.parseTime(cityInfo.publishTime)

        val now = System.currentTimeMillis()
        // A negative gap means a publish time later than now, and it takes the error text further
        // down.
        val gap = now - publishTimeStamp // 间隔

        var publishTimeText = "";
        // Example: a gap of 300000 ms is under 30 minutes, so 300000 / 60000 = 5 goes into the
        // minutes format. Under 60000 ms shows "just now". Older but on the same day shows the
        // hour and minute. A stamp from an earlier day shows the error text.
        if ((gap >= 0)) {
            if (gap < 1 * 60 * 1000) {
                publishTimeText = AppContext.ctx().getString(R.string.weather_update_time_just_now)
            } else if (gap < 30 * 60 * 1000) {
                publishTimeText = AppContext.ctx().getString(R.string.weather_format_update_time, gap / (60 * 1000))
            } else if (DateUtils2.isSameDayMillis(publishTimeStamp, now)) {
                val publishCalendar = Calendar.getInstance()
                publishCalendar.timeInMillis = publishTimeStamp

                val hour = publishCalendar[Calendar.HOUR_OF_DAY]
                val minute = publishCalendar[Calendar.MINUTE]

                publishTimeText = String.format(Locale.getDefault(), AppContext.ctx().getString(R.string.weather_format_publish_time), hour, minute)
            } else {
                publishTimeText = AppContext.ctx().getString(R.string.weather_update_time_err_date)
            }
        } else {
            publishTimeText = AppContext.ctx().getString(R.string.weather_update_time_err_date)
        }
        // Once a city exists, the row is always shown, even when the text is the error string.
        updateTimeText.text = publishTimeText
        updateTimeText.visibility = View.VISIBLE
    }

    /**
     * 更新当前白天/黑天的背景以及头部的背景图片
     */
    private fun updateBackground(todayWeather: WeatherDetailEntity.DailyWeather?) {
        // A null record sends no listener callback, so the host keeps whatever background it had.
        if (todayWeather != null) {
            val isDayTime = DateUtils2.isDayTime(todayWeather.weatherCalendar)
            var backgroundDrawable = ContextCompat.getDrawable(AppContext.ctx(), if (isDayTime) R.drawable.weather_bg_day else R.drawable.weather_bg_night)
            val dayImg = if (isDayTime) todayWeather.dayImg else todayWeather.nightImg
            val headerDrawableId: Int

            // Rain codes replace the day/night page background as well as the header image. Snow
            // codes change only the header and keep the day/night background.
            if (dayImg == "10" || dayImg == "11" || dayImg == "12" || dayImg == "40" || dayImg == "37" || dayImg == "39" || dayImg == "64" || dayImg == "60" || dayImg == "61") { // 雨
                headerDrawableId = R.drawable.weather_header_bg_rain
                backgroundDrawable = ContextCompat.getDrawable(AppContext.ctx(), R.drawable.weather_bg_rain)
            } else if (dayImg == "13" || dayImg == "14" || dayImg == "16" || dayImg == "41" || dayImg == "42") { // 雪
                headerDrawableId = R.drawable.weather_header_bg_snow
            } else {
                headerDrawableId = if (isDayTime) R.drawable.weather_header_bg_sun else R.drawable.weather_header_bg_night_sun
            }

            // Either drawable can be null if ContextCompat cannot load it; the listener gets both
            // in one call.
            weatherChangeListener?.onBackgroundChanged(backgroundDrawable,
                    ContextCompat.getDrawable(AppContext.ctx(), headerDrawableId))
        }
    }

    private fun showAdSide() {
        if (adShown) {
            return
        }

        adShown = true

        adSideView.visibility = View.VISIBLE
        adSideView.loadAd(1503)
    }

    /**
     * 更新白天、夜间温度
     */
    private fun updateTempAndCondition(todayWeather: WeatherDetailEntity.DailyWeather?) {
        val dayTemp = todayWeather?.dayTemp
        val nightTemp = todayWeather?.nightTemp

        var todayTempExtra = ""
        // Both temperatures are needed for the range. The night temperature comes first, and three
        // spaces separate the range from the condition: "12", "20" and "晴" give "今天 12~20°   晴".
        if (!dayTemp.isNullOrBlank() && nightTemp.isNullOrBlank().not()) {
            todayTempExtra = "$nightTemp~$dayTemp°   "
        }

        val weatherCondition = todayWeather?.weatherCondition
        if (!weatherCondition.isNullOrBlank()) {
            todayTempExtra += weatherCondition
        }

        if (todayTempExtra.isBlank()) {
            todayWeatherText.visibility = View.INVISIBLE
        } else {
            todayWeatherText.text = "今天 $todayTempExtra"
            todayWeatherText.visibility = View.VISIBLE
        }
    }

    /**
     * 天气页的头部
     * @param cityInfo 原始的地址信息
     */
    fun updateWeather(weatherInfo: WeatherDetailEntity.WeatherInfo?, cityInfo: CityInfo?) {
        // Current conditions count only when their nowtime falls on today's date. Otherwise the
        // temperature and humidity are treated as missing while the daily rows still render.
        val today = Calendar.getInstance()
        var currentWeatherToday: WeatherDetailEntity.CurrentWeather? = null

        val currentWeather = weatherInfo?.now
        if (currentWeather != null) {
            val calendar = DateUtils2.parseCalendar(currentWeather.nowtime)
            if (DateUtils2.isSameDay(calendar, today)) {
                currentWeatherToday = currentWeather
            }
        }

        // Today's daily record is looked up from cityInfo using today's day key, so a stale
        // forecast yields null and hides the rows that depend on it.
        val todayWeather = WeatherFormatter.getTodayWeather(cityInfo, DateUtils2.getDayKey(today))
        updateBackground(todayWeather)
        updateTemp(currentWeatherToday)
        updateTempAndCondition(todayWeather)
        updateWindAndHumidity(currentWeatherToday, todayWeather)
        updateUpdateTime()
        updateAqi(todayWeather)
        // Called on every refresh, but it only acts the first time because of the adShown guard.
        showAdSide()
    }

    fun pauseAdSide() {
        adSideView.cancelHide()
    }

    fun resumeAdSide() {
        adSideView.checkHide()
    }

    fun setWeatherChangeListener(listener: WeatherChangeListener?) {
        weatherChangeListener = listener
    }

    /**
     * Lets the host apply the page and header backgrounds that updateBackground selects.
     */
    interface WeatherChangeListener {
        fun onBackgroundChanged(background: Drawable?, headerBackground: Drawable?)
    }
}
