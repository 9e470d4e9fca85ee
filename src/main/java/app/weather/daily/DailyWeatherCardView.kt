/*
 * A daily weather card that shows one list of days in two ways, a list view and a horizontally
 * scrolling trend view, and switches between them with a two-tab selector. During init the card
 * inflates its layout, reads the saved style from WeatherPrefs and opens the matching tab before
 * the tab listener is attached. selectTab keeps listTabSelected and the saved preference in step.
 * setWeatherData passes the same data to both children, so switching tabs never needs a rebind.
 */
package app.weather.daily

import android.content.Context
import android.util.AttributeSet
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import collection.asList
import com.ralrazo.home.weather.view.daily.DailyWeatherListView
import com.ralrazo.home.weather.view.daily.DailyWeatherTrendView
import com.ralrazo.http.entity.weather.WeatherDetailEntity
import com.evtelix.huangli.view.TabSelectorView
import com.evtelix.calendar.R
import app.prefs.WeatherPrefs

/**
 * 每日天气卡片视图，支持列表/趋势图两种视图切换
 */
class DailyWeatherCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val tabSelector: TabSelectorView
    private val listView: DailyWeatherListView
    private val trendView: DailyWeatherTrendView
    private val trendScrollView: HorizontalScrollView
    /**
     * True means the list tab is showing. selectTab checks it so that WeatherPrefs is written only
     * when the style actually changes.
     */
    private var listTabSelected: Boolean

    init {
        inflate(context, R.layout.card_weather_daily, this)
        dividerDrawable = ContextCompat.getDrawable(context, R.drawable.weather_divider_horizontal)
        showDividers = SHOW_DIVIDER_MIDDLE
        orientation = VERTICAL
        setBackgroundColor(0xFFFFFFFF.toInt())
        tabSelector = findViewById(R.id.tsv_daily_weather_style)
        listView = findViewById(R.id.daily_weather_list_style)
        trendView = findViewById(R.id.daily_weather_trend_style)
        trendScrollView = findViewById(R.id.hsv_daily_weather_trend_style)
        // This order sets the position mapping that selectTab relies on: 0 is the trend tab and 1
        // is the list tab.
        tabSelector.setTabArray(asList("趋势", "列表"))
        listTabSelected = WeatherPrefs.isWeatherStyleSet()
        tabSelector.setCurrentPosition(if (listTabSelected) 1 else 0)
        // The flag already matches the stored value here, so this first selectTab call only sets
        // visibility and writes no preference.
        selectTab(if (listTabSelected) 1 else 0)
        tabSelector.setOnTabSelectedListener { position ->
            selectTab(position)
        }
    }

    /**
     * Both children receive the same list unchanged, including a null list or null entries, and
     * each child handles those itself.
     */
    fun setWeatherData(weatherList: List<WeatherDetailEntity.DailyWeather?>?) {
        listView.bindWeathers(weatherList)
        trendView.setWeathers(weatherList)
    }

    /**
     * Any position other than 0 is treated as the list tab. For example, picking 0 while the list
     * is showing hides the list, shows the trend scroller, clears the flag and calls
     * disableWeatherStyle.
     */
    private fun selectTab(position: Int) {
        if (position == 0) {
            listView.visibility = GONE
            trendScrollView.visibility = VISIBLE
            if (listTabSelected) {
                listTabSelected = false
                WeatherPrefs.disableWeatherStyle()
            }
        } else {
            listView.visibility = VISIBLE
            // INVISIBLE rather than GONE, so the trend scroller keeps its layout space while the
            // list is shown.
            trendScrollView.visibility = INVISIBLE
            if (!listTabSelected) {
                listTabSelected = true
                WeatherPrefs.enableWeatherStyle()
            }
        }
    }
}
