/*
 * Models one fortune sub-index, tagged by category, with a time curve turned into line-chart data.
 * getIndexList gives the y values and getxAxisList the x labels, both in curve order and skipping
 * null nodes. Both return empty lists when the curve is null. Sub-indexes sort ascending by index.
 */
package com.evtelix.huangli.http.entity.tab.fortune

import java.util.Calendar
import app.ui.DateUtils2

class SubIndex : Comparable<SubIndex> {
    var tag = 0

    var index = 0

    var analysis: String? = null

    /*
     * 指数曲线
     */
    var indexCurve: List<IndexCurveNode>? = null
    data class IndexCurveNode (var index: Int, var time: Long) {

    }

    /*
     * 获取折线图数数值（y轴）
     */
    fun getIndexList(): List<Int>? {
        val indexList: MutableList<Int> = ArrayList<Int>()
        indexCurve?.let {
            for (node in it) {
                node?.let {
                    indexList.add(it.index)
                }
            }
        }
        return indexList
    }

    /*
     * 获取折线图坐标标注（x轴）
     */
    fun getxAxisList(): List<String>? {
        val xAxisList: MutableList<String> = ArrayList()
        indexCurve?.let {
            for (node in it) {
                node?.let {
                    // Node times are multiplied by 1000 because Calendar takes milliseconds, so
                    // the curve holds seconds.
                    xAxisList.add(getCalendarDay(it.time * 1000))
                }
            }
        }
        return xAxisList
    }

    private fun getCalendarDay(time: Long): String {
        val calendarToday = Calendar.getInstance()
        val calendarDay = Calendar.getInstance()
        calendarDay.setTimeInMillis(time)
        val dayWeek = calendarToday.get(Calendar.DAY_OF_WEEK) //今天是周几
        val leadingWeek = calendarDay.get(Calendar.DAY_OF_WEEK) //目标日期是周几
        // Only the weekday is compared, not the date, so a point exactly seven days away also
        // reads as 今日.
        if (leadingWeek == calendarToday.get(Calendar.DAY_OF_WEEK)) {
            return "今日"
        }
        // Calendar numbers Saturday 7 and Sunday 1, so tomorrow wraps: today Saturday, target
        // Sunday gives 明日. Otherwise tomorrow is today plus one, e.g. Tuesday 3 to Wednesday 4.
        if (dayWeek == 7) {
            if (leadingWeek == 1) {
                return "明日"
            }
        } else if (leadingWeek == calendarToday.get(Calendar.DAY_OF_WEEK) + 1) {
            return "明日"
        }
        return DateUtils2.getWeekString(calendarDay, 1)
    }

    override fun compareTo(other: SubIndex): Int {
        // Equal indexes return 0, so tag never affects the order.
        return if (index > other.index) 1 else if (index < other.index) -1 else 0
    }

    companion object {
        const val TAG_SUB_INDEX_MONEY = 0
        const val TAG_SUB_INDEX_HEALTH = 1
        const val TAG_SUB_INDEX_WORK = 2
        const val TAG_SUB_INDEX_LOVE = 3
    }
}
