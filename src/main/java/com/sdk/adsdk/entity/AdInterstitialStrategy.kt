package com.sdk.adsdk.entity

import com.evtelix.http.bean.VerData
import collection.newList

/**
 * The defaults are a six-second interval, five shows a day, forceShowDuration 3 and no forbidden
 * counts. The first five parameters only pass through to AdStrategy (priority has no field there).
 */
class AdInterstitialStrategy(
    adSwitch: Int = 0,
    items: List<AdStrategy.AdItem>? = null,
    priority: Int = 1,
    intervalMillis: Long = 6 * 1000L,
    statisticEvent: String? = null,
    var timesLimitDaily: Int = 5,
    var forbidTimesDaily: Int = 0, // 每日禁止广告次数
    var forbidTimesTotal: Int = 0, // 安装后禁止广告次数
    var timesShowPrivate: MutableList<Int>? = newList(),
    var forceShowDuration: Int = 3, // 强制广告显示时长
    var adPrivate: VerData<List<AdPrivate>>? = null,
) : AdStrategy(
    adSwitch = adSwitch,
    adList = items,
    totalTimeout = intervalMillis,
    statisticEvent = statisticEvent
) {
}
