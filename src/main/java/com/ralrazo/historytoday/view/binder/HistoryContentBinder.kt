/*
 * Binds one named value to a history row, putting its name in the date view and its value in the
 * content view. The bottom padding is always 16dp, and the top padding is 16dp only when the item
 * is enabled, so enabled rows get 16dp above and below and other rows get none above.
 */
package com.ralrazo.historytoday.view.binder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util2.DensityUtils
import com.base.util.multitype.BaseViewHolder
import com.evtelix.calendar.R
import model.NamedValue
import ui.adapter.ActivityAdapter

class HistoryContentBinder : ActivityAdapter<NamedValue, HistoryContentBinder.HistoryContentHolder>() {
    /**
     * Converted to pixels once, when the binder is created.
     */
    private val padding = DensityUtils.dpToPx(16f)

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_historytoday_content, parent, false)
        return HistoryContentHolder(view)
    }

    override fun onBindViewHolder(holder: HistoryContentHolder, position: Int, item: NamedValue) {
        holder.dateView.setText(item.name)
        holder.contentView.setText(item.value)
        holder.container.setPadding(0, if (item.enabled) padding else 0, 0, padding)
    }

    /**
     * Looks up its three views once, so binding only sets text and padding.
     */
    class HistoryContentHolder (itemView: View) : BaseViewHolder(itemView) {
        val container: View = itemView.findViewById(R.id.ll_container)
        val dateView: TextView = itemView.findViewById(R.id.tv_date)
        val contentView: TextView = itemView.findViewById(R.id.tv_content)
    }
}
