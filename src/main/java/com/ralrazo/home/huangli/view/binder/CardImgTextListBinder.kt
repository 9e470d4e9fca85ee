/*
 * Renders a titled list card from a CardCommon model and hides the item when the model has no
 * valid entries. Each holder owns a CardImgTextListAdapter attached to its ListView. Binding
 * replaces that adapter's items and sets a tap listener, and attaching re-notifies the adapter and
 * logs a show event. Throttled taps are handed to the tapped entry.
 */
package com.ralrazo.home.huangli.view.binder

import analytics.Analytics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import app.util.sizeOrZero
import cardlist.CardImgTextListAdapter
import click.ClickThrottle
import com.base.util.multitype.BaseViewHolder
import com.ralrazo.http.entity.card.CardCommon
import com.evtelix.huangli.view.CardTitleView
import com.evtelix.calendar.R
import ui.adapter.ActivityAdapter

/**
 * 图文列表卡片
 */
class CardImgTextListBinder : ActivityAdapter<CardCommon, CardImgTextListBinder.CardImgTextListHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): CardImgTextListHolder {
        return CardImgTextListHolder(inflater.inflate(R.layout.card_imgtextlist, parent, false))
    }

    override fun onBindViewHolder(holder: CardImgTextListHolder, position: Int, model: CardCommon) {
        val itemList = model.getValidItems()
        // sizeOrZero lets a null list count as empty. This path returns before touching the
        // adapter or listener, so both keep whatever an earlier bind on this reused holder left.
        if (itemList.sizeOrZero() <= 0) {
            holder.setItemVisible(false)
            return
        }
        holder.setItemVisible(true)
        holder.titleView.setTitleText(model.cardTitle)
        holder.adapter.setItems(itemList?.filterNotNull())
        // Set again on each successful bind; it forwards the ListView position, together with this
        // holder, to the companion handler.
        holder.listView.setOnItemClickListener { parent, view, position, id ->
            onCardItemClick(holder, parent, view, position, id)
        }
    }

    override fun onViewAttachedToWindow(holder: CardImgTextListHolder) {
        holder.adapter.notifyDataSetChanged()
        // The show event is logged only for holders that the last bind left visible.
        if (holder.isItemVisible()) {
            Analytics.onEvent("tabhuangli_cardimgtextlist_show")
        }
    }

    class CardImgTextListHolder(itemView: View) : BaseViewHolder(itemView) {
        val titleView: CardTitleView = itemView.findViewById(R.id.view_card_title)
        val listView: ListView = itemView.findViewById(R.id.lv_card)
        val adapter: CardImgTextListAdapter = CardImgTextListAdapter(itemView.context)

        init {
            listView.setAdapter(adapter)
        }
    }

    companion object {

        private fun onCardItemClick(
            holder: CardImgTextListHolder,
            parent: AdapterView<*>?,
            view: View?,
            position: Int,
            id: Long
        ) {
            // ignore rapid repeated taps
            if (ClickThrottle.isFastClick()) {
                return
            }
            // The position is looked up in this holder's adapter. The entry then handles the click
            // with the item view's context and reports its own statistic under a fixed event name.
            val baseItem = holder.adapter.getItem(position)
            if (baseItem != null) {
                baseItem.onClick(holder.itemView.context)
                baseItem.onStatistic("tabhuangli_cardimgtextlist_click")
            }
        }
    }

}
