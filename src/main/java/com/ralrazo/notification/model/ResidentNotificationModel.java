/*
 * Holds the text fields and integer id of a resident notification and lets it travel through an
 * Android Parcel. writeToParcel and the nested creator's createFromParcel must handle the fields
 * in the same order: title, id, content, subtitle, detail, extra. A parcel is read back by
 * position, not by name.
 */
package com.ralrazo.notification.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class ResidentNotificationModel implements Parcelable {

    public String title;
    public int id;
    public String content;
    public String subtitle;
    public String detail;
    public String extra;
    /**
     * Parcelable requires this public static CREATOR field. The nested class rebuilds instances
     * from parcels.
     */
    public static final ResidentNotificationModel.ParcelCreator CREATOR = new ResidentNotificationModel.ParcelCreator();

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // This order must match the reads in createFromParcel. A new field has to be added at the
        // same position in both methods.
        parcel.writeString(this.title);
        parcel.writeInt(this.id);
        parcel.writeString(this.content);
        parcel.writeString(this.subtitle);
        parcel.writeString(this.detail);
        parcel.writeString(this.extra);
    }

    public ResidentNotificationModel(String title, int id, String content, String subtitle, String detail, String extra) {
        this.title = title;
        this.id = id;
        this.content = content;
        this.subtitle = subtitle;
        this.detail = detail;
        this.extra = extra;
    }

    /**
     * Empty model with every string null and id 0. Parcel.writeString accepts null, so such a
     * model can still be parcelled.
     */
    public ResidentNotificationModel() {
        this(null, 0, null, null, null, null);
    }

    public static final class ParcelCreator implements Parcelable.Creator {

        @Override
        public Object createFromParcel(Parcel parcel) {
            // Reads follow the exact write order. One mismatch would shift every later value into
            // the wrong field.
            String title = parcel.readString();
            int id = parcel.readInt();
            String content = parcel.readString();
            String subtitle = parcel.readString();
            String detail = parcel.readString();
            String extra = parcel.readString();
            return new ResidentNotificationModel(title, id, content, subtitle, detail, extra);
        }

        @Override
        public Object[] newArray(int size) {
            // Returns a typed array so the framework can build ResidentNotificationModel arrays.
            return new ResidentNotificationModel[size];
        }

        /**
         * Private constructor, so CREATOR is the only instance.
         */
        private ParcelCreator() {

        }
    }

}
