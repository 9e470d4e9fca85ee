/*
 * Carries the HuangLi tab settings as mutable fields, each defaulting to null or a fixed number so
 * a partly filled instance stays usable.
 */
package com.ralrazo.http.entity.tab

import com.evtelix.http.bean.VerData
import com.ralrazo.http.entity.ad.AdPray
import com.ralrazo.http.entity.card.CardCommon

class HuangLiTabEntity(
        var cardTool: VerData<CardCommon>? = null,
        var timesUnlockHuangLiInterpret: Int = 0,
        var switchMultipleToRefreshAd: Int = 4,
        var cardImgTextList: VerData<CardCommon>? = null,
        var adPraySideList: VerData<List<AdPray>>? = null,
        var extraConfig: ExtraConfig? = null
) {
        /**
         * Switches here are Ints, not Booleans; the defaults 1, 1 and 3 apply when no value is
         * set.
         */
        class ExtraConfig(
                // 是否展示“许愿”按钮
                var showAdPraySide: Int = 1,
                // 展示许愿动画的次数
                var showAdPrayAnimTimes: Int = 1,
                // 关闭多少次后隐藏许愿动画
                var closeTimesToHideAdPrayAnim: Int = 3
        )
}
