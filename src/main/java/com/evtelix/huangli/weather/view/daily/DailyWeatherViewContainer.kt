/*
 * Shows the daily forecast either as a list or as a horizontally scrollable trend chart, switched
 * by a radio group under the title. The choice is saved through WeatherStyleConfig whenever it
 * changes and restored in init. setWeatherData passes the same list to both views, so switching
 * modes needs no new data.
 */
package com.evtelix.huangli.weather.view.daily

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.RadioGroup

import androidx.core.content.ContextCompat

import com.evtelix.calendar.R
import com.evtelix.huangli.http.entity.weather.WeatherDetailEntity
import com.evtelix.huangli.config.WeatherStyleConfig

/**
 * 未来天气预报的容器
 */
class DailyWeatherViewContainer @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {
    // 标题容器
    private val titleLayout: LinearLayout
    // 制式切换控制
    private val styleGroup: RadioGroup
    // 列表天气预报
    private val listView: DailyWeatherListView
    // 趋势天气预报
    private val trendView: DailyWeatherTrendView
    // 趋势天气的滚动容器
    private val trendScroll: HorizontalScrollView
    // 记录是否选择的列表制式
    private var listSelected: Boolean

    init {
        // 解析界面
        View.inflate(context, R.layout.view_daily_weather_container, this)
        dividerDrawable = ContextCompat.getDrawable(context, R.drawable.divider_weather_list_horizontal)
        showDividers = SHOW_DIVIDER_MIDDLE
        orientation = VERTICAL
        setBackgroundColor(Color.WHITE)
        titleLayout = findViewById(R.id.ll_daily_weather_title)
        styleGroup = findViewById(R.id.rg_daily_weather_style)
        listView = findViewById(R.id.daily_weather_list_style)
        trendView = findViewById(R.id.daily_weather_trend_style)
        trendScroll = findViewById(R.id.hsv_daily_weather_trend_style)
        // The listener is registered before the initial check so that the restored style also sets
        // visibility.
        styleGroup.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rb_daily_weather_style_list -> {
                    listView.visibility = View.VISIBLE
                    // In list mode the trend scroller is INVISIBLE and keeps its space, while
                    // trend mode makes the list GONE.
                    trendScroll.visibility = View.INVISIBLE
                    // The choice is saved only when it changes, not on every check event.
                    if (!listSelected) {
                        listSelected = true
                        WeatherStyleConfig.saveDailyListStyle()
                    }
                }
                R.id.rb_daily_weather_style_trend -> {
                    listView.visibility = View.GONE
                    trendScroll.visibility = View.VISIBLE
                    if (listSelected) {
                        listSelected = false
                        WeatherStyleConfig.saveDailyTrendStyle()
                    }
                }
            }
        }
        // listSelected must be set before check, because the listener reads it; since it already
        // matches the saved style, the initial check does not save again.
        listSelected = WeatherStyleConfig.isDailyListStyle()
        styleGroup.check(if (listSelected) R.id.rb_daily_weather_style_list
            else R.id.rb_daily_weather_style_trend
        )
    }

    /**
     * 设置天气数据
     */
    fun setWeatherData(list: List<WeatherDetailEntity.DailyWeather>?) {
        // Both views are fed on each update, whichever mode is visible.
        listView.bind(list)
        trendView.setWeatherData(list)
    }
}
