/*
 * Holds local push limits and the messages to push. The time defaults are in seconds: pushInterval
 * 2 * 3600 = 7200 is two hours. Read as seconds of the day, startTime 28800 is 08:00:00, endTime
 * 82799 is 22:59:59 and todayTimeLimit 71999 is 19:59:59.
 */
package com.ralrazo.http.entity

/**
 * Description: 本地化推送配置
 */
class LocalPushConfig(
    /**
     * 每天最多推送次数
     */
    var dailyTimes: Int = 3,
    /**
     * 推送间隔
     */
    var pushInterval: Int = 2 * 3600,
    /**
     * 开始时间
     */
    var startTime: Int = 8 * 3600,
    /**
     * 结束时间
     */
    var endTime: Int = 23 * 3600 - 1,
    /**
     * 最大推送时间
     */
    var todayTimeLimit: Int = 20 * 3600 - 1,
    var pushMsgList: List<LocalPushMsg>? = null
) {
    /**
     * type has no default, so every message must be given one. urlType defaults to 0, and the
     * texts and url default to null.
     */
    class LocalPushMsg(
        var type: Int,
        var title: String? = null,
        var desc: String? = null,
        var urlType: Int = 0,
        var url: String? = null
    )

}
