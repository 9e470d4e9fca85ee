/*
 * Describes an ad loading strategy: a rule id, optional ad items with per-item timeout and
 * validity settings, an on/off switch, an overall timeout, and a freshness window in seconds. The
 * window is counted from timestamp, which defaults to construction time.
 */
package com.sdk.adsdk.entity

open class AdStrategy(var adRuleId: Int =0,var adList:List<AdItem>?=null,var adSwitch:Int=1,var totalTimeout:Long= DEFAULT_TIMEOUT_VIDEO_TOTAL,var statisticEvent:String?=null,var adStrategyPeriod:Int=600,var timestamp:Long=System.currentTimeMillis()) {


    /*
    * 策略是否在有效期内
    * */
    fun isStrategyActive():Boolean{
        // Milliseconds are truncated to whole seconds and both range ends are inclusive: with the
        // default 600, an age of 600.9 s gives 600 and stays active, 601 s does not, and a
        // timestamp at least one second ahead of now gives a negative value and fails.
        return ((System.currentTimeMillis()-timestamp)/1000) in 0..adStrategyPeriod
    }

    class AdItem(var adSource:Int=0,var adId:String?=null,var adStyle:Int=AD_STYLE_BIGIMG,var timeout:Long= 3000L,var adCount:Int=1,var validPeriodToShow:Int=0,var validPeriodToRefresh:Int=0,var videoDurationLimit:Int=8,var isCSJNewInterstitial: Boolean=false)


    companion object{
        const val AD_STYLE_BIGIMG=1 //大图
        const val AD_STYLE_IMGTEXT=2 //小图

        const val DEFAULT_TIMEOUT_VIDEO_SINGLE=4000L

        const val DEFAULT_TIMEOUT_VIDEO_TOTAL=6000L

        const val DEFAULT_TIMEOUT_FEED_SINGLE=5000L//信息流

        const val DEFAULT_TIMEOUT_FEED_TOTAL=10000L//信息流

        const val DEFAULT_TIMEOUT_INTERSTITIAL_SINGLE=5000L//插屏

        const val DEFAULT_TIMEOUT_INTERSTITIAL_TOTAL=10000L//插屏

        const val DEFAULT_VALID_PERIOD_TO_SHOW_GDT=2700//对腾讯的广告主要用于判断广告是否有效，如果广告已经准备了超过valid_period_to_show 秒的时长，则该广告判定为不可展示。该受字段单位为秒

        const val DEFAULT_VALID_PERIOD_TO_REFRESH_GDT=5400//广告在展示完成之后，如果在validPeriodToRefresh 的时长内触发曝光，则认定为无效曝光。受字段单位为秒

        const val DEFAULT_VALID_PERIOD_TO_SHOW_CSJ=3600//主要用于判断广告是否有效，如果广告已经准备了超过valid_period_to_show 秒的时长，则该广告判定为不可展示。该受字段单位为秒

        const val DEFAULT_VALID_PERIOD_TO_REFRESH_CSJ=5400//广告在展示完成之后，如果在validPeriodToRefresh 的时长内触发曝光，则认定为无效曝光。受字段单位为秒

    }
}
