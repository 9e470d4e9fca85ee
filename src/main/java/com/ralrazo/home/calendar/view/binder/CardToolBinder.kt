/*
 * Shows tool-style CardCommon cards as a titled grid with a subtitle, and hides a card that has no
 * valid items. Several card types share this binder, and the type decides which analytics names
 * are used. onBindViewHolder saves cardType in the title view's tag, because
 * onViewAttachedToWindow receives only the holder and reads the type back from there. Grid clicks
 * pass the bound item to the companion handler, which applies the same type-to-name mapping for
 * click events.
 */
package com.ralrazo.home.calendar.view.binder

import analytics.Analytics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.GridView
import androidx.recyclerview.widget.RecyclerView
import app.calendar.view.CardToolAdapter
import app.ui.permission.ItemClickWrapper
import app.util.sizeOrZero
import click.ClickThrottle
import com.base.util.multitype.BaseViewHolder
import com.ralrazo.http.entity.card.CardCommon
import com.evtelix.huangli.view.CardTitleView
import com.evtelix.calendar.R
import ui.adapter.ActivityAdapter

class CardToolBinder : ActivityAdapter<CardCommon, CardToolBinder.CardToolHolder>() {

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.card_tool, parent, false)
        return CardToolHolder(view)
    }

    override fun onBindViewHolder(holder: CardToolHolder, position: Int, item: CardCommon) {

        // The type is stored before the empty check, so even a hidden card carries the type of its
        // latest bind.
        holder.titleView.tag = item.cardType

        val items = item.getValidItems()
        // An empty list hides the card and skips filling the title, subtitle and grid.
        if (items.sizeOrZero() <= 0) {
            holder.setItemVisible(false)
            return
        }

        holder.setItemVisible(true)

        holder.titleView.setTitleText(item.cardTitle)
        holder.titleView.setSubtitleText(item.cardDesc)

        holder.adapter.setItems(items)

        // The item is captured along with the holder, so the click statistic uses the card type of
        // the latest bind.
        holder.gridView.onItemClickListener = ItemClickWrapper { parent, view, position, id ->
            onItemClick(holder, item, parent, view, position, id)
        }
    }

    override fun onViewAttachedToWindow(holder: CardToolHolder) {
        // Refreshes the grid from the adapter's current items whenever the card is attached again.
        holder.adapter.notifyDataSetChanged()

        if (holder.isItemVisible()) {
            Analytics.logEvent(
                when (holder.titleView.tag) {
                    1 -> "tabcalendar_cardtools_show"
                    5 -> "tabcalendar_cardchargetools_show"
                    101 -> "tabhuangli_cardtools_show"
                    else -> ""
                }
            )
        }
    }

    class CardToolHolder(view: View) : BaseViewHolder(view) {
        val titleView: CardTitleView = view.findViewById(R.id.view_card_title)
        val gridView: GridView = view.findViewById(R.id.gv_card)
        /**
         * Each holder has its own adapter, attached to the grid once in init and refilled through
         * setItems on each bind.
         */
        val adapter: CardToolAdapter = CardToolAdapter(view.context)

        init {
            gridView.adapter = adapter
        }
    }

    companion object {
        private fun onItemClick(
            holder: CardToolHolder,
            item: CardCommon,
            parent: AdapterView<*>?,
            view: View?,
            position: Int,
            id: Long
        ) {
            // Too-fast repeat clicks are dropped before the entity lookup.
            if (ClickThrottle.isFastClick()) {
                return
            }

            // A position with no entity ends the click quietly.
            val entity = holder.adapter.getItem(position) ?: return

            entity.onClick(holder.itemView.context)
            entity.onStatistic(
                when (item.cardType) {
                    1 -> "tabcalendar_cardtools_click"
                    5 -> "tabcalendar_cardchargetools_click"
                    101 -> "tabhuangli_cardtools_click"
                    else -> ""
                }
            )
        }
    }

}
