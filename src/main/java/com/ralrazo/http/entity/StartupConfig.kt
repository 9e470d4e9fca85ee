/*
 * Groups startup settings: a server domain, a data validity period, and nested ad, tab, daemon and
 * notification-permission-guide sections.
 */
package com.ralrazo.http.entity

import com.evtelix.http.bean.VerData
import com.ralrazo.home.tab.entity.TabEntity

/**
 * Only dataValidPeriod is a non-null value; the domain and every nested section may be null, so
 * readers must check them before use.
 */
class StartupConfig(var serverDomain: String?,
                    var dataValidPeriod: Int,
                    var adConfig: AdConfig?,
                    var tabs: VerData<List<TabEntity>>?,
                    var daemonConfig: DaemonConfig?,
                    var notiPermGuide: NotiPermGuide?) {

    class AdConfig(var splashCanSkipTimes: Int,
                   var splashCanSkipPercent: Int,
                   var interstitialDelayTime: Long)

    class DaemonConfig(var canKeepByDaemonSDK: Int,
                       var heartbeatInterval: Long)

    class NotiPermGuide constructor(var daysNotShowAfterActivate: Int,
                                    var showInterval: Int,
                                    var cancelTimesForbidShow: Int)
}
