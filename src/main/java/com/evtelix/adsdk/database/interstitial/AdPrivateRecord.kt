/*
 * Room table row holding a show count and a creation-time timestamp, keyed by an id the caller
 * assigns.
 */
package com.evtelix.adsdk.database.interstitial

import androidx.annotation.Keep
import androidx.room.Entity
import androidx.room.PrimaryKey

@Keep
@Entity(tableName = "AdPrivateRecord")
class AdPrivateRecord {
    var timestamp: Long = System.currentTimeMillis()
    var showTimes: Int = 0
    @PrimaryKey(autoGenerate = false)
    var id = 0
}
