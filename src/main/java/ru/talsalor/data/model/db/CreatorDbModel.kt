/*
 * Room row for a creator that can also travel through a Parcel. The Parcel constructor reads
 * values in exactly the order writeToParcel writes them, so both must change together.
 */
package ru.talsalor.data.model.db

import androidx.room.Entity
import androidx.room.PrimaryKey
import android.os.Parcel
import android.os.Parcelable

import ru.talsalor.data.model.domain.ImageModel

@Entity(tableName = "creator")
data class CreatorDbModel(
    @PrimaryKey val id: Int,
    val type: String,
    val shortName: String,
    val fullName: String,
    val firstName: String,
    val lastName: String,
    val description: String,
    val images: List<ImageModel>
) : Parcelable {

    /**
     * Each string is read back with !!, so a null in that position of the parcel throws here.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        // Image count followed by each image, without per-item null markers
        List(parcel.readInt()) { ImageModel.CREATOR.createFromParcel(parcel) }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(type)
        parcel.writeString(shortName)
        parcel.writeString(fullName)
        parcel.writeString(firstName)
        parcel.writeString(lastName)
        parcel.writeString(description)
        // The size goes first so the reader can rebuild the list with List(size). For example, two
        // images are written as the int 2 followed by two image records.
        parcel.writeInt(images.size)
        for (image in images) {
            image.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CreatorDbModel> = object : Parcelable.Creator<CreatorDbModel> {
            override fun createFromParcel(parcel: Parcel): CreatorDbModel {
                return CreatorDbModel(parcel)
            }

            override fun newArray(size: Int): Array<CreatorDbModel?> {
                return arrayOfNulls(size)
            }
        }
    }
}
