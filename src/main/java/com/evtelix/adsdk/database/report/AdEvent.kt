/*
 * Room entity for one ad event row. Room assigns the id and reported starts false. App version
 * name, version code and channel are read from AppVersionInfo when the object is constructed,
 * alongside fixed SDK version values.
 */
package com.evtelix.adsdk.database.report

import androidx.annotation.Keep
import androidx.room.Entity
import androidx.room.PrimaryKey
import sdk.base.app.AppVersionInfo

@Keep
@Entity(tableName = "AdEvent")
class AdEvent {
    var adSource = 0
    var eventType = 0
    var adPos = 0
    var adRuleId = 0
    var adId: String? = null
    @PrimaryKey(autoGenerate = true)
    var id = 0
    var invokeUniqueId: String? = null
    var eventTime: Long = 0
    var extra: String? = null
    var appId: String? = null
    var reported = false
    var appVerName: String? = AppVersionInfo.getVersionName()
    var appVerCode: Int = AppVersionInfo.getVersionCode()
    var sdkVerName: String? = "1.1"
    var sdkVerCode = 2
    var channel: String? = AppVersionInfo.getChannel()
}
