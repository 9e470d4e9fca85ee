/*
 * Room row keyed by a caller-supplied id, counting shows, with a timestamp defaulting to
 * construction time.
 */
package com.sdk.adsdk.database.interstitial

import androidx.annotation.Keep
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 *    Desc: 广告内部记录
 */
@Keep
@Entity(tableName = "AdPrivateRecord")
class AdPrivateRecord {
    @PrimaryKey(autoGenerate = false)
    var id: Int = 0

    var showTimes: Int = 0

    var timestamp: Long = System.currentTimeMillis()
}
