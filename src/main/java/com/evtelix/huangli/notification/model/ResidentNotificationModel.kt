/*
 * Holds seven display values and makes them Parcelable. writeToParcel writes them in declaration
 * order, and the Parcel constructor, reached through CREATOR, reads them back in that same order.
 */
package com.evtelix.huangli.notification.model

import android.os.Parcel
import android.os.Parcelable

class ResidentNotificationModel(
    val cityName: String? = null,
    val weatherIcon: Int = 0,
    val weatherTempRange: String? = null,
    val lunarDate: String? = null,
    val yi: String? = null,
    val ji: String? = null,
    val showWeekFortune: Boolean = false
) :
    Parcelable {
    /**
     * Reads the values in exactly the order writeToParcel writes them. Reordering either side
     * shifts every later value. The flag reads as true for any non-zero byte.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readByte() != 0.toByte()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(cityName)
        parcel.writeInt(weatherIcon)
        parcel.writeString(weatherTempRange)
        parcel.writeString(lunarDate)
        parcel.writeString(yi)
        parcel.writeString(ji)
        // The boolean is stored as one byte, 1 for true and 0 for false, and the constructor
        // decodes it.
        parcel.writeByte(if (showWeekFortune) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ResidentNotificationModel> {
            override fun createFromParcel(parcel: Parcel): ResidentNotificationModel {
                return ResidentNotificationModel(parcel)
            }

            override fun newArray(size: Int): Array<ResidentNotificationModel?> {
                return arrayOfNulls(size)
            }
        }
    }
}
