/*
 * Groups startup settings: a domain, a validity period, versioned tab data, and nested ad, daemon
 * and permission-guide settings. Every constructor argument must be passed explicitly, although
 * most of them accept null.
 */
package com.evtelix.huangli.http.entity

import com.evtelix.http.bean.VerData
import com.evtelix.huangli.home.tab.entity.TabEntity

class StartupConfig(
    var serverDomain: String?,
    var dataValidPeriod: Int,
    var adConfig: AdConfig?,
    var tabs: VerData<List<TabEntity>>?,
    var daemonConfig: DaemonConfig?,
    var notiPermGuide: NotiPermGuide?
) {

    /**
     * None of the nested classes here have defaults, so each value must be given on construction.
     */
    class AdConfig(
        var splashCanSkipTimes: Int,        //开屏可跳过次数
        var splashCanSkipPercent: Int,      // 开屏可跳过的比例
        var interstitialDelayTime: Long     //插屏显示的延时时间
    )

    class DaemonConfig(
        var canKeepByDaemonSDK: Int,        // 是否使用守护SDK让应用常驻后台
        var heartbeatInterval: Long
    )

    class NotiPermGuide(
        var daysNotShowAfterActivate: Int,  // 激活后多少天不弹窗
        var showInterval: Int,              // 弹窗间隔
        var cancelTimesForbidShow: Int      // 取消多少次后，不弹窗
    )
}
