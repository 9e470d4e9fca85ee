/*
 * One column of the daily trend chart. It shows the day label and date, the day and night
 * conditions with their icons, the wind, and an AQI badge. bindWeather hides the column for a null
 * entry. Otherwise it applies the same yesterday and today styling as the list rows through
 * bindDate, then fills the fields. The AQI badge appears only when both its text and its
 * background could be found. The class also offers getLineTopOffset, which gives the vertical
 * offset where a temperature line should start inside the column. It does this by adding up
 * dimension resources read at construction and font heights, not by measuring the laid-out
 * children, so those dimensions must agree with the item layout.
 */
package app.weather.daily

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ralrazo.http.entity.weather.WeatherDetailEntity
import com.evtelix.calendar.R
import strings.StringUtils
import app.navigation.CalendarUtils
import app.navigation.FloatUtils
import app.fortune.WeatherHelper
import java.util.Calendar

/**
 * 每日天气趋势项视图
 * 展示单日天气的详细信息：日期/天气/图标/风力/AQI
 */
class DailyWeatherTrendItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val weekText: TextView
    private val dateText: TextView
    private val dayWeatherText: TextView
    private val dayIconImage: ImageView
    private val nightWeatherText: TextView
    private val nightIconImage: ImageView
    private val windText: TextView
    private val aqiText: TextView

    // 供趋势图线条绘制计算位置
    private val paddingTop: Int = context.resources.getDimensionPixelSize(R.dimen.daily_trend_item_padding_top)
    private val weekTextSize: Int = context.resources.getDimensionPixelSize(R.dimen.daily_trend_item_week_text_size)
    private val dateTextSize: Int = context.resources.getDimensionPixelSize(R.dimen.daily_trend_item_date_text_size)
    private val conditionTextSize: Int = context.resources.getDimensionPixelSize(R.dimen.daily_trend_item_condition_text_size)
    private val conditionMarginTop: Int = context.resources.getDimensionPixelSize(R.dimen.daily_trend_item_condition_margin_top)
    private val iconSize: Int = context.resources.getDimensionPixelSize(R.dimen.daily_trend_item_weather_icon_size)
    private val iconMarginTop: Int = context.resources.getDimensionPixelSize(R.dimen.daily_trend_item_weather_icon_margin_top)
    private val lineMarginTop: Int = context.resources.getDimensionPixelSize(R.dimen.daily_trend_item_line_margin_top)

    init {
        inflate(context, R.layout.view_daily_weather_trend_item, this)
        weekText = findViewById(R.id.tv_week)
        dateText = findViewById(R.id.tv_date)
        dayWeatherText = findViewById(R.id.tv_weather_day)
        dayIconImage = findViewById(R.id.iv_weather_icon_day)
        nightWeatherText = findViewById(R.id.tv_weather_night)
        nightIconImage = findViewById(R.id.iv_weather_icon_night)
        windText = findViewById(R.id.tv_wind)
        aqiText = findViewById(R.id.tv_aqi)
    }

    @SuppressLint("SetTextI18n")
    fun bindWeather(weather: WeatherDetailEntity.DailyWeather?) {
        if (weather == null) {
            visibility = View.GONE
            return
        }
        visibility = View.VISIBLE
        bindDate(weather)
        dayWeatherText.text = weather.dayWea
        nightWeatherText.text = weather.nightWea
        val weatherHelper = WeatherHelper
        // The day icon uses the default form of getWeatherIconRes, while the night icon below
        // passes false.
        val dayIconRes = weatherHelper.getWeatherIconRes(weather.dayImg)
        dayIconImage.setImageResource(dayIconRes)
        // The night icon is looked up with isDay false.
        val nightIconRes = weatherHelper.getWeatherIconRes(weather.nightImg, false)
        nightIconImage.setImageResource(nightIconRes)
        // Wind shows on two lines, the direction first and then the level.
        windText.text = weather.dayWind + "\n" + weather.dayWindLevel
        // These defaults stand when the lookup throws, which leaves the condition below false and
        // the badge hidden.
        var aqiLevelText = ""
        var aqiBackground = 0
        try {
            // An AQI that cannot be parsed becomes -1. For example, "abc" gives -1, and what the
            // helper returns for -1 then decides whether the badge shows.
            val aqiValue = FloatUtils.parseIntOrDefault(weather.aqi, -1)
            aqiLevelText = weatherHelper.getAqiLevelText(aqiValue)
            aqiBackground = weatherHelper.getAqiBackground(aqiValue)
        } catch (ignore: Throwable) {
        }
        // The badge needs non-empty text and a positive resource id. Otherwise it is made
        // INVISIBLE rather than GONE, so the column keeps its height and lines up with the other
        // columns.
        if (!StringUtils.isEmpty(aqiLevelText) && aqiBackground > 0) {
            aqiText.visibility = View.VISIBLE
            aqiText.text = aqiLevelText
            aqiText.setBackgroundResource(aqiBackground)
        } else {
            aqiText.visibility = View.INVISIBLE
        }
    }

    /**
     * 测量文本高度
     */
    private fun measureTextHeight(textSize: Int): Float {
        // A new Paint with only the text size set uses the default typeface rather than the
        // TextViews' own fonts. bottom minus top gives the full line extent, not just the glyph
        // height.
        val paint = Paint()
        paint.textSize = textSize.toFloat()
        val metrics = paint.fontMetrics
        return metrics.bottom - metrics.top
    }

    private fun bindDate(weather: WeatherDetailEntity.DailyWeather) {
        // Same date styling as the list row: 0.6 alpha for yesterday, the highlight for today, and
        // a cleared background for every other day.
        val weatherCalendar = weather.weatherCalendar
        val helper = WeatherHelper
        weekText.text = helper.formatDayLabel(weatherCalendar)
        dateText.text = helper.formatDate(weatherCalendar)
        val yesterday = Calendar.getInstance()
        yesterday.add(Calendar.DATE, -1)
        alpha = if (CalendarUtils.isSameDay(weatherCalendar, yesterday)) 0.6f else 1f
        if (CalendarUtils.isSameDay(weatherCalendar, Calendar.getInstance())) {
            setBackgroundResource(R.color.current_weather_bg)
        } else {
            background = null
        }
    }

    /**
     * 获取线条 Y 坐标
     */
    fun getLineTopOffset(): Int {
        // The sum runs from the top of the column down past the day label, the date, the day
        // condition, its margin and the day icon, then adds the line margin. For example, padding
        // 10, text heights 20, 18 and 16, margins 4 and 6, icon 24 and line margin 8 give 106. The
        // float total is truncated by toInt.
        val weekTextHeight = measureTextHeight(weekTextSize)
        val dateTextHeight = measureTextHeight(dateTextSize)
        val conditionHeight = measureTextHeight(conditionTextSize)
        return (paddingTop
                + weekTextHeight
                + dateTextHeight
                + conditionHeight
                + conditionMarginTop
                + iconMarginTop
                + iconSize
                + lineMarginTop).toInt()
    }
}
