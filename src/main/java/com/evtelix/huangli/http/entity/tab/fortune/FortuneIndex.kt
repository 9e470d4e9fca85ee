/*
 * Holds the four fortune sub-indexes and exposes them as a fixed four-element list that keeps
 * nulls in place.
 */
package com.evtelix.huangli.http.entity.tab.fortune

class FortuneIndex(var title: String?,// 运势板块
                   var money: SubIndex?, // 财运
                   var health: SubIndex?, // 健康
                   var work: SubIndex?,  // 事业
                   var love: SubIndex?) {
    // 情感

    val indexList: List<SubIndex?>
        get() = listOf(money, health, work, love)
}
