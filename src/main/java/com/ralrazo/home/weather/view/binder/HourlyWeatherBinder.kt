/*
 * Binds an hourly weather card whose body is a horizontal RecyclerView of per-hour rows. The outer
 * binder inflates the card layout and applies the shared margins, and each HourlyWeatherHolder
 * attaches its own HourlyListAdapter once in init. On bind, the binder first passes a slice of
 * hourlyWeathers to that adapter, which calls notifyDataSetChanged, and then sets the description
 * flag. The inner adapter reads both when it binds each row, hiding rows that have no data and
 * highlighting the row whose time falls in the current hour.
 */
package com.ralrazo.home.weather.view.binder

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.fortune.WeatherHelper
import app.navigation.CalendarUtils
import app.util.getOrNull
import app.util.sizeOrZero
import app.util.subListClamped
import app.weather.model.HourlyWeatherList
import com.base.util.multitype.BaseViewHolder
import com.ralrazo.home.base.binder.BaseAdFeedBinder
import com.ralrazo.http.entity.weather.WeatherDetailEntity
import com.evtelix.calendar.R
import java.util.Calendar
import ui.adapter.ActivityAdapter

class HourlyWeatherBinder : ActivityAdapter<HourlyWeatherList, HourlyWeatherBinder.HourlyWeatherHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.card_weather_hourly, parent, false)
        view.setBackgroundResource(R.drawable.card_corner_bg)
        view.layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            leftMargin = BaseAdFeedBinder.spacing.margin
            rightMargin = BaseAdFeedBinder.spacing.margin
        }
        return HourlyWeatherHolder(view)
    }

    override fun onBindViewHolder(holder: HourlyWeatherHolder, position: Int, item: HourlyWeatherList) {
        // Only indices 0 to 24 of hourlyWeathers, as cut by subListClamped, are shown.
        holder.adapter.setHourlyWeathers( item.hourlyWeathers.subListClamped( 0, 24))
        // This setter does not notify on its own. The rebind requested by setHourlyWeathers just
        // above runs on a later layout pass and reads the value set here. Description text appears
        // only when startIndex is 1.
        holder.adapter.setShowDescription(item.startIndex == 1)
    }

    class HourlyListAdapter : RecyclerView.Adapter<HourlyListAdapter.HourlyItemViewHolder>() {

        /**
         * Null until setHourlyWeathers is first called.
         */
        private var hourlyWeathers: List<WeatherDetailEntity.HourlyWeather>? = null
        private var showDescription = false
        /**
         * True when timeStr parses and falls on the same day of year and the same hour of day as
         * the device clock. Minutes are ignored, so a 14:00 entry matches at 14:59 but not at
         * 15:00. Returns false when CalendarUtils.parseCalendar returns null.
         */
        fun isCurrentHour(timeStr: String?): Boolean {
            val now = Calendar.getInstance()
            val target = CalendarUtils.parseCalendar(timeStr) ?: return false
            val nowDay = now.get(Calendar.DAY_OF_YEAR)
            val targetDay = target.get(Calendar.DAY_OF_YEAR)
            val nowHour = now.get(Calendar.HOUR_OF_DAY)
            val targetHour = target.get(Calendar.HOUR_OF_DAY)
            return nowDay == targetDay && nowHour == targetHour
        }


        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(holder: HourlyItemViewHolder, position: Int) {
            // A position with no entry hides the row instead of binding it.
            val item = hourlyWeathers.getOrNull( position) ?: kotlin.run {
                holder.itemView.visibility = View.GONE
                return
            }

            holder.timeView.text = item.timeText
            holder.iconView.setImageResource(WeatherHelper.getHourlyIconRes(item))
            // Appends a degree sign to the raw temp value.
            holder.tempView.text = "${item.temp}°"
            if (showDescription) {
                holder.conditionView.visibility = View.VISIBLE
                holder.conditionView.text = item.weather
            } else {
                holder.conditionView.visibility = View.GONE
            }
            // The else branch clears the highlight, because a recycled row can still carry it from
            // an earlier binding.
            if (isCurrentHour(item.time)){
                holder.itemView.setBackgroundResource(R.color.current_weather_bg)
            }else{
                holder.itemView.background = null
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HourlyItemViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_weather_hourly, parent, false)
            return HourlyItemViewHolder(view)
        }

        fun setHourlyWeathers(list: List<WeatherDetailEntity.HourlyWeather>?) {
            this.hourlyWeathers = list
            // Refreshes the whole list, so every visible row is rebound and also picks up the
            // current showDescription value.
            notifyDataSetChanged()
        }

        fun setShowDescription(show: Boolean) {
            this.showDescription = show
        }

        override fun getItemCount(): Int {
            return hourlyWeathers.sizeOrZero()
        }

        class HourlyItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val timeView: TextView = itemView.findViewById(R.id.tv_hourly_time)
            val iconView: ImageView = itemView.findViewById(R.id.iv_hourly_icon)
            val conditionView: TextView = itemView.findViewById(R.id.tv_hourly_condition)
            val tempView: TextView = itemView.findViewById(R.id.tv_hourly_temp)
        }
    }

    class HourlyWeatherHolder(itemView: View) : BaseViewHolder(itemView) {

        val recyclerView: RecyclerView = itemView.findViewById(R.id.rv_hourly_weather)
        /**
         * Each card holder keeps its own adapter and layout manager, so binding only swaps data
         * and does not rebuild the inner list.
         */
        val adapter = HourlyListAdapter()

        init {
            recyclerView.layoutManager =
                LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)
            recyclerView.adapter = adapter
        }
    }
}
