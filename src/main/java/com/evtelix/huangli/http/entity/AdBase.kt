/*
 * Holds one ad entry and decides whether it can be shown: it needs a non-blank image, a jump and
 * time window that AdValidator accepts, and, for urlType 3, an app that is not already installed.
 * Clicks open the target through AdJumpUtils and, like shows, log statisticEvent with a suffix.
 */
package com.evtelix.huangli.http.entity

import android.content.Context

import analytics.Analytics

import com.evtelix.huangli.ad.AdValidator
import com.evtelix.huangli.utils.AdJumpUtils
import app.util2.AppUtils

class AdBase {
    var imgUrl: String? = null
    var url: String? = null
    var title: String? = null
    var startTime: Long = 0
    var endTime: Long = 0
    var statisticEvent: String? = null
    var packageName: String? = null
    var duration: Int = 0
    var urlType: Int = 0

    fun isValid(): Boolean {
        return !imgUrl.isNullOrBlank()
                && AdValidator.isValidJump(urlType, url)
                && AdValidator.isValidTime(startTime, endTime)
                && !hasInstalled()
    }

    fun onClick(context: Context?) {
        if (context == null) return
        AdJumpUtils.jump(context, urlType, url, title, statisticEvent)
        // Logged after the jump is started; a null context skips both.
        onStatistic("_click")
    }

    fun onShow() {
        onStatistic("_show")
    }

    private fun hasInstalled(): Boolean {
        // Only urlType 3 with a package name checks installation; any other ad counts as not
        // installed.
        return urlType == 3
                && !packageName.isNullOrBlank()
                && AppUtils.isInstalled(packageName!!)
    }

    private fun onStatistic(suffix: String?) {
        if (statisticEvent.isNullOrBlank()) return
        // With statisticEvent "banner" and suffix "_click" this logs "banner_click"; a blank event
        // logs nothing.
        Analytics.onEvent(if (suffix.isNullOrBlank()) statisticEvent else statisticEvent + suffix)
    }
}
