/*
 * Renders one day of the daily forecast as a single row. The constructor inflates the row layout
 * and caches its week, date, icon, condition and temperature-range views, then bind fills those
 * views from a DailyWeather, or hides the row when it is given null.
 */
package com.evtelix.huangli.weather.view.daily

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.evtelix.calendar.R
import com.evtelix.huangli.http.entity.weather.WeatherDetailEntity
import com.evtelix.huangli.weatherutils.WeatherFormatter

import java.util.Calendar
import app.ui.DateUtils2

class DailyWeatherListItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val weekText: TextView
    private val dateText: TextView
    private val iconView: ImageView
    private val conditionText: TextView
    private val tempRangeText: TextView

    init {
        inflate(context, R.layout.view_daily_weather_item_list, this)

        weekText = findViewById(R.id.tv_week_weather_item_list)
        dateText = findViewById(R.id.tv_date_weather_item_list)
        iconView = findViewById(R.id.iv_weather_icon)
        conditionText = findViewById(R.id.tv_condition_daily_weather_item_list)
        tempRangeText = findViewById(R.id.tv_temp_range_daily_weather_item_list)

    }

    fun bind(weather: WeatherDetailEntity.DailyWeather?) {
        if (weather != null) {
            this.visibility = View.VISIBLE
            val calendar = weather.weatherCalendar
            // Yesterday is taken from the current clock on each bind, so a row bound just before
            // midnight keeps its dimming until it is bound again.
            val yesterday = Calendar.getInstance()
            yesterday.add(Calendar.DATE, -1)
            val isYesterday = DateUtils2.isSameDay(calendar, yesterday)


            weekText.text = WeatherFormatter.DayIconConverter.getWeekText(calendar)
            dateText.text = WeatherFormatter.DayIconConverter.getDateText(calendar)
            iconView.setImageResource(WeatherFormatter.DayIconConverter.getWeatherIconRes(weather, 1))
            conditionText.text = weather.weatherCondition
            tempRangeText.text = weather.tempRange
            // Yesterday's row drops to 0.6 opacity and every other day is set back to 1, so a
            // reused row that an earlier bind dimmed does not stay faded.
            alpha = if (isYesterday) 0.6f else 1f
            return
        }

        // GONE makes the row take no space in its parent. The old texts, icon and alpha stay as
        // they were until the next non-null bind sets VISIBLE again.
        visibility = GONE

    }
}
