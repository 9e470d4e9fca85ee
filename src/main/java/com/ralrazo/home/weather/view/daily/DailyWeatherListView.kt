/*
 * Shows a vertical list of daily weather rows separated by a horizontal divider, reusing existing
 * row views where it can. bindWeathers walks the longer of the data list and the current children.
 * It rebinds rows that line up with an entry, removes rows whose entry is null and appends new
 * rows for entries past the end.
 */
package com.ralrazo.home.weather.view.daily

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.ralrazo.http.entity.weather.WeatherDetailEntity
import com.evtelix.calendar.R
import app.weather.daily.DailyWeatherListItemView
import kotlin.math.max
import app.util.sizeOrZero
import app.util.getOrNull

class DailyWeatherListView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    init {
        layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        orientation = VERTICAL
        dividerDrawable = ContextCompat.getDrawable(context, R.drawable.weather_divider_horizontal)
        showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
    }

    /**
     * Hides the view on an empty or null list; otherwise it reconciles the children in place
     * instead of rebuilding them.
     */
    fun bindWeathers(weather: List<WeatherDetailEntity.DailyWeather?>?) {
        val length = weather.sizeOrZero()
        if (length <= 0) {
            setVisibility(GONE)
        } else {
            // removeView shifts later children left, so removed is subtracted from i to reach the
            // child that first stood at i. With 2 entries and 4 rows, i=2 removes row 2
            // (removed=1), then i=3 reads getChildAt(2), the former row 3, and removes it too.
            var removed = 0
            for (i in 0 until max(length, childCount)) {
                val w = weather.getOrNull(i)
                val child = getChildAt(i - removed)
                when {
                    w != null && child != null && child is DailyWeatherListItemView -> {
                        child.bindWeather(w)
                    }

                    w == null && child != null -> {
                        removeView(child)
                        removed++
                    }

                    w != null && child == null -> {
                        DailyWeatherListItemView(getContext()).apply {
                            bindWeather(w)
                            this@DailyWeatherListView.addView(this)
                        }
                    }
                }
            }
        }
    }
}
