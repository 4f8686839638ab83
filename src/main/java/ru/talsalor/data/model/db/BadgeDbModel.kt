/*
 * Stores a badge as a Room entity and passes it between components as a hand-written Parcelable.
 * Reading depends on the Parcel constructor taking the fields in exactly the order writeToParcel
 * puts them.
 */
package ru.talsalor.data.model.db

import androidx.room.Entity
import androidx.room.PrimaryKey
import android.os.Parcel
import android.os.Parcelable
import ru.talsalor.data.model.domain.ImageModel

@Entity(tableName = "badge")
data class BadgeDbModel(
    @PrimaryKey val id: Int,
    val name: String,
    val images: List<ImageModel>

) : Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        mutableListOf<ImageModel>().apply {
            // Reads the image count stored by writeToParcel, then that many ImageModels. A badge
            // with no images stores zero and reads back as an empty list.
            repeat(parcel.readInt()) {
                add(ImageModel.CREATOR.createFromParcel(parcel))
            }
        }

    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeInt(images.size)
        images.forEach { it.writeToParcel(parcel, flags) }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BadgeDbModel> {
        override fun createFromParcel(parcel: Parcel): BadgeDbModel {
            return BadgeDbModel(parcel)
        }

        override fun newArray(size: Int): Array<BadgeDbModel?> {
            return arrayOfNulls(size)
        }
    }
}
