/*
 * Weather header that shows the current temperature and condition, today's range, wind and
 * humidity, how long ago weather was last requested, an air-quality badge and a side ad.
 * bindWeather is the entry point. It keeps the current reading only if it belongs to today or came
 * shortly before today's local midnight, looks up today's cached daily forecast for the city, and
 * passes both through the update methods. The background is not drawn here: updateBackground hands
 * drawable ids to the listener set through setWeatherChangeListener, so a bind made before the
 * listener is set loses that change. Views with nothing to show are made INVISIBLE, so they keep
 * their space in the layout.
 */
package weather.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import app.city.UserCityStore
import appbase.AppContextHolder.ctx
import app.fortune.WeatherHelper
import app.navigation.CalendarUtils
import app.navigation.FloatUtils
import app.prefs.WeatherPrefs
import city.model.CityInfo
import com.evtelix.huangli.view.AdSideView
import com.ralrazo.http.entity.weather.WeatherDetailEntity
import com.evtelix.calendar.R
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

class WeatherHeaderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    RelativeLayout(context, attrs, defStyleAttr) {

    private val tvCurrentTemp: TextView
    private val tvCurrentWeather: TextView
    private val tvTodayWeather: TextView
    private val tvTodayWeatherExtra: TextView
    private val tvUpdateTime: TextView
    private val llAirQuality: View
    private val ivAirQuality: ImageView
    private val tvAirQualityLevel: TextView
    private val tvAirQuality: TextView
    private val adSideView: AdSideView

    init {
        inflate(context, R.layout.view_weather_header, this)
        tvCurrentTemp = findViewById(R.id.tv_current_temp)
        tvCurrentWeather = findViewById(R.id.tv_current_weather)
        tvTodayWeather = findViewById(R.id.tv_today_weather)
        tvTodayWeatherExtra = findViewById(R.id.tv_today_weather_extra)
        tvUpdateTime = findViewById(R.id.tv_update_time)
        llAirQuality = findViewById(R.id.ll_air_quality)
        ivAirQuality = findViewById(R.id.iv_air_quality)
        tvAirQualityLevel = findViewById(R.id.tv_air_quality_level)
        tvAirQuality = findViewById(R.id.tv_air_quality)
        adSideView = findViewById(R.id.view_ad_side_icon)

        // If the font asset is missing or cannot be loaded, the exception is swallowed and the
        // temperature keeps the layout's default typeface.
        try {
            val fontFace = Typeface.createFromAsset(context.assets, "fonts/weather_temp.otf")
            tvCurrentTemp.typeface = fontFace
        } catch (ignore: Exception) {
        }
    }

    /**
     * Stops the ad from loading again, because bindWeather calls showAd on every bind.
     */
    private var adShown = false

    fun showAd() {
        if (adShown) return
        adShown = true
        adSideView.let {
            it.visibility = View.VISIBLE
            it.loadAd(1503)
        }
    }

    fun pauseAd() {
        adSideView.cancelHide()
    }

    fun resumeAd() {
        adSideView.checkHide()
    }

    fun bindWeather(weather: WeatherDetailEntity.WeatherInfo?, cityInfo: CityInfo?) {
        val now = Calendar.getInstance()
        val day = now.timeInMillis
        // start of the current day
        var mills = day - (TimeZone.getDefault().rawOffset + day) % 86400000L
        // nowtime is read as epoch seconds, or else as a date, and compared with local midnight in
        // seconds; a reading from another day is still kept when it is under 3600 s before that
        // midnight, and a nowtime in neither form (such as a bare "14:30") is kept. Example: with
        // rawOffset +8 h at 09:30 local, the remainder is 34,200,000 ms, so mills is today's local
        // midnight.
        val currentWeather = weather?.now?.let {
            // The first check keeps a reading that parses to a calendar on the same day as now;
            // the second check is tried only when the first one fails.
            var useCurrent = CalendarUtils.isSameDay(CalendarUtils.toCalendar(it.nowtime), now)
            if (!useCurrent) {
                // A purely numeric nowtime is taken as epoch seconds; anything else is parsed as a
                // date and turned into seconds.
                val nowSeconds = it.nowtime?.toLongOrNull() ?: CalendarUtils.toCalendar(it.nowtime)?.timeInMillis?.div(1000L)
                // Worked case: a reading 1800 s before midnight gives 1800 and is kept; one 7200 s
                // before gives 7200 and is dropped, so currentWeather is null and the temperature,
                // wind and air-quality views go invisible. Any reading after midnight gives a
                // negative difference and is kept.
                if (nowSeconds == null || mills / 1000L - nowSeconds < 3600) {
                    useCurrent = true
                }
            }
            if (useCurrent) it else null
        }
        // The daily forecast is always today's, whichever day the current reading came from.
        val selectedDate = CalendarUtils.toDateKey(now)
        val weatherSelected = WeatherHelper.getCachedDailyWeather(cityInfo, selectedDate)
        // Background and day range come from the daily forecast, while temperature, wind and air
        // quality come from the filtered current reading, so either half can be empty without the
        // other.
        updateBackground(weatherSelected)
        updateTemperature(currentWeather)
        updateDayNightTemp(weatherSelected)
        updateWindHumidity(currentWeather)
        updatePublishTime()
        updateAirQuality(currentWeather)
        showAd()
    }

