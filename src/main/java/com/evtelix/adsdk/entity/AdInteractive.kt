package com.evtelix.adsdk.entity

import com.evtelix.http.bean.VerData

/**
 * 互动广告
 */
class AdInteractive(
    //开关
    var adSwitch: Int,
    //广告信息
    var adInteractive: VerData<List<AdPrivate>>?
)
