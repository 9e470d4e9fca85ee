/*
 * Shows daily forecast rows stacked vertically, with a divider between them. bind reconciles the
 * DailyWeatherListItemView children already attached with the new list: it rebinds existing rows
 * in place, removes surplus rows and appends missing ones rather than rebuilding every row.
 */
package com.evtelix.huangli.weather.view.daily

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import base.lib.utils.collection.ListUtils

import com.evtelix.calendar.R
import com.evtelix.huangli.http.entity.weather.WeatherDetailEntity

class DailyWeatherListView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    init {
        // These params are set by the view itself, so a parent that adds it with explicit layout
        // params replaces them.
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        orientation = VERTICAL
        // With SHOW_DIVIDER_MIDDLE the divider is drawn only between children, so a single row has
        // no divider.
        dividerDrawable = ContextCompat.getDrawable(context, R.drawable.divider_weather_list_horizontal)
        showDividers = SHOW_DIVIDER_MIDDLE
    }


    fun bind(list: List<WeatherDetailEntity.DailyWeather>?) {
        val listSize = ListUtils.sizeOf(list)
        // A null or empty list hides the whole view and returns at once, leaving the existing
        // children attached.
        if (listSize <= 0) {
            visibility = View.GONE
            return
        }

        // The loop runs over the larger of the day count and the child count so that surplus
        // children get visited. For example, 5 days with 7 children runs 7 passes, rebinding 5
        // rows and removing the last 2.
        val maxSize = Math.max(listSize, this.childCount)
        var removed = 0

        for (i in 0 until maxSize) {
            var weather: WeatherDetailEntity.DailyWeather? = null
            var childView: View? = null

            weather = ListUtils.getAt(list, i)
            childView = getChildAt(i - removed)

            // Each index pairs item i with child i, counted without the rows removed so far.
            // Existing rows are rebound in place, and new ones are appended only where no child
            // exists.
            if (weather != null && childView != null && childView is DailyWeatherListItemView) {
                // 存在数据 && 已有子view 进行更新操作
                childView.bind(weather)
            } else if (weather == null && childView != null) {
                // 没数据，且已有子view，进行移除
                this.removeView(childView)
                // Removing a child shifts the later ones down by one. Counting removals keeps
                // getChildAt(i - removed) on the next child not yet visited, so with 7 children
                // and 5 days both index 5 and index 6 read child 5.
                removed++
            } else if (weather != null && childView == null) {
                // 新数据，没有子view，进行添加
                val weatherView =
                    DailyWeatherListItemView(context)
                weatherView.bind(weather)
                this.addView(weatherView)
            } else {
                // 无数据，无子view。或者 已有子view，但是类型不对
            }

        }


    }

}