    fun updateAirQuality(currentWeather: WeatherDetailEntity.CurrentWeather?) {
        // A missing or unparsable aqi becomes -1, which is passed to WeatherHelper like any other
        // value.
        val aqi = FloatUtils.parseInt(currentWeather?.aqi, -1)
        val airQualityLevel = WeatherHelper.getAqiLevelText(aqi)

        val color = WeatherHelper.getAqiColor(aqi)
        // The whole badge is hidden when there is no level text or no positive color resource id,
        // because the color is used as a resource id just below.
        if ((airQualityLevel.isBlank() || color <= 0)) {
            llAirQuality.visibility = View.INVISIBLE
        } else {
            ivAirQuality.setColorFilter(ContextCompat.getColor(ctx(), color))
            tvAirQualityLevel.text = airQualityLevel
            // the shown index is capped at 550
            tvAirQuality.text = 550.coerceAtMost(aqi).toString()
            llAirQuality.visibility = View.VISIBLE
        }
    }

    fun updateBackground(weatherDaily: WeatherDetailEntity.DailyWeather?) {
        // A null forecast returns without calling the listener, so the background from an earlier
        // bind stays on screen.
        if (weatherDaily == null) {
            return
        }
        val isDay = CalendarUtils.isDayTime(weatherDaily.weatherCalendar)
        val weatherType = if (isDay) weatherDaily.dayImg else weatherDaily.nightImg

        var bgRes: Int
        var bgCover = 0
        // Image codes are compared as strings taken from the day or night field, depending on
        // isDay. A null or unlisted code falls into the else branch.
        when (weatherType) {
            "10", "11", "39" -> {
                bgRes = if (isDay) {
                    R.drawable.weather_bg_light_rain_day
                } else {
                    R.drawable.weather_bg_light_rain_night
                }
                bgCover = R.drawable.weather_bg_cover_rain
            }
            "12", "40", "60", "61", "64" -> {
                bgRes = if (isDay) R.drawable.weather_bg_heavy_rain_day else R.drawable.weather_bg_heavy_rain_night
                bgCover = R.drawable.weather_bg_cover_rain
            }
            "13", "16", "41" -> {
                bgRes = if (isDay) R.drawable.weather_bg_light_snow_day else R.drawable.weather_bg_light_snow_night
                bgCover = R.drawable.weather_bg_cover_snow
            }
            "14", "42" -> {
                bgRes = if (isDay) R.drawable.weather_bg_heavy_snow_day else R.drawable.weather_bg_heavy_snow_night
                bgCover = R.drawable.weather_bg_cover_snow
            }
            "19", "20" -> {
                // No cover is set for this group, so bgCover stays 0 and the listener gets 0 to
                // mean no overlay, as for overcast, smog and sunny night.
                bgRes = if (isDay) R.drawable.weather_bg_foggy_day else R.drawable.weather_bg_foggy_night
            }
            "26" -> {
                bgRes = if (isDay) R.drawable.weather_bg_overcast_day else R.drawable.weather_bg_overcast_night
            }
            "28" -> {
                bgRes = if (isDay) R.drawable.weather_bg_cloudy_day else R.drawable.weather_bg_cloudy_night
                bgCover = if (isDay) R.drawable.weather_bg_cover_cloud else R.drawable.weather_bg_cover_night
            }
            "37" -> {
                bgRes = if (isDay) R.drawable.weather_bg_thundershower_day else R.drawable.weather_bg_thundershower_night
                bgCover = R.drawable.weather_bg_cover_rain
            }
            "62", "63", "65" -> {
                bgRes = if (isDay) R.drawable.weather_bg_smog_day else R.drawable.weather_bg_smog_light
            }
            else -> {
                bgRes = if (isDay) R.drawable.weather_bg_sunny_day else R.drawable.weather_bg_sunny_night
                if (isDay) {
                    bgCover = R.drawable.weather_bg_cover_sun
                }
            }
        }
        // Nothing happens when no listener is set.
        weatherChangeListener?.onBackgroundChanged(bgRes, bgCover)
    }

    @SuppressLint("SetTextI18n")
    fun updateTemperature(currentWeather: WeatherDetailEntity.CurrentWeather?) {
        // With a null currentWeather both checks are true, so both text views are hidden.
        if (currentWeather?.temp.isNullOrBlank()) {
            tvCurrentTemp.visibility = View.INVISIBLE
        } else {
            tvCurrentTemp.text = "${currentWeather?.temp}°"
            tvCurrentTemp.visibility = View.VISIBLE
        }

        if (currentWeather?.weather.isNullOrBlank()) {
            tvCurrentWeather.visibility = View.INVISIBLE
        } else {
            tvCurrentWeather.text = currentWeather?.weather
            tvCurrentWeather.visibility = View.VISIBLE
        }
    }

