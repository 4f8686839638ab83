/*
 * Carries a content item's progress percentage and last update time through Android Parcels. The
 * Parcel constructor reads an int, a double and a long in the same order writeToParcel writes
 * them, so both must change together. A contentId of -1 is the default when no content is given.
 */
package ru.talsalor.data.model.domain

import android.os.Parcel
import android.os.Parcelable

data class ContentProgressModel(val contentId: Int = -1, var percent: Double = 0.0,
                                var updatedAt: Long = 0) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readDouble(),
        parcel.readLong()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(contentId)
        parcel.writeDouble(percent)
        parcel.writeLong(updatedAt)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ContentProgressModel> {
        override fun createFromParcel(parcel: Parcel): ContentProgressModel {
            return ContentProgressModel(parcel)
        }

        override fun newArray(size: Int): Array<ContentProgressModel?> {
            return arrayOfNulls(size)
        }
    }
}
