package com.sdk.adsdk.database.report

import androidx.annotation.Keep
import androidx.room.Entity
import androidx.room.PrimaryKey
import appbase.AppInfo
import ad.init.AppIdentity

@Keep
@Entity(tableName = "AdEvent")
class AdEvent {
    /**
     * An id of 0 lets Room generate the key on insert.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0

    var eventType: Int = 0

    var adSource: Int = 0

    var adRuleId: Int = 0

    var adPos: Int = 0

    var eventTime: Long = 0

    var invokeUniqueId: String? = null

    var extra: String? = null

    var appId: String? = null

    var adId: String? = null

    /**
     * The app version, SDK version and channel fields are filled from AppInfo and AppIdentity when
     * each event object is constructed.
     */
    var appVerName: String? = AppInfo.getVersionName()

    var appVerCode: Int = AppInfo.getVersionCode()

    var sdkVerName: String? = AppIdentity.getVersionName()

    var sdkVerCode: Int = AppIdentity.getVersionCode()

    var channel: String? = AppInfo.getChannel()

    var reported: Boolean = false
}
