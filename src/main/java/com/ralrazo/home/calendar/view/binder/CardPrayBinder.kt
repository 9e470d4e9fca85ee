/*
 * Shows a titled grid card built from a CardCommon's valid items, and hides the whole card when
 * there are none. onCreateViewHolder inflates the layout, and the holder connects its GridView to
 * a private adapter. onBindViewHolder then feeds that adapter, sets up the optional more button
 * and installs the grid click listener. onViewAttachedToWindow refreshes the grid and logs a show
 * event only for cards left visible by the last bind. Clicks end in the companion functions, which
 * either route the more link or hand the tapped entity its own click and statistic handling.
 */
package com.ralrazo.home.calendar.view.binder

import analytics.Analytics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.GridView
import androidx.recyclerview.widget.RecyclerView
import app.calendar.view.CardToolAdapter as CardPrayAdapter
import app.navigation.LinkRouter
import app.ui.permission.ItemClickWrapper
import app.util.sizeOrZero
import click.ClickThrottle
import com.base.util.multitype.BaseViewHolder
import com.ralrazo.http.entity.card.CardCommon
import com.evtelix.huangli.view.CardTitleView
import com.evtelix.calendar.R
import ui.adapter.ActivityAdapter

class CardPrayBinder : ActivityAdapter<CardCommon, CardPrayBinder.CardPrayHolder>() {

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.card_pray, parent, false)
        return CardPrayHolder(view)
    }

    override fun onBindViewHolder(holder: CardPrayHolder, position: Int, item: CardCommon) {

        val items = item.getValidItems()
        // A list with no items hides the card and returns before the title, button or grid are
        // touched.
        if (items.sizeOrZero() <= 0) {
            holder.setItemVisible(false)
            return
        }

        holder.setItemVisible(true)

        holder.titleView.setTitleText(item.cardTitle)

        // A null or blank moreLink removes the more button by passing nulls; otherwise moreText
        // labels it and a tap goes to onMoreClick.
        if (item.moreLink.isNullOrBlank()) {
            holder.titleView.setMoreButton(null, null)
        } else {
            holder.titleView.setMoreButton(item.moreText) { v -> onMoreClick(item, v) }
        }

        holder.adapter.setItems(items)

        // The listener is replaced on every bind so that it points at this holder's adapter, and
        // the entity is looked up by position only when the click happens.
        holder.gridView.onItemClickListener = ItemClickWrapper { parent, view, position, id ->
            onItemClick(holder, parent, view, position, id)
        }
    }

    override fun onViewAttachedToWindow(holder: CardPrayHolder) {
        // Redraws the grid from the adapter's current items each time the card returns to the
        // window.
        holder.adapter.notifyDataSetChanged()

        // The visibility set during bind gates the event, so hidden empty cards are never counted
        // as shown.
        if (holder.isItemVisible()) {
            Analytics.logEvent("tabcalendar_cardpray_show")
        }
    }

    class CardPrayHolder(view: View) : BaseViewHolder(view) {
        val titleView: CardTitleView = view.findViewById(R.id.view_card_title)
        val gridView: GridView = view.findViewById(R.id.gv_card)
        /**
         * Each holder owns its own adapter; the init block attaches it to the grid once, and later
         * binds only replace its items.
         */
        val adapter: CardPrayAdapter = CardPrayAdapter(view.context)

        init {
            gridView.adapter = adapter
        }
    }

    companion object {
        private fun onMoreClick(item: CardCommon, v: View) {
            // Opens moreLink according to the card's urlType, passing null as the last argument.
            LinkRouter.openByType(v.context, item.urlType, item.moreLink, null)
            Analytics.logEvent("tabcalendar_cardpray_more_click")
        }

        private fun onItemClick(
            holder: CardPrayHolder,
            parent: AdapterView<*>?,
            view: View?,
            position: Int,
            id: Long
        ) {
            // A click that ClickThrottle reports as too fast is dropped before any lookup.
            if (ClickThrottle.isFastClick()) {
                return
            }

            // A position with no entity is ignored; otherwise the entity handles its own
            // navigation and records the click under this card's fixed event name.
            val entity = holder.adapter.getItem(position) ?: return
            entity.onClick(holder.itemView.context)
            entity.onStatistic("tabcalendar_cardpray_click")
        }
    }

}
