/*
 * Holds optional weekly curves for four fortune categories plus tab-selection state, and builds a
 * compact list of the non-null curves.
 */
package com.evtelix.huangli.http.entity.tab.fortune

class FortuneWeekIndex {

    var moneyWeekIndex: SubIndex? = null // 财运
    var healthWeekIndex: SubIndex? = null   // 健康
    var workWeekIndex: SubIndex? = null     // 事业
    var loveWeekIndex: SubIndex? = null      // 情感

    // 当前的tab
    var tag = 0
    var curTabSelPos = 0

    var title: String? = null

    /**
     * Unlike FortuneIndex.indexList, nulls are skipped, so positions shift: with health missing,
     * work sits at index 1. A new list is built on each read.
     */
    val weekCurveList: List<SubIndex>?
        get() {
            val dataList = ArrayList<SubIndex>()

            if (moneyWeekIndex != null) {
                dataList.add(moneyWeekIndex!!)
            }

            if (healthWeekIndex != null) {
                dataList.add(healthWeekIndex!!)
            }

            if (workWeekIndex != null) {
                dataList.add(workWeekIndex!!)
            }

            if (loveWeekIndex != null) {
                dataList.add(loveWeekIndex!!)
            }

            return dataList
        }
}
