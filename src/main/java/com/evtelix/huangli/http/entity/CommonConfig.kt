/*
 * Data holder for the app-wide config response, where most sections arrive wrapped in VerData. The
 * Int flags canTrafficDirectDownload and showDisclaimer default to 1 when omitted from the
 * constructor call.
 */
package com.evtelix.huangli.http.entity

import com.evtelix.http.bean.VerData
import com.google.gson.JsonObject

class CommonConfig(
    var canTrafficDirectDownload: Int = 1,
    var deepLinkWhiteList: VerData<List<String>>? = null,
    var solarTerms: VerData<List<SolarTerm>>? = null,
    var lunar: VerData<List<Int>>? = null,
    var almanac: VerData<JsonObject>? = null,
    var adConfig: AdConfig? = null,
    var wechatOfficialAccount: String? = null,
    var showDisclaimer: Int = 1,
    var upgradeConfig: UpgradeConfig? = null
) {

    class SolarTerm(
        var key: String? = null,
        var value: List<Int>? = null
    )

    /**
     * Unlike the outer fields, these interval and unlock counts have no defaults, so every value
     * must be passed.
     */
    class AdConfig(
        var hotStartSplashInterval: Int,
        var hotStartInterstitialInterval: Int,
        var timesUnlockLuckyDay: Int,
        var timesUnlockDream: Int
    )

    /**
     * Also has no defaults; all four counters must be supplied.
     */
    class UpgradeConfig(
        var ignoreAutoCheckDays: Int,
        var dailyAutoCheckDialogNotShowTimes: Int,
        var dailyAutoCheckDialogShowTimes: Int,
        var totalAutoCheckDialogShowTimes: Int
    )
}
