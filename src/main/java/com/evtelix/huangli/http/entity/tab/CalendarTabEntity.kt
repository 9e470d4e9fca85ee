/*
 * Models the calendar tab payload: a server timestamp, a top-left ad, and a set of cards each
 * wrapped in PosData, often around VerData, plus nested types for holidays, festival images, daily
 * tips and extra settings. Most fields default to null, so an absent card stays null rather than
 * failing construction.
 */
package com.evtelix.huangli.http.entity.tab

import com.evtelix.http.bean.VerData
import com.evtelix.huangli.database.entity.FestivalEntity
import com.evtelix.huangli.http.entity.AdBase
import com.evtelix.huangli.http.entity.base.PosData
import com.evtelix.huangli.http.entity.card.CardCommon

class CalendarTabEntity(
    var serverTime: Long = 0L,
    // 左上角广告
    var adLeftTop: VerData<AdBase>? = null,
    // 日期
    var cardCalendar: CardCalendar? = null,
    // 黄历
    var cardHuangLi: PosData<*>? = null,
    // 运势
    var cardFortune: PosData<*>? = null,
    // 工具
    var cardTools: PosData<VerData<CardCommon>>? = null,
    // 节日
    var cardFestival: PosData<VerData<List<FestivalImage>>>? = null,
    // 广告-图文
    var cardAdImgText: PosData<*>? = null,
    // 广告-大图
    var cardAdBigImg: PosData<*>? = null,
    var cardAdBigImg2: PosData<*>? = null,
    var cardLuckyDay: PosData<VerData<CardCommon>>? = null,
    var cardDailyTips: PosData<DailyTips>? = null,
    var cardMall: PosData<VerData<CardCommon>>? = null,
    var adBanners: VerData<List<PosData<List<AdBase>>>>? = null,
    var extraConfig: ExtraConfig? = null,
) {

    /**
     * Groups the holiday list with two festival sets, the full festival library and the updated
     * festivals, each wrapped in VerData.
     */
    class CardCalendar(
        var holiday: VerData<List<Holiday>>? = null,
        var festivalAll: VerData<List<FestivalEntity>>? = null, //节日库
        var festivalUpdate: VerData<List<FestivalEntity>>? = null, //更新的节日
    ) {

        class Holiday(
            var year: Int = 0, //节日年份
            var items: List<Item>? = null, //节日集合
        ) {

            /**
             * One holiday day given by month and day numbers; status is stored as an int that
             * defaults to 0.
             */
            class Item(
                var month: Int = 0, //节日月份
                var day: Int = 0, //节日日期
                var status: Int = 0,
            )

        }
    }

    class FestivalImage(
        var id: Int = -1,
        var imgUrl: String? = null,
        var iconUrl: String? = null,
    )

    class DailyTips(
        var cardTitle: String? = null,
        var moreLink: String? = null,
        var tipsNumber: String? = null,
        var tipsTitle: String? = null,
        var tipsContent: List<String>? = null,
    )

    /**
     * showInfoFlow defaults to 1, but bannerWidth and bannerHeight have no default and must always
     * be passed.
     */
    class ExtraConfig(
        var showInfoFlow: Int = 1, //是否展示信息流
        var bannerWidth: Int,
        var bannerHeight: Int,
    )
}
