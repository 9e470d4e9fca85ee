/*
 * Binds a label item to a history title row. onCreateViewHolder inflates the title layout and
 * wraps it in a holder that caches the text view, and onBindViewHolder copies the label's text
 * into that view.
 */
package com.ralrazo.historytoday.view.binder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.base.util.multitype.BaseViewHolder
import com.evtelix.calendar.R
import model.Label
import ui.adapter.ActivityAdapter

class HistoryTitleBinder : ActivityAdapter<Label, HistoryTitleBinder.HistoryTitleHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_historytoday_title, parent, false)
        return HistoryTitleHolder(view)
    }

    override fun onBindViewHolder(holder: HistoryTitleHolder, position: Int, item: Label) {
        holder.titleView.setText(item.text)
    }

    /**
     * Caches the title view so that rebinding skips the lookup.
     */
    class HistoryTitleHolder (itemView: View) : BaseViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(R.id.tv_title)
    }
}
