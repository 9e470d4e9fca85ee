/*
 * Binds the luck card the same way as the grade card: non-null tips go to a FortuneLuckAdapter,
 * and fillRows reuses or adds one layout row per tip and drops any extras. An item that is not a
 * FortuneLuck is ignored.
 */
package com.ralrazo.home.fortune.holder

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.evtelix.calendar.R
import com.ralrazo.http.entity.tab.fortune.FortuneLuck
import fortune.adapter.FortuneLuckAdapter

/** The lucky colour, number, food and direction. */
class FortuneLuckViewHolder(itemView: View) : FortuneBaseHolder(itemView) {
    private val title: TextView = itemView.findViewById(R.id.tv_card_title)
    private val rows: LinearLayout = itemView.findViewById(R.id.ll_rows)
    private val adapter = FortuneLuckAdapter(itemView.context)

    fun bind(item: Any?) {
        if (item !is FortuneLuck) return
        title.text = item.title
        adapter.setItems(item.tipsList.filterNotNull())
        fillRows(rows, adapter.count) { i, old -> adapter.getView(i, old, rows) }
        bind(item.adver)
    }
}
