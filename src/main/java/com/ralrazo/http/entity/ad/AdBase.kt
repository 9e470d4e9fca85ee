/*
 * Base ad entry that decides whether an ad may be shown, opens its link through LinkRouter, and
 * reports show and click events derived from statisticEvent.
 */
package com.ralrazo.http.entity.ad

import android.content.Context
import app.navigation.AdValidator
import app.navigation.LinkRouter
import analytics.Analytics
import app.util2.AppUtils

open class AdBase {
    /**
     * 广告语
     */
    var title: String? = null
    var duration = 0
    var startTime: Long = 0
    var endTime: Long = 0
    /**
     * 跳转类型
     */
    var urlType = 0
    /**
     * 跳转类型为3时用于判断应用是否已安装
     */
    var packageName: String? = null
    /**
     * 广告跳转链接
     */
    var url: String? = null
    /**
     * 广告图片地址
     */
    var imgUrl: String? = null

    /**
     * 广告统计事件
     */
    var statisticEvent: String? = null

    /**
     * Only jump type 3 checks installation; a blank package name counts as not installed, so the
     * ad stays eligible.
     */
    private val hasInstalled: Boolean
        get() = if (urlType == 3) {
            // 目标应用已安装时不展示
            !packageName.isNullOrBlank() && AppUtils.isAppInstalled(packageName)
        } else false

    /**
     * Does nothing without an event name; a blank suffix reports the bare name, otherwise "ad_top"
     * plus "_click" is sent as "ad_top_click".
     */
    private fun onStatisticSuffix(suffix: String?) {if (statisticEvent.isNullOrBlank()) return
        if (suffix.isNullOrBlank())
            Analytics.onEvent(statisticEvent)
        else
            Analytics.onEvent(statisticEvent + suffix)
    }

    /**
     * Needs all four checks: an image, a link AdValidator accepts for urlType, the current time
     * inside startTime..endTime, and the target app not already installed.
     */
    val isValid: Boolean
        get() = !imgUrl.isNullOrBlank()
                && AdValidator.isLinkValid(urlType, url)
                && AdValidator.isInPeriod(startTime, endTime)
                && !hasInstalled

    fun onClick(context: Context?, needClickStatistic: Boolean) {
        if (context == null) return
        // The link is opened whatever needClickStatistic is; the flag only decides whether the
        // _click event is sent.
        LinkRouter.openByType(context, urlType, url, title)
        if (needClickStatistic) {
            onStatisticSuffix("_click")
        }
    }

    fun onShow() {
        onStatisticSuffix("_show")
    }

    /**
     * Sends the given event with statisticEvent as its value, whereas onShow and onClick build the
     * event name itself from statisticEvent.
     */
    fun onStatistic(event: String?) {if (event.isNullOrBlank()) return
        Analytics.onEventWithValue(event, statisticEvent)
    }
}
