/*
 * Holds one card's header texts, link settings, type code and item list, and filters the items to
 * those currently inside their time window. Each item opens its link through LinkRouter with its
 * own urlType, url and title. It also reports an analytics event that pairs a caller-given event
 * name with the item's statisticEvent.
 */
package com.ralrazo.http.entity.card

import analytics.Analytics
import android.content.Context
import app.navigation.LinkRouter
import app.ui.ValidityChecks
import strings.StringUtils

class CardCommon(
    var cardTitle: String? = null,
    var cardDesc: String? = null,
    var moreText: String? = null,
    var urlType: Int = 1,
    var moreLink: String? = null,
    var items: List<CardItem?>? = null,
    var cardType: Int = 0
) {

    fun getValidItems(): List<CardItem?>? {
        // Drops null entries and items outside startTime to endTime, as judged by
        // ValidityChecks.isWithinTimeRange; gives null when items is null.
        return items?.filter { it != null && ValidityChecks.isWithinTimeRange(it.startTime, it.endTime) }
    }

    class CardItem {
        var id: Int = 0
        var endTime: Long = 0
        var startTime: Long = 0
        var title: String? = null
        var desc: String? = null
        var imgUrl: String? = null
        var tag: String? = null
        var urlType: Int = 0
        var url: String? = null
        var statisticEvent: String? = null

        fun onClick(context: Context?) {
            // Without a context nothing is opened.
            if (context == null) return
            LinkRouter.openByType(context, urlType, url, title)
        }

        fun onStatistic(s: String?) {
            // A null or empty event name sends nothing.
            if (s == null || StringUtils.isEmpty(s)) return
            Analytics.onEvent(s, statisticEvent)
        }
    }

    /**
     * Values for cardType: 1 to 5 carry CALENDARTAB names and 101 and 102 carry HUANGLITAB names.
     */
    companion object {

        /**
         * 推荐页工具条
         */
        const val CARD_TYPE_CALENDARTAB_TOOLS = 1

        /**
         * 吉日条
         */
        const val CARD_TYPE_CALENDARTAB_LUCKYDAY = 2

        /**
         * 商业广告
         */
        const val CARD_TYPE_CALENDARTAB_MALL = 3

        /**
         * 法事条
         */
        const val CARD_TYPE_CALENDARTAB_PRAY = 4

        /**
         * 充电宝工具卡
         */
        const val CARD_TYPE_CALENDARTAB_CHARGETOOLS = 5

        /**
         * 黄历页顶部工具卡
         */
        const val CARD_TYPE_HUANGLITAB_TOOLS = 101
        /**
         * 黄历页活动card
         */
        const val CARD_TYPE_HUANGLITAB_IMGTEXTLIST = 102
    }
}
