/*
 * Binds a card of items shown in a GridView. An empty list of valid items hides the card. A
 * throttled tap on a cell opens the result activity with that cell's title, and the title's "more"
 * button opens the query activity, each logging an analytics event. TeldeRixAdapter feeds the grid
 * from a nullable list and reuses cell views through a tag-stored TeldeRixItemViewHolder.
 * Attaching to the window refreshes the grid and logs a show event only for visible cards.
 */
package com.ralrazo.home.calendar.view.binder

import ui.adapter.ActivityAdapter
import analytics.Analytics
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.permission.ItemClickWrapper
import com.base.util.multitype.BaseViewHolder
import com.ralrazo.http.entity.card.CardCommon
import com.ralrazo.telderix.activity.TeldeRixQueryActivity
import com.ralrazo.telderix.activity.TeldeRixQueryResultActivity
import com.evtelix.huangli.view.CardTitleView
import com.evtelix.huangli.view.MaskImageView
import com.evtelix.calendar.R
import app.util2.ImageLoader
import click.ClickThrottle
import app.util.sizeOrZero
import app.util.getOrNull

class CardTeldeRixBinder : ActivityAdapter<CardCommon, CardTeldeRixBinder.CardTeldeRixHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        return CardTeldeRixHolder(inflater.inflate(R.layout.card_telderix, parent, false))
    }

    override fun onBindViewHolder(holder: CardTeldeRixHolder, i: Int, item: CardCommon) {
        val t = item.getValidItems()
        if (t.sizeOrZero() <= 0) {
            holder.setItemVisible(false)
            return
        }
        holder.setItemVisible(true)
        // The listener is set on every bind and looks the item up by position at click time, so a
        // position with no item passes a null title on.
        holder.gridView.onItemClickListener = ItemClickWrapper(
            AdapterView.OnItemClickListener { parent, view, position, id ->
                if (ClickThrottle.isThrottled()) return@OnItemClickListener
                val title = holder.adapter.getItem(position)?.title
                TeldeRixQueryResultActivity.start(activity, title, true)
                Analytics.track("tabcalendar_cardluckday_click")
            }
        )
        holder.titleView.setTitleText(item.cardTitle)
        // The button text comes from the card's moreText, and the click listener is set again on
        // each bind.
        holder.titleView.setMoreButton(item.moreText) { view ->
            TeldeRixQueryActivity.start(activity)
            Analytics.track("tabcalendar_cardluckday_more_click")
        }
        // setItems already notifies the grid, so no separate refresh is needed here.
        holder.adapter.setItems(t)
    }

    override fun onViewAttachedToWindow(holder: CardTeldeRixHolder) {
        holder.adapter.notifyDataSetChanged()
        if (holder.isItemVisible()) {
            Analytics.track("tabcalendar_cardluckday_show")
        }
    }

    class CardTeldeRixHolder(itemView: View) : BaseViewHolder(itemView) {
        val titleView: CardTitleView = itemView.findViewById(R.id.view_card_title)
        val gridView: GridView = itemView.findViewById(R.id.gv_card)
        val adapter = TeldeRixAdapter(itemView.context)

        init {
            gridView.adapter = adapter
        }
    }

    class TeldeRixAdapter(private val context: Context) : BaseAdapter() {
        /**
         * A null list means no items: getCount then reports 0.
         */
        private var items: List<CardCommon.CardItem?>? = null

        override fun getItem(position: Int): CardCommon.CardItem? {
            return items.getOrNull(position)
        }

        fun setItems(items: List<CardCommon.CardItem?>?) {
            this.items = items
            notifyDataSetChanged()
        }

        override fun getCount(): Int {
            return items.sizeOrZero()
        }

        /**
         * Ids are just positions, so they do not stay stable across item changes.
         */
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            var convertView = convertView
            val holder: TeldeRixItemViewHolder
            // A new cell is inflated without a parent, and its holder is stored in the tag for
            // later reuse.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_card_telderix, null)
                holder = TeldeRixItemViewHolder()
                holder.icon = convertView.findViewById<MaskImageView>(R.id.iv_icon).apply {
                    // The colour mask is set up only when the cell is created; reused cells keep
                    // it.
                    setColorMaskEnable(true)
                    setColorStateList(MaskImageView.createColorStateList())
                }
                holder.title = convertView.findViewById(R.id.tv_title)
                convertView.tag = holder
            } else {
                // The cast relies on every convertView the grid hands back having been created by
                // the branch above.
                holder = convertView.tag as TeldeRixItemViewHolder
            }

            // For a position with no item, the cell is returned without its icon or title being
            // filled in.
            getItem(position)?.let {
                ImageLoader.loadPlaceholder(holder.icon?.context, it.imgUrl, holder.icon, R.drawable.ic_circle_placeholder)
                holder.title?.text = it.title
            }
            // convertView is non-null here, because the null branch assigned it.
            return convertView!!
        }
    }

    class TeldeRixItemViewHolder {
        /**
         * Both fields are set once, when getView creates the cell, and are then read for each
         * reuse.
         */
        var icon: MaskImageView? = null
        var title: TextView? = null
    }
}
