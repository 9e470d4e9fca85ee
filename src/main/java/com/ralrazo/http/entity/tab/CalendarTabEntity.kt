/*
 * Holds the data for the calendar tab: a server time, a top-left ad, one nullable field for each
 * card, banner ads and an extra config. Each card is wrapped in PosData, and many card payloads
 * are also wrapped in VerData. The nested classes give the shape of each card's contents. The
 * top-level class can be built with no arguments, but CardHuangLi, CardCalendar and ExtraConfig
 * each have a parameter with no default.
 */
package com.ralrazo.http.entity.tab

import com.evtelix.http.bean.VerData
import com.ralrazo.database.entity.AdCornerEntity
import com.ralrazo.database.entity.FestivalEntity
import com.ralrazo.http.entity.MyNoticeEntity
import com.ralrazo.http.entity.ad.AdBase
import com.ralrazo.http.entity.ad.AdPray
import com.ralrazo.http.entity.base.PosData
import com.ralrazo.http.entity.card.CardCommon

/**
 * cardAdImgText, cardAdBigImg, cardFortune and cardAdBigImg2 are typed PosData<*>, so a reader has
 * to cast their contents, and serverTime stays 0 unless it is set.
 */
class CalendarTabEntity(var serverTime: Long = 0,
                        var adLeftTop: VerData<AdBase>? = null,
                        var cardCalendar: CardCalendar? = null,
                        var cardHuangLi: PosData<CardHuangLi>? = null,
                        var cardNotice: PosData<MyNoticeEntity>? = null,
                        var cardAdImgText: PosData<*>? = null,
                        var cardTools: PosData<VerData<CardCommon>>? = null,
                        var cardChargeTools: PosData<VerData<CardCommon>>? = null,
                        var cardPray: PosData<VerData<CardCommon>>? = null,
                        var cardLuckyDay: PosData<VerData<CardCommon>>? = null,
                        var cardAdBigImg: PosData<*>? = null,
                        var cardDailyTips: PosData<DailyTips>? = null,
                        var cardFortune: PosData<*>? = null,
                        var cardAdBigImg2: PosData<*>? = null,
                        var cardMall: PosData<VerData<CardCommon>>? = null,
                        var cardFestival: PosData<VerData<List<FestivalImage>>>? = null,
                        var adBanners: VerData<List<PosData<List<AdBase>>>>? = null,
                        var extraConfig: ExtraConfig? = null) {

    /**
     * showAdPray is a non-null Int with no default, so it must be passed, while the list of prayer
     * ads may stay null.
     */
    class CardHuangLi(
            var adPrayList: VerData<List<AdPray>>? = null,
            var showAdPray: Int
    )

    class DailyTips(
            var cardTitle: String? = null,
            var moreText: String? = null,
            var moreLink: String? = null,
            var tipsNumber: String? = null,
            var tipsTitle: String? = null,
            var tipsLink: String? = null,
            var tipsContent: List<String>? = null
    )

    class CardCalendar(
            var holiday: VerData<List<Holiday>>? = null,
            var adCorner: VerData<List<AdCornerEntity>>?,
            var festivalAll: VerData<List<FestivalEntity>>? = null,
            var festivalUpdate: VerData<List<FestivalEntity>>? = null,
            var adCalendarBanner: VerData<AdBase>? = null
    ) {
        /**
         * Groups the holiday marks of one year in items, and year stays 0 unless it is set.
         */
        class Holiday(
                var year: Int = 0,
                var items: List<Item>? = null
        ) {
            /**
             * Marks one month and day with a status code, and all three fields default to 0.
             */
            class Item(
                    var month: Int = 0,
                    var day: Int = 0,
                    var status: Int = 0
            )
        }
    }

    /**
     * id defaults to -1 rather than 0, and each URL may be null.
     */
    class FestivalImage(
            var id: Int = -1,
            var imgUrl: String? = null,
            var iconUrl: String? = null,
            var detailUrl: String? = null
    )

    /**
     * showInfoFlow defaults to 1, but bannerWidth and bannerHeight have no default and must be
     * passed.
     */
    class ExtraConfig(
            var showInfoFlow: Int = 1,
            var bannerWidth: Int,
            var bannerHeight: Int
    )
}
