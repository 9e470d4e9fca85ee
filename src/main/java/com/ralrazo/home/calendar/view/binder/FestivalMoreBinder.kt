/*
 * Binds the footer entry of the festival list, which consists only of a more link; the bound
 * item's data is never read. Each bind installs a click listener that opens the festival gather
 * screen with argument 1. The click logs the same more-click event that FestivalHeaderBinder logs,
 * so both entry points are counted under one name.
 */
package com.ralrazo.home.calendar.view.binder

import analytics.Analytics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.permission.SuperClickWrapper
import com.base.util.multitype.BaseViewHolder
import com.ralrazo.festival.activity.FestivalGatherActivity
import com.evtelix.calendar.R
import calendar.model.FestivalMoreItem
import ui.adapter.ActivityAdapter

class FestivalMoreBinder : ActivityAdapter<FestivalMoreItem, FestivalMoreBinder.FestivalMoreHolder>() {

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_card_festival_more, parent, false)
        return FestivalMoreHolder(view)
    }

    override fun onBindViewHolder(holder: FestivalMoreHolder, position: Int, item: FestivalMoreItem) {
        // The listener is set again on every bind and goes through SuperClickWrapper before
        // calling onMoreClick.
        holder.moreView.setOnClickListener(
            SuperClickWrapper { v ->
                onMoreClick(v)
            }
        )
    }

    class FestivalMoreHolder(view: View) : BaseViewHolder(view) {
        val moreView: TextView = view.findViewById(R.id.tv_more)
    }

    companion object {
        private fun onMoreClick(v: View) {
            FestivalGatherActivity.start(v.context, 1)
            Analytics.logEvent("tabcalendar_cardfestival_more_click")
        }
    }
}
