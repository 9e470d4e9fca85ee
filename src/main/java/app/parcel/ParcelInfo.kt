/*
 * Carries six display fields across Android Parcels. writeToParcel writes them, the Parcel
 * constructor reads them back, and CREATOR builds instances and arrays for the framework.
 */
package app.parcel

import android.os.Parcel
import android.os.Parcelable

/**
 * 支持序列化的 Bean
 */
class ParcelInfo(
    var title: String? = null,
    var type: Int = 0,
    var url: String? = null,
    var icon: String? = null,
    var desc: String? = null,
    var label: String? = null
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order title, type, url, icon, desc, label must match the Parcel constructor's read
     * order; swapping two strings would silently swap those fields.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        dest.writeInt(type)
        dest.writeString(url)
        dest.writeString(icon)
        dest.writeString(desc)
        dest.writeString(label)
    }

    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    class ParcelCreator : Parcelable.Creator<ParcelInfo> {
        override fun createFromParcel(parcel: Parcel): ParcelInfo {
            return ParcelInfo(parcel)
        }

        override fun newArray(size: Int): Array<ParcelInfo?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, the form that Android's Parcelable lookup
         * expects.
         */
        @JvmField
        val CREATOR = ParcelCreator()
    }
}
