/*
 * Groups the entries for a day into four nullable lists: births, events, commemorations and
 * holidays. All four share one item type holding a date and a title.
 */
package com.ralrazo.http.entity

/**
 * Description: 历史上的今天
 */
class HistoryTodayEntity(
    var birth: List<HistoryEvent>? = null,
    var events: List<HistoryEvent>? = null,
    var commemorate: List<HistoryEvent>? = null,
    var holiday: List<HistoryEvent>? = null
) {

    /**
     * Both fields are strings that default to null.
     */
    class HistoryEvent(
        /**
         * 日期
         */
        var date: String? = null,
        /**
         * 标题
         */
        var title: String? = null
    )

}
