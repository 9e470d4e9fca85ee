/*
 * Binds a mall card whose items sit in a GridView. When there are no valid items, the card is
 * hidden and nothing else is bound. Otherwise the title, an optional "more" link and the grid
 * items are filled in. Each holder builds one adapter and attaches it to the grid once in init, so
 * later binds only swap the items and the click listener. Attaching to the window refreshes the
 * grid and logs a show event only when the card is visible.
 */
package com.ralrazo.home.calendar.view.binder

import ui.adapter.ActivityAdapter
import analytics.Analytics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.GridView
import androidx.recyclerview.widget.RecyclerView
import app.ui.permission.ItemClickWrapper
import com.base.util.multitype.BaseViewHolder
import com.ralrazo.http.entity.card.CardCommon
import com.evtelix.huangli.view.CardTitleView
import com.evtelix.calendar.R
import app.calendar.view.CardToolAdapter as MallAdapter
import app.navigation.LinkRouter
import click.ClickThrottle
import app.util.sizeOrZero

class CardMallBinder : ActivityAdapter<CardCommon, CardMallBinder.CardMallHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        return CardMallHolder(inflater.inflate(R.layout.card_mall, parent, false))
    }

    override fun onBindViewHolder(holder: CardMallHolder, i: Int, item: CardCommon) {
        val items = item.getValidItems()
        // sizeOrZero counts a null list as 0, so null and empty lists both hide the card.
        if (items.sizeOrZero() <= 0) {
            holder.setItemVisible(false)
            return
        }
        holder.setItemVisible(true)

        holder.titleView.setTitleText(item.cardTitle)
        val moreLink = item.moreLink
        if (!moreLink.isNullOrBlank()) {
            holder.titleView.setMoreButton(null) { v ->
                LinkRouter.openWebView(holder.itemView.context, null, item.moreLink)
                Analytics.track("tabcalendar_cardmall_more_click")
            }
        } else {
            // Both branches call setMoreButton, so a recycled holder is always reconfigured for
            // the current card's link.
            holder.titleView.setMoreButton(null, null)
        }

        holder.adapter.setItems(items)
        // The listener is replaced on every bind and reads the item from the adapter by position
        // at click time, so it follows the items set just above.
        holder.gridView.onItemClickListener = ItemClickWrapper(
            AdapterView.OnItemClickListener { parent, view, position, id ->
                if (ClickThrottle.isThrottled()) return@OnItemClickListener
                val item = holder.adapter.getItem(position)
                item?.onClick(holder.itemView.context)
                Analytics.track("tabcalendar_cardmall_click")
            }
        )
    }

    override fun onViewAttachedToWindow(holder: CardMallHolder) {
        // Refreshing on attach redraws grid cells for a holder that was detached and reattached
        // without a new bind.
        holder.adapter.notifyDataSetChanged()
        if (holder.isItemVisible()) {
            Analytics.track("tabcalendar_cardmall_show")
        }
    }

    class CardMallHolder(itemView: View) : BaseViewHolder(itemView) {
        val titleView: CardTitleView = itemView.findViewById(R.id.view_card_title)
        val gridView: GridView = itemView.findViewById(R.id.gv_card)
        val adapter = MallAdapter(itemView.context)

        init {
            gridView.adapter = adapter
        }
    }
}
