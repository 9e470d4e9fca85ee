/*
 * Serializable channel entry, with a channel number and an optional title.
 */
package com.sdk.adsdk.infoflow.model

import java.io.Serializable

class InfoChannel(
    /**
     * 频道
     */
    var channel: Int = 1022,
    /**
     * 频道名称
     */
    var title: String? = "推荐"
) : Serializable
