/*
 * Holds an item's id, ItemType and summary flag, and copies them through an Android Parcel by
 * hand. writeToParcel and createFromParcel must handle the same three values in the same order:
 * int, enum name string, then 1 or 0.
 */
package ru.talsalor.data.model.domain

import android.os.Parcel
import android.os.Parcelable
import ru.talsalor.domain.common.ItemType

data class RelatedItemModel(
    val id: Int = 0,
    val type: ItemType = ItemType.BOOK,
    val isSummary: Boolean = false
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(id)
        // Stored as the enum constant's name; reading uses valueOf, which throws
        // IllegalArgumentException if no constant has that name.
        out.writeString(type.name)
        out.writeInt(if (isSummary) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RelatedItemModel> = object : Parcelable.Creator<RelatedItemModel> {
            override fun createFromParcel(parcel: Parcel): RelatedItemModel {
                return RelatedItemModel(
                    parcel.readInt(),
                    ItemType.valueOf(parcel.readString()!!),
                    parcel.readInt() != 0
                )
            }

            override fun newArray(size: Int): Array<RelatedItemModel?> {
                return arrayOfNulls(size)
            }
        }
    }
}
