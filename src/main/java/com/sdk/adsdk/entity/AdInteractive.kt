/*
 * Pairs a strategy switch with versioned AdPrivate list data.
 */
package com.sdk.adsdk.entity

import com.evtelix.http.bean.VerData

class AdInteractive(
    var adSwitch: Int, // 广告策略开关
    var adInteractive: VerData<List<AdPrivate>>?,
)
