/*
 * Binds the week's grade card. Each SubGrade becomes one tab, named and coloured by its tag, and
 * choosing a tab draws that grade's curve and analysis. Tab i stands for grades[i], because the
 * names and backgrounds are mapped from the same list in order. When there is at least one grade,
 * the chart is first filled by the tab view itself: setTabs selects tab 0, and setTabListener then
 * replays that selection to the new listener.
 */
package com.ralrazo.home.fortune.holder

import android.view.View
import android.widget.TextView
import app.fortune.model.FortuneDetail
import com.evtelix.calendar.R
import com.ralrazo.home.fortune.view.FortuneGradeChartTabView
import com.ralrazo.home.fortune.view.LineChartView
import com.ralrazo.http.entity.tab.fortune.SubGrade

/** The week's grades: one tab per area, its daily curve and its analysis. */
class FortuneGradeChartViewHolder(itemView: View) : FortuneBaseHolder(itemView) {
    private val title: TextView = itemView.findViewById(R.id.tv_card_title)
    private val tabs: FortuneGradeChartTabView = itemView.findViewById(R.id.fortune_grade_chart_tab_view)
    private val chart: LineChartView = itemView.findViewById(R.id.lcv_fortune)
    private val analysis: TextView = itemView.findViewById(R.id.tv_fortune_desc)

    fun bind(item: Any?) {
        if (item !is FortuneDetail) return
        title.text = item.title
        val grades = item.grades
        val context = itemView.context
        // Tags 0 money, 1 health, 2 work, 3 love, as FortuneTabHelper sets them.
        val names = grades.map { context.getString(NAMES[it.tag.coerceIn(0, 3)]) }
        // coerceIn clamps any other tag onto the four-entry tables, so a tag of 7 uses entry 3 and
        // a tag of -1 uses entry 0, for both the name and the background.
        val backgrounds = grades.map { BACKGROUNDS[it.tag.coerceIn(0, 3)] }
        // setTabs still calls the listener left by the previous bind, if any, with that bind's
        // grades. The listener set next replays tab 0 with this item's grades, so this order
        // leaves the new data on screen.
        tabs.setTabs(names, backgrounds)
        tabs.setTabListener(object : FortuneGradeChartTabView.TabListener {
            override fun onTabPrepared(tab: Int) {}
            override fun onTabChanged(tab: Int, prevTab: Int) {
                grades.getOrNull(tab)?.let { show(it) }
            }
            override fun onTabClicked(tab: Int) {}
        })
        bind(item.ad)
    }

    private fun show(grade: SubGrade) {
        chart.setData(grade.getIndexList(), grade.getxAxisList())
        // indexOf gives -1 when no x-axis label is 今日, and maxOf turns that into the first point;
        // with 今日 as the fourth label, point 3 is selected.
        chart.setSelectedPosition(maxOf(0, grade.getxAxisList().indexOf("今日")))
        analysis.text = grade.analysis
    }

    companion object {
        private val NAMES = intArrayOf(R.string.fortune_wealth, R.string.fortune_health, R.string.fortune_cause, R.string.fortune_love)
        private val BACKGROUNDS = listOf(
            R.drawable.fortune_grade_week_wealth_bg_selector, R.drawable.fortune_grade_week_health_bg_selector,
            R.drawable.fortune_grade_week_cause_bg_selector, R.drawable.fortune_grade_week_love_bg_selector
        )
    }
}
