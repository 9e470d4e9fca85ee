package com.sdk.adsdk.entity

/**
 * Every parameter has a default, so a no-argument constructor is available.
 */
class AdPrivate(
    var id: Int = 0,
    var imgUrl: String? = null, // 图片地址
    var urlType: Int = 1, // 跳转类型
    var url: String? = null, // 跳转地址
    var startTime: Long = 0L, // 开始时间
    var endTime: Long = 0L, // 结束时间
    var statisticEvent: String? = null, // 统计事件
    var dailyLimit: Int = 0,
)
