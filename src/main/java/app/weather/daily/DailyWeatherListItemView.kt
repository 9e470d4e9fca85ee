/*
 * One row of the daily weather list, filled from a single DailyWeather entry. bindWeather hides
 * the row for a null entry. Otherwise it sets the day label and date through WeatherHelper, the
 * icon, the condition and the temperature range. It then styles the row by its date compared with
 * the device clock: a dimmed row for yesterday and a highlighted background for today.
 */
package app.weather.daily

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ralrazo.http.entity.weather.WeatherDetailEntity
import com.evtelix.calendar.R
import app.navigation.CalendarUtils
import app.fortune.WeatherHelper
import java.util.Calendar

/**
 * 每日天气列表项视图
 * 展示单日天气的日期/图标/温度信息
 */
class DailyWeatherListItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val weekText: TextView
    private val dateText: TextView
    private val iconImage: ImageView
    private val conditionText: TextView
    private val tempRangeText: TextView

    init {
        inflate(context, R.layout.view_daily_weather_list_item, this)
        weekText = findViewById(R.id.tv_week_weather_item_list)
        dateText = findViewById(R.id.tv_date_weather_item_list)
        iconImage = findViewById(R.id.iv_weather_icon)
        conditionText = findViewById(R.id.tv_condition_daily_weather_item_list)
        tempRangeText = findViewById(R.id.tv_temp_range_daily_weather_item_list)
    }

    /**
     * Rows can be bound again with other days, so each branch below sets both alpha and
     * background, leaving nothing from an earlier bind.
     */
    fun bindWeather(weather: WeatherDetailEntity.DailyWeather?) {
        if (weather != null) {
            visibility = View.VISIBLE
            val weatherCalendar = weather.weatherCalendar
            val helper = WeatherHelper
            weekText.text = helper.formatDayLabel(weatherCalendar)
            dateText.text = helper.formatDate(weatherCalendar)
            iconImage.setImageResource(helper.getDailyIconRes(weather))
            conditionText.text = weather.weatherCondition
            tempRangeText.text = weather.tempRange
            // 昨天的天气透明度降低
            val yesterday = Calendar.getInstance()
            // Yesterday is worked out from the current time at bind time. A row bound before
            // midnight keeps its old styling until it is bound again.
            yesterday.add(Calendar.DATE, -1)
            // Only yesterday is drawn at 0.6 alpha. Every other date, past or future, is reset to
            // full opacity.
            alpha = if (CalendarUtils.isSameDay(weatherCalendar, yesterday)) 0.6f else 1f
            // 今天高亮背景
            if (CalendarUtils.isSameDay(weatherCalendar, Calendar.getInstance())) {
                setBackgroundResource(R.color.current_weather_bg)
            } else {
                // Clearing the background removes the today highlight when a reused row is bound
                // to another day.
                background = null
            }
        } else {
            // GONE lets the rows that remain close up. The text views keep whatever they last
            // showed.
            visibility = View.GONE
        }
    }
}