    @SuppressLint("SetTextI18n")
    fun updateDayNightTemp(weatherDaily: WeatherDetailEntity.DailyWeather?) {
        var temp = ""
        // The range needs both temperatures. Worked case: night "18", day "26", condition "Cloudy"
        // gives "今天 18~26°  Cloudy"; with the condition only, it gives "今天 Cloudy".
        if (!weatherDaily?.dayTemp.isNullOrBlank() && !weatherDaily?.nightTemp.isNullOrBlank()) {
            temp = "${weatherDaily?.nightTemp}~${weatherDaily?.dayTemp}°  "
        }
        val weather: String? = if (weatherDaily?.weatherCondition.isNullOrBlank()) {
            null
        } else {
            weatherDaily?.weatherCondition
        }
        if (weather != null) {
            temp += weather
        }
        if (temp.isBlank()) {
            tvTodayWeather.visibility = View.INVISIBLE
        } else {
            tvTodayWeather.setText("今天 " + temp)
            tvTodayWeather.visibility = View.VISIBLE
        }
    }

    fun updatePublishTime() {
        val userCity = UserCityStore.getUserCity(ctx())
        if (userCity == null) {
            tvUpdateTime.visibility = View.INVISIBLE
            return
        }
        // The age of the data is measured from the last request for the user's stored city, not
        // from the cityInfo that was bound.
        val lastRequestTime = WeatherPrefs.getLastRequestTime(userCity.cityId)
        val currentTime = System.currentTimeMillis()
        val timeDiff = currentTime - lastRequestTime

        val timeInfo: String?
        when {
            // A request time in the future, for example after the clock was changed, shows the
            // error text.
            timeDiff < 0 -> timeInfo = ctx().getString(R.string.weather_update_time_error)
            timeDiff < 1 * 60 * 1000 -> timeInfo = ctx().getString(R.string.weather_update_just_now)
            // Whole minutes, rounded down by integer division: 754,000 ms (12.6 min) shows 12.
            timeDiff < 30 * 1 * 60 * 1000 -> timeInfo = ctx().getString(R.string.weather_update_time, timeDiff / (1 * 60 * 1000))
            // Requests 30 minutes old or older show the request's hour and minute only if they
            // fall on the same calendar day; older ones show the error text.
            CalendarUtils.isSameDayInMillis(lastRequestTime, currentTime) -> {
                val time = Calendar.getInstance()
                time.setTimeInMillis(lastRequestTime)
                val hour = time.get(Calendar.HOUR_OF_DAY)
                val min = time.get(Calendar.MINUTE)
                timeInfo = String.format(Locale.getDefault(),
                    ctx().getString(R.string.weather_publish_time), hour, min)
            }
            else -> timeInfo = ctx().getString(R.string.weather_update_time_error)
        }
        tvUpdateTime.text = timeInfo
        tvUpdateTime.visibility = View.VISIBLE
    }

    fun updateWindHumidity(currentWeather: WeatherDetailEntity.CurrentWeather?) {
        var temp = ""
        if (currentWeather != null) {

            var wind = ""
            // Wind is shown only when both direction and level are present, joined by a space.
            if (!currentWeather.windDirection.isNullOrBlank() && !currentWeather.windLevel.isNullOrBlank()) {
                wind = "${currentWeather.windDirection} ${currentWeather.windLevel}"
            }
            var humidity = ""
            if (!currentWeather.humidity.isNullOrBlank()) {
                humidity = currentWeather.humidity.orEmpty()
                try {
                    // Anything after the first dot is cut off and "%" is added, so "65.3" shows as
                    // "湿度65%"; a value with no dot is kept as it is.
                    if (humidity.contains(".")) {
                        humidity = humidity.substring(0, humidity.indexOf("."))
                        humidity += "%"
                    }
                } catch (ignore: Exception) {
                }
                humidity = "湿度" + humidity
            }
            // Wind and humidity are joined by a bar when both exist; otherwise whichever one is
            // present is shown alone.
            if (!wind.isBlank() && !humidity.isBlank()) {
                temp = wind + "  |  " + humidity
            } else if (!wind.isBlank()) {
                temp = wind
            } else if (!humidity.isBlank()) {
                temp = humidity
            }
        }
        if (temp.isBlank()) {
            tvTodayWeatherExtra.visibility = View.INVISIBLE
        } else {
            tvTodayWeatherExtra.text = temp
            tvTodayWeatherExtra.visibility = View.VISIBLE
        }
    }

    /**
     * Receives background drawable ids from updateBackground, and stays null until
     * setWeatherChangeListener is called.
     */
    private var weatherChangeListener: WeatherChangeListener? = null

    fun setWeatherChangeListener(weatherChangeListener: WeatherChangeListener?) {
        this.weatherChangeListener = weatherChangeListener
    }

    interface WeatherChangeListener {
        fun onBackgroundChanged(@DrawableRes bgRes: Int, @DrawableRes bgCover: Int)
    }
}
