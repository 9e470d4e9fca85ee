package com.evtelix.adsdk.entity

import c.b.a.p.d.BdInfoChannel
import com.evtelix.http.bean.VerData

/**
 * Every field has a default, so InitConfig() with no arguments is valid. The Int flags use 1 for
 * on and 0 for off. adInstallPeriod is in seconds: 5 * 60 = 300.
 */
class InitConfig(var serverDomain: String? = null,
                 var canTrafficDirectDownload: Int = 1,   // whether info-flow ads may download the apk directly instead of opening the browser (default 1)
                 var adInstallPeriod: Int = 5 * 60,    // period in seconds for app-install ads (default 300)
                 var gdtChannel: Int = 0,   // gdtChannel[default:0]
                 var bdInfoChannels: VerData<List<BdInfoChannel>>? = null, var adLock: AdLock? = null) {


    //Lock screen configuration
    class AdLock(var showCount: Int = 5,
                 var showInterval: Int = 3600,  // seconds
                 var registerPowerConnected: Int = 1, //Whether to register POWER_CONNECTED, default 1: register, 0: not register
                 var startLockBackground: Int = 1,    // Whether to turn on background opening lock screen
                 var lunar: VerData<List<Int>>? = null)//Configurations related to lunar calendars
}
