/*
 * Holds one mutable bundle of app-wide settings: a direct-download switch, a login entry flag,
 * several lists and data sets wrapped in VerData, the raw Gson almanac tree, ad limits and upgrade
 * prompt counts. Nested classes hold the structured parts.
 */
package com.ralrazo.http.entity

import com.evtelix.http.bean.VerData
import com.google.gson.JsonObject

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor. The two Int
 * flags start at 1 and -1, and every other field starts at null, so readers must handle null for
 * any section that was never set.
 */
class CommonConfig(
    /**
     * 可直接下载
     */
    var canTrafficDirectDownload: Int = 1,
    /**
     * 深链跳转白名单
     */
    var deepLinkWhiteList: VerData<List<String>>? = null,
    /**
     * 节气详情
     */
    var solarTerms: VerData<List<SolarTerm>>? = null,
    /**
     * 日历数据
     */
    var lunar: VerData<List<Int>>? = null,
    /**
     * 黄历数据
     */
    var almanac: VerData<JsonObject>? = null,
    /**
     * 广告信息
     */
    var adConfig: AdConfig? = null,
    /**
     * 关联微信id
     */
    var wechatOfficialAccount: String? = null,
    /**
     * 是否展示登陆入口
     */
    var showLoginEntry: Int = -1,
    var lampH5Urls: VerData<List<String>>? = null,
    /**
     * 升级提示
     */
    var upgradeConfig: UpgradeConfig? = null
) {
    /**
     * One solar term: key holds its name and value holds a list of Ints for its time. Both are
     * null by default.
     */
    class SolarTerm(
        /**
         * 节气
         */
        var key: String? = null,

        /**
         * 节气时间
         */
        var value: List<Int>? = null
    )

    /**
     * Unlike the outer class, these six parameters have no defaults, so every count and interval
     * must be supplied. By their comments, the two hot-start intervals are seconds spent in the
     * background.
     */
    class AdConfig(
        /**
         * 热启间隔 后台多少秒启动开屏
         */
        var hotStartSplashInterval: Int,

        /**
         * 热启间隔 后台多少秒启动插屏
         */
        var hotStartInterstitialInterval: Int,

        /**
         * 退出应用弹窗每天展示次数
         */
        var exitDialogShowTimes: Int,

        /**
         * 退出弹窗两次展示间隔
         */
        var exitDialogShowInterval: Int,

        /**
         * 看视频解锁幸运日次数
         */
        var timesUnlockLuckyDay: Int,

        /**
         * 看视频解锁周公解梦次数
         */
        var timesUnlockDream: Int
    )

    /**
     * Four required Int limits for automatic upgrade-check dialogs, counted per day and in total.
     */
    class UpgradeConfig(
        var ignoreAutoCheckDays: Int,
        var dailyAutoCheckDialogNotShowTimes: Int,
        var dailyAutoCheckDialogShowTimes: Int,
        var totalAutoCheckDialogShowTimes: Int
    )

}
