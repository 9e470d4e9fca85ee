/*
 * Plain data holder for one in-house ad: image, link and its type, a display time window and a
 * daily limit.
 */
package com.evtelix.adsdk.entity

class AdPrivate(
    var id: Int = 0,
    var imgUrl: String? = null,
    var urlType: Int = 1, //url的类型
    var url: String? = null,
    var startTime: Long = 0, //开始展示时间
    var endTime: Long = 0, //结束展示时间
    var statisticEvent: String? = null, //统计标识
    var dailyLimit: Int = 0, //每日次数限制
)
