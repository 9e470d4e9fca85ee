/*
 * Renders one column of a daily weather trend: weekday, date, day and night condition text, and
 * day and night icons. The constructor inflates the layout, caches the views and resolves the
 * dimension resources once. bind fills the views from a DailyWeather, or hides the column on null,
 * with the date part and yesterday dimming handled in bindDate. getLineTopOffset adds those
 * dimensions together with measured text heights to give the vertical position where a divider
 * line starts. Because it depends only on resources, it can be called before layout, and it
 * returns the same value whatever day the column is bound to.
 */
package com.evtelix.huangli.weather.view.daily

import android.content.Context
import android.graphics.Paint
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

class DailyWeatherTrendItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val weekText: TextView
    private val dateText: TextView
    private val dayWeatherText: TextView
    private val nightWeatherText: TextView
    private val dayIconView: ImageView
    private val nightIconView: ImageView

    // 尺寸相关dimen
    private val paddingTopPx: Int
    private val weekTextSizePx: Int
    private val dateTextSizePx: Int
    private val conditionTextSizePx: Int
    private val conditionMarginTopPx: Int
    private val weatherIconSizePx: Int
    private val weatherIconMarginTopPx: Int
    private val lineMarginTopPx: Int

    init {
        inflate(context, R.layout.view_daily_weather_item_trend, this)

        weekText = findViewById(R.id.tv_week)
        dateText = findViewById(R.id.tv_date)
        dayWeatherText = findViewById(R.id.tv_weather_day)
        nightWeatherText = findViewById(R.id.tv_weather_night)
        dayIconView = findViewById(R.id.iv_weather_icon_day)
        nightIconView = findViewById(R.id.iv_weather_icon_night)


        // getLineTopOffset gives the right line position only while these dimensions match the
        // spacing the inflated layout really uses.
        paddingTopPx = context.resources.getDimensionPixelSize(R.dimen.daily_trend_item_padding_top)
        weekTextSizePx = context.resources.getDimensionPixelSize(R.dimen.daily_trend_item_week_text_size)
        dateTextSizePx = context.resources.getDimensionPixelSize(R.dimen.daily_trend_item_date_text_size)
        conditionTextSizePx =
            context.resources.getDimensionPixelSize(R.dimen.daily_trend_item_condition_text_size)
        conditionMarginTopPx =
            context.resources.getDimensionPixelSize(R.dimen.daily_trend_item_condition_margin_top)
        weatherIconSizePx =
            context.resources.getDimensionPixelSize(R.dimen.daily_trend_item_weather_icon_size)
        weatherIconMarginTopPx =
            context.resources.getDimensionPixelSize(R.dimen.daily_trend_item_weather_icon_margin_top)
        lineMarginTopPx = context.resources.getDimensionPixelSize(R.dimen.daily_trend_item_line_margin_top)

    }

    /**
     * Estimates one line of text at the given pixel size as fontMetrics bottom minus top, using a
     * fresh default Paint (default typeface, no extra spacing). Because top is negative, for
     * example top -30 and bottom 8 give a height of 38.
     */
    private fun measureTextHeight(sizePx: Int): Float {
        val paint = Paint()
        paint.textSize = sizePx.toFloat()
        val metrics = paint.fontMetrics
        val height = metrics.bottom - metrics.top
        return height
    }


    /**
     * The date part of bind. Alpha is set back to 1 for any day that is not yesterday, so a reused
     * column does not stay dimmed.
     */
    private fun bindDate(weather: WeatherDetailEntity.DailyWeather) {
        // 星期和日期(判断是否是昨日，是的话，alpha为 0.6)
        val weatherCalendar = weather.weatherCalendar
        // Yesterday is computed from the current clock on every call, so the dimming reflects the
        // time of binding, not the time of display.
        val yesterday = Calendar.getInstance()
        yesterday.add(Calendar.DATE, -1)
        val isYesterday = DateUtils2.isSameDay(weatherCalendar, yesterday)
        weekText.text = WeatherFormatter.DayIconConverter.getWeekText(weatherCalendar)
        dateText.text = WeatherFormatter.DayIconConverter.getDateText(weatherCalendar)
        this.alpha = if (isYesterday) 0.6f else 1f


    }

    fun bind(weather: WeatherDetailEntity.DailyWeather?) {
        if (weather == null) {
            // A null day collapses the column with GONE, while its old texts and icons stay until
            // a later non-null bind.
            visibility = View.GONE
            return
        }
        visibility = View.VISIBLE

        bindDate(weather)

        dayWeatherText.text = weather.dayWea
        nightWeatherText.text = weather.nightWea
        val dayRes = WeatherFormatter.DayIconConverter.getIconResByImage(weather.dayImg, 1)
        dayIconView.setImageResource(dayRes)
        // Only the night image is passed through convertNightImage before the icon lookup; the day
        // image is looked up directly.
        val nightRes = WeatherFormatter.DayIconConverter.getIconResByImage(
            WeatherFormatter.DayIconConverter.convertNightImage(weather.nightImg), 1
        )
        nightIconView.setImageResource(nightRes)

    }

    /**
     * 获取分割线的顶部 位置
     */
    fun getLineTopOffset(): Int {
        // Adds, top to bottom, the padding, the week, date and one condition line height, the
        // condition margin, the icon margin, the icon size and the line margin, all in float
        // pixels. For example, 10 + 20.5 + 18.2 + 16.9 + 4 + 6 + 24 + 8 gives 107.6.
        val weekHeight = measureTextHeight(weekTextSizePx)
        val dateHeight = measureTextHeight(dateTextSizePx)
        val conditionHeight = measureTextHeight(conditionTextSizePx)
        val offset =
            paddingTopPx + weekHeight + dateHeight + conditionHeight + conditionMarginTopPx + weatherIconMarginTopPx + weatherIconSizePx + lineMarginTopPx
        // toInt drops the fraction instead of rounding, so 107.6 becomes 107.
        return offset.toInt()
    }

}
