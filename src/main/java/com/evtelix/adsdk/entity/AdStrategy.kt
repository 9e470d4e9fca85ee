/*
 * Holds an ad display strategy: rule id, ad item list, switch, total timeout and how long the
 * strategy stays valid. The timestamp defaults to construction time, and isStrategyActive measures
 * the age against adStrategyPeriod in seconds. The companion groups default timeouts and validity
 * periods.
 */
package com.evtelix.adsdk.entity

/**
 * 广告展示策略
 */
open class AdStrategy(
    var adRuleId: Int = 0,
    var adList: List<AdItem>? = null,
    var adSwitch: Int = 1, //广告开关
    var totalTimeout: Long = 6000L, //广告时间限制
    var statisticEvent: String? = null,
    var adStrategyPeriod: Int = 600, //策略有效期
    var timestamp: Long = System.currentTimeMillis()
) {
    companion object {
        const val AD_STYLE_BIGIMG = 1 //以大图为主
        const val AD_STYLE_IMGTEXT = 2 //以图文为主
        //插屏广告默认超时时间
        const val DEFAULT_TIMEOUT_INTERSTITIAL_SINGLE: Long = 5 * 1000L //毫秒
        //插屏广告默认总时长
        const val DEFAULT_TIMEOUT_INTERSTITIAL_TOTAL: Long = 10 * 1000L //毫秒
        //互动广告默认超时时间
        const val DEFAULT_TIMEOUT_FEED_SINGLE: Long = 5 * 1000L //毫秒
        //互动广告默认总时间
        const val DEFAULT_TIMEOUT_FEED_TOTAL: Long = 10 * 1000L //毫秒
        //视频广告默认超时时间
        const val DEFAULT_TIMEOUT_VIDEO_SINGLE: Long = 4 * 1000L
        const val DEFAULT_TIMEOUT_VIDEO_TOTAL: Long = 6 * 1000L

        const val DEFAULT_VALID_PERIOD_TO_SHOW_CSJ: Int = 60 * 60
        const val DEFAULT_VALID_PERIOD_TO_REFRESH_CSJ: Int = 90 * 60
        const val DEFAULT_VALID_PERIOD_TO_SHOW_GDT: Int = 45 * 60
        const val DEFAULT_VALID_PERIOD_TO_REFRESH_GDT: Int = 90 * 60
    }

    class AdItem(
        var adSource: Int = 0,
        var adId: String? = null,
        //广告的类型（1为大图为主，2为图文为主）
        var adStyle: Int = AD_STYLE_BIGIMG,
        //广告超时时间
        var timeout: Long = 3000L,
        //同一广告同时展示数量
        var adCount: Int = 1,
        //展示的有效时间段
        var validPeriodToShow: Int = 0,
        //刷新的有效时间段
        var validPeriodToRefresh: Int = 0,
        //视频时长限制
        var videoDurationLimit: Int = 8,
    )

    //策略是否在有效期内
    val isStrategyActive: Boolean
        get() {
            // Elapsed whole seconds since timestamp, where integer division truncates, so 599.9 s
            // counts as 599. With period 600 the strategy is active from 0 through 600 s. A
            // timestamp in the future gives a negative difference and reads as inactive.
            val validTimeDiff = (System.currentTimeMillis() - timestamp) / 1000
            val period = adStrategyPeriod.toLong()
            return (validTimeDiff in 0..period)
        }
}
