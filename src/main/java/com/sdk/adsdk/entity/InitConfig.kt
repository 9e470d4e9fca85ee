/*
 * Holds SDK start-up settings with defaults, including a server domain, download and install
 * flags, versioned info channels and an optional AdLock group of show count, show interval and
 * related flags.
 */
package com.sdk.adsdk.entity

import com.evtelix.http.bean.VerData
import com.sdk.adsdk.infoflow.model.InfoChannel

class InitConfig(var serverDomain:String?=null,var canTrafficDirectDownload:Int=1 ,var showDownloadConfirmDialog:Int=-1,var adInstallPeriod:Int=300,var gdtChannel:Int=0,var bdInfoChannels: VerData<List<InfoChannel>>?=null,var adLock: AdLock?=null, var canShowAppInstallDialog:Int=1) {


    class AdLock(
        var showCount: Int = 5,
        var showInterval: Int = 3600,
        var registerPowerConnected: Int = 1,
        var startLockBackground: Int = 1,
        var lunar: VerData<List<Int>>? = null,
        var adLockPageIndex: Int = 0
    )
}
