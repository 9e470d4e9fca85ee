/*
 * Wraps a status code that stays -1 until set, together with optional app details; GDTApkInfo
 * implements Parcelable so its four nullable strings can be passed in an Android Parcel and
 * rebuilt through CREATOR.
 */
package com.sdk.adsdk.entity

import android.os.Parcel
import android.os.Parcelable

class GDTApkResponse(var ret:Int=-1,var data: GDTApkInfo?=null){
    class GDTApkInfo(var iconUrl:String?,var appName:String?,var versionName:String?,var authorName:String?):Parcelable{
        /**
         * Reads the strings in exactly the order writeToParcel writes them; changing either order
         * would put values into the wrong properties.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()
        ) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(iconUrl)
            parcel.writeString(appName)
            parcel.writeString(versionName)
            parcel.writeString(authorName)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<GDTApkInfo> {
            override fun createFromParcel(parcel: Parcel): GDTApkInfo {
                return GDTApkInfo(parcel)
            }

            override fun newArray(size: Int): Array<GDTApkInfo?> {
                return arrayOfNulls(size)
            }
        }


    }


}
