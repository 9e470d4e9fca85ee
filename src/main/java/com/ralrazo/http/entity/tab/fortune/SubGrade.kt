package com.ralrazo.http.entity.tab.fortune

import app.navigation.CalendarUtils
import java.util.Calendar

/**
 * 具体运势
 * @param index 系数值
 * @param analysis 解析
 */
class SubGrade:Comparable<SubGrade> {
    var index: Int = 0
    var tag: Int = 0
    var analysis: String? = null
    private var indexCurve: List<IndexCurveNode?>? = null

    companion object {
        /**
         * These values 0 to 3 match the positions in FortuneGrade.indexList.
         */
        const val TAG_SUB_INDEX_MONEY = 0 //金钱tag
        const val TAG_SUB_INDEX_HEALTH = 1 //健康tag
        const val TAG_SUB_INDEX_WORK = 2 //工作tag
        const val TAG_SUB_INDEX_LOVE = 3 //爱情tag
    }

    /**
     * Compares only the day of week, never the date. A node a week away from today still reads
     * "今日". When today is Tuesday, Wednesday reads "明日". Because SUNDAY is 1 and SATURDAY is 7,
     * the Saturday-to-Sunday wrap needs its own branch. On Sunday, Monday reads "明日".
     */
    private fun getCalendarDay(timestamp: Long): String {
        val today = Calendar.getInstance()
        val calendar: Calendar = Calendar.getInstance()

        calendar.timeInMillis = timestamp
        val todayWeek = today[Calendar.DAY_OF_WEEK]
        val calendarWeek = calendar[Calendar.DAY_OF_WEEK]
        if (calendarWeek == today[Calendar.DAY_OF_WEEK]) {
            return "今日"
        } else if (todayWeek == Calendar.SATURDAY) {
            if (calendarWeek == Calendar.SUNDAY) {
                return "明日"
            }
        } else if (calendarWeek == today[Calendar.DAY_OF_WEEK] + 1) {
            return "明日"
        }
        return CalendarUtils.getWeekString(calendar, 1)
    }

    /**
     * Null nodes are skipped here and in getxAxisList alike, so both lists keep equal length and
     * line up.
     */
    fun getIndexList(): List<Int> {
        val list = mutableListOf<Int>()
        if (indexCurve != null) {
            for (node in indexCurve!!) {
                if (node != null) {
                    list.add(node.index)
                }
            }
        }
        return list
    }

    fun getxAxisList(): List<String> {
        val list = mutableListOf<String>()
        if (indexCurve != null) {
            for (node in indexCurve!!) {
                if (node != null) {
                    // time is in seconds, so it is scaled to milliseconds for Calendar.
                    list.add(getCalendarDay(node.time * 1000))
                }
            }
        }
        return list
    }

    class IndexCurveNode(var index: Int, var time: Long)

    /**
     * Orders by index only. tag and analysis are ignored, so two different grades with equal index
     * compare as 0.
     */
    override fun compareTo(other: SubGrade): Int {
        return if (index > other.index) 1 else if (index < other.index) -1 else 0
    }
}
