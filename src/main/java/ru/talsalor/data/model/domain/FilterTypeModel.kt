/*
 * Makes one filter option Parcelable by hand. The enum is written by name, the booleans as 1 or 0
 * and the ints unchanged, in the same order the CREATOR reads them back.
 */
package ru.talsalor.data.model.domain

import android.os.Parcel
import android.os.Parcelable
import ru.talsalor.domain.common.FilterType

data class FilterTypeModel(
    val type: FilterType,
    val typeName: Int,
    val typeImage: Int,
    val active: Boolean,
    var checked: Boolean = false,
    var weight: Int = -1
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The enum is sent as its name, so on the reading side valueOf throws if no FilterType
        // constant has that name.
        parcel.writeString(type.name)

        parcel.writeInt(typeName)
        parcel.writeInt(typeImage)
        parcel.writeInt(if (active) 1 else 0)
        parcel.writeInt(if (checked) 1 else 0)
        parcel.writeInt(weight)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FilterTypeModel> = object : Parcelable.Creator<FilterTypeModel> {
            override fun createFromParcel(source: Parcel): FilterTypeModel {
                // Kotlin evaluates these arguments left to right, which keeps the reads in write
                // order: type, typeName, typeImage, active, checked, weight.
                return FilterTypeModel(
                    FilterType.valueOf(source.readString()!!),
                    source.readInt(),
                    source.readInt(),
                    source.readInt() != 0,
                    source.readInt() != 0,
                    source.readInt()
                )
            }

            override fun newArray(size: Int): Array<FilterTypeModel?> {
                return arrayOfNulls(size)
            }
        }
    }
}
