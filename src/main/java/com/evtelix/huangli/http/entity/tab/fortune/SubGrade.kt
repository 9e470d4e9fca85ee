/*
 * Models one scored fortune category: an overall index, analysis text and a curve of timed index
 * points. getIndexList and getxAxisList both walk indexCurve in order and skip null nodes, so
 * their entries line up one to one as chart values and x-axis labels. Instances sort by index.
 */
package com.evtelix.huangli.http.entity.tab.fortune

import com.umeng.umzid.pro.or
import java.util.Calendar

class SubGrade : Comparable<SubGrade> {
    /**
     * 评分
     */
    var index: Int = 0

    /**
     * 评分分析
     */
    var analysis: String? = null

    /**
     * 评分曲线
     */
    var indexCurve: List<IndexCurveNode?>? = null

    var tag: Int = 0

    fun getIndexList(): List<Int?> {
        val list = mutableListOf<Int?>()
        indexCurve?.forEach {
            if (it != null) {
                list.add(it.index)
            }
        }
        return list
    }

    /**
     * Node times are treated as seconds and scaled to milliseconds before they are labelled.
     */
    fun getxAxisList(): List<String> {
        val list = mutableListOf<String>()
        indexCurve?.forEach {
            if (it != null) {
                list.add(getCalendarDay(it.time * 1000))
            }
        }
        return list
    }

    /**
     * Only DAY_OF_WEEK is compared, not the full date. Calendar numbers Sunday as 1 and Saturday
     * as 7, so Saturday plus one gives 8, which never matches; the Saturday branch maps Sunday to
     * tomorrow instead.
     */
    private fun getCalendarDay(timeInMillis: Long): String {
        val now = Calendar.getInstance()
        val date = Calendar.getInstance()
        date.timeInMillis = timeInMillis

        val nowDayOfWeek = now.get(Calendar.DAY_OF_WEEK)
        val dateDayOfWeek = date.get(Calendar.DAY_OF_WEEK)

        if (dateDayOfWeek == now.get(Calendar.DAY_OF_WEEK)) {
            return "今日"
        } else {
            if (nowDayOfWeek == Calendar.SATURDAY) {
                if (dateDayOfWeek == Calendar.SUNDAY) {
                    return "明日"
                }
            } else {
                if (dateDayOfWeek == (now.get(Calendar.DAY_OF_WEEK) + 1)) {
                    return "明日"
                }
            }
        }
        // short weekday name
        return or.a(date, 1)
    }


    /**
     * Orders ascending by index: 80 against 60 returns 1, and equal indexes return 0.
     */
    override fun compareTo(other: SubGrade): Int {
        if (index > other.index) {
            return 1
        } else {
            if (index < other.index) {
                return -1
            }
        }
        return 0
    }


    data class IndexCurveNode(var index: Int, var time: Long)

    companion object {

        /**
         * 钱运
         */
        const val TAG_SUB_INDEX_MONEY = 0

        /**
         * 健康
         */
        const val TAG_SUB_INDEX_HEALTH = 1

        /**
         * 工作
         */
        const val TAG_SUB_INDEX_WORK = 2

        /**
         * 感情
         */
        const val TAG_SUB_INDEX_LOVE = 3
    }
}
