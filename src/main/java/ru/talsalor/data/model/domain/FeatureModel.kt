/*
 * Describes a feature flag, made of an id, a string key and an enabled state, that Moshi can build
 * from JSON and that can be passed through Android Parcels. The Parcel constructor reads values in
 * the order writeToParcel writes them.
 */
package ru.talsalor.data.model.domain

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FeatureModel(
    val featureId: Int = -1,
    val featureKey: String = "",
    val enabled: Boolean = false
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readInt() != 0
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(featureId)
        parcel.writeString(featureKey)
        // Parcel has no boolean field here, so enabled is stored as 1 or 0 and read back as true
        // for any nonzero value.
        parcel.writeInt(if (enabled) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FeatureModel> {
        override fun createFromParcel(parcel: Parcel): FeatureModel {
            return FeatureModel(parcel)
        }

        override fun newArray(size: Int): Array<FeatureModel?> {
            return arrayOfNulls(size)
        }
    }
}
