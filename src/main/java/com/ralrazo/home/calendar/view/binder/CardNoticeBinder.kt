/*
 * Binds a group of notices into a card whose body is a LinearLayout of NoticeCardView children
 * that are reused across binds. An empty group hides the card and clears its root margins. A group
 * without a title hides the title, indents the divider 15dp on each side and pulls the card up
 * 11dp. A titled group resets both of those margins to zero. bindNotices then reconciles the child
 * views with the list, and a show event is logged on attach only when the card is visible.
 */
package com.ralrazo.home.calendar.view.binder

import ui.adapter.ActivityAdapter
import analytics.Analytics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import calendar.card.NoticeCardView
import com.base.util.multitype.BaseViewHolder
import com.evtelix.huangli.view.CardTitleView
import com.evtelix.calendar.R
import calendar.model.NoticeGroup
import app.util2.DensityUtils
import app.util.sizeOrZero

class CardNoticeBinder : ActivityAdapter<NoticeGroup, CardNoticeBinder.CardNoticeHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        return CardNoticeHolder(inflater.inflate(R.layout.card_notice, parent, false))
    }

    override fun onBindViewHolder(holder: CardNoticeHolder, i: Int, item: NoticeGroup) {
        val size = item.notices.sizeOrZero()
        if (size <= 0) {
            // The safe cast leaves layout params that carry no margins untouched instead of
            // throwing.
            val params = holder.itemView.layoutParams as? ViewGroup.MarginLayoutParams
            if (params != null) {
                params.setMargins(0, 0, 0, 0)
                // The params are assigned back so the view lays itself out again with the new
                // margins.
                holder.itemView.layoutParams = params
            }

            holder.setItemVisible(false)
            return
        }
        holder.setItemVisible(true)

        if (item.title.isNullOrBlank()) {
            holder.titleView.visibility = View.GONE
            val params = holder.dividerView.layoutParams as? ViewGroup.MarginLayoutParams
            if (params != null) {
                params.setMargins(DensityUtils.dpToPx(15f), 0, DensityUtils.dpToPx(15f), 0)
                holder.dividerView.layoutParams = params
            }
            val rootParams = holder.itemView.layoutParams as? ViewGroup.MarginLayoutParams
            if (rootParams != null) {
                // The negative top margin pulls the card up into the space above it when there is
                // no title row.
                rootParams.setMargins(0, DensityUtils.dpToPx(-11f), 0, 0)
                holder.itemView.layoutParams = rootParams
            }
        } else {
            holder.titleView.setTitleText(item.title)
            holder.titleView.visibility = View.VISIBLE
            val params = holder.dividerView.layoutParams as? ViewGroup.MarginLayoutParams
            if (params != null) {
                // The titled branch zeroes both margins, so a holder last bound to an untitled
                // group does not keep its indent or upward shift.
                params.setMargins(0, 0, 0, 0)
                holder.dividerView.layoutParams = params
            }
            val rootParams = holder.itemView.layoutParams as? ViewGroup.MarginLayoutParams
            if (rootParams != null) {
                rootParams.setMargins(0, 0, 0, 0)
                holder.itemView.layoutParams = rootParams
            }
        }

        holder.bindNotices(item.notices)
    }

    override fun onViewAttachedToWindow(holder: CardNoticeHolder) {
        if (holder.isItemVisible()) {
            Analytics.track("tabcalendar_cardnotice_show")
        }
    }

    class CardNoticeHolder(itemView: View) : BaseViewHolder(itemView) {
        val titleView: CardTitleView = itemView.findViewById(R.id.card_title_view)
        val dividerView: View = itemView.findViewById(R.id.view_divider)
        val contentLayout: LinearLayout = itemView.findViewById(R.id.ll_content)

        fun bindNotices(data: List<Any>) {
            // Iterating up to the larger of the child count and the list size covers both growing
            // and shrinking. Example: with 5 children and 3 notices, indices 0 to 2 reuse
            // children; at i = 3 and i = 4 the child at index 3 is removed each time, leaving 3.
            val totalCount = contentLayout.childCount.coerceAtLeast(data.size)
            for (i in 0 until totalCount) {
                val notice = data.getOrNull(i)
                // surplus views move down to index data.size as the earlier ones are removed
                val childIndex = if (notice == null) data.size else i
                val curChild = contentLayout.getChildAt(childIndex)
                // When there are fewer children than notices, getChildAt returns null past the
                // end, so a new view is appended; that append lands at index i.
                var cardView = curChild as? NoticeCardView

                if (notice == null) {
                    // Cancelling the countdown before removal keeps a removed card from running
                    // its countdown.
                    cardView?.cancelCountdown()
                    contentLayout.removeViewAt(childIndex)
                    continue
                }
                if (cardView == null) {
                    cardView = NoticeCardView(itemView.context)
                    contentLayout.addView(cardView)
                }
                cardView.setNoticeData(notice)
                // Only the last notice hides its divider, and every reused card has its divider
                // reset as well.
                cardView.setDividerVisible(i != data.size - 1)
            }
        }
    }
}
