package com.evtelix.adsdk.entity

import com.evtelix.http.bean.VerData

/**
 * 插屏广告策略
 */
class AdInterstitialStrategy(
    adRuleId: Int = 0,
    adList: List<AdStrategy.AdItem>? = null,
    adSwitch: Int = 1, //插屏广告开关
    totalTimeout: Long = 6000L, //插屏广告时间限制
    statisticEvent: String? = null,
    var timesLimitDaily: Int = 5, //系统每天插屏最大展示次数
    var forbidTimesDaily: Int = 0, //每日重复展示次数限制
    var forbidTimesTotal: Int = 1, //历史重复展示次数限制
    var timesShowPrivate: List<Int>? = emptyList(), //自家广告展示次数
    var adPrivate: VerData<List<AdPrivate>>? = null
) : AdStrategy(adRuleId, adList, adSwitch, totalTimeout, statisticEvent)
