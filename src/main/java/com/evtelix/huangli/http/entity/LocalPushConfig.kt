/*
 * Holds local push settings whose numeric fields all take the defaults shown when omitted, plus an
 * optional message list that stays null unless supplied.
 */
package com.evtelix.huangli.http.entity

class LocalPushConfig(
    var dailyTimes: Int = 3,        //-----> 默认值 3
    var pushInterval: Int = 7200,     //-----> 默认值 7200
    var startTime: Int = 28800,         //-----> 默认值 28800
    var endTime: Int = 82799,           //-----> 默认值 82799
    var todayTimeLimit: Int = 71999,   //-----> 默认值 71999
    var pushMsgList: List<LocalPushMsg>? = null
) {

    /**
     * Only type must be given; urlType defaults to 0 and title, desc and url to null.
     */
    class LocalPushMsg(
        var type: Int,
        var title: String? = null,
        var desc: String? = null,
        var urlType: Int = 0,              //-----> 默认值 0
        var url: String? = null
    )

}
