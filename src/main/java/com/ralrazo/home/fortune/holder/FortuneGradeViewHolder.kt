/*
 * Binds the grade card: the non-null index entries go to a FortuneGradeAdapter, and fillRows turns
 * the adapter's views into layout rows before the ad is bound.
 */
package com.ralrazo.home.fortune.holder

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.evtelix.calendar.R
import com.ralrazo.http.entity.tab.fortune.FortuneGrade
import fortune.adapter.FortuneGradeAdapter

/** The grades by area (money, health, work, love), one row each. */
class FortuneGradeViewHolder(itemView: View) : FortuneBaseHolder(itemView) {
    private val title: TextView = itemView.findViewById(R.id.tv_card_title)
    private val rows: LinearLayout = itemView.findViewById(R.id.ll_rows)
    private val adapter = FortuneGradeAdapter(itemView.context)

    fun bind(item: Any?) {
        if (item !is FortuneGrade) return
        title.text = item.title
        adapter.setItems(item.indexList.filterNotNull())
        fillRows(rows, adapter.count) { i, old -> adapter.getView(i, old, rows) }
        bind(item.adver)
    }
}

/** Shows count rows in the layout, reusing the rows it already holds. */
internal fun fillRows(rows: LinearLayout, count: Int, row: (Int, View?) -> View) {
    // A held row i is passed to row as old and stays in place whatever row returns; only views
    // made for slots past the held rows are added. With five rows held and count 3, rows 0 to 2
    // are rebound and the last two are removed. With two held and count 4, rows 2 and 3 are built
    // from null and appended.
    for (i in 0 until count) {
        val old = if (i < rows.childCount) rows.getChildAt(i) else null
        val view = row(i, old)
        if (old == null) rows.addView(view)
    }
    while (rows.childCount > count) rows.removeViewAt(rows.childCount - 1)
}
