/*
 * Builds and binds one RecyclerView feed card that shows a daily weather list. onCreateViewHolder
 * creates a DailyWeatherCardView in code and gives it the card background and the shared
 * horizontal margin from BaseAdFeedBinder.spacing. onBindViewHolder then hands that card a slice
 * of the item's dailyWeathers.
 */
package com.ralrazo.home.weather.view.binder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.util.subListClamped
import app.weather.daily.DailyWeatherCardView
import app.weather.model.DailyWeatherList
import com.base.util.multitype.BaseViewHolder
import com.ralrazo.home.base.binder.BaseAdFeedBinder
import com.evtelix.calendar.R
import ui.adapter.ActivityAdapter

class DailyWeatherBinder : ActivityAdapter<DailyWeatherList, DailyWeatherBinder.DailyWeatherHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        val cardView = DailyWeatherCardView(parent.context).apply {
            setBackgroundResource(R.drawable.card_corner_bg)
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                leftMargin = BaseAdFeedBinder.spacing.margin
                rightMargin = BaseAdFeedBinder.spacing.margin
            }
        }
        return DailyWeatherHolder(cardView)
    }

    override fun onBindViewHolder(holder: DailyWeatherHolder, position: Int, item: DailyWeatherList) {
        // Only the range 0 to 15 of dailyWeathers, as cut by subListClamped, reaches the card.
        holder.cardView.setWeatherData(item.dailyWeathers.subListClamped( 0, 15))
    }

    class DailyWeatherHolder(itemView: View) : BaseViewHolder(itemView) {
        /**
         * This holder is only built in onCreateViewHolder, around a DailyWeatherCardView, so the
         * cast succeeds.
         */
        val cardView = itemView as DailyWeatherCardView
    }
}
