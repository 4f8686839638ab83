/*
 * Describes one file attached to an item as a row of the file table, and lets it pass between
 * Android components as a Parcelable. writeToParcel and CREATOR.createFromParcel handle the twelve
 * constructor fields in one fixed order, so any added, removed or reordered field must change in
 * both places together.
 */
package ru.talsalor.data.model.db

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * A row may only point at an existing items row through itemId. Deleting that item, or changing
 * its id, deletes or rewrites its files too.
 */
@Entity(
    tableName = "file",
    foreignKeys = [ForeignKey(
        entity = ItemDbModel::class,
        parentColumns = ["id"],
        childColumns = ["itemId"],
        onDelete = ForeignKey.CASCADE,
        onUpdate = ForeignKey.CASCADE
    )],
    indices = [Index("itemId")]
)
data class FileDbModel(
    @PrimaryKey
    val id: Int, // Уникально
    val itemId: Int, // Item.id
    val type: String,
    val isSecured: Boolean,
    val size: Long,
    val width: Int,
    val height: Int,
    val duration: Float,
    val name: String,
    val title: String,
    val contentId: Int,
    val downloadLink: String
) : Parcelable {

    companion object {
        const val UNDEFINED_FILE_ID = -100

        @JvmField
        val CREATOR: Parcelable.Creator<FileDbModel> = object :
            Parcelable.Creator<FileDbModel> {
            // Reads values back in the same order writeToParcel wrote them. The !! on each string
            // throws if the parcel holds null at that spot.
            override fun createFromParcel(parcel: Parcel) = FileDbModel(
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.readLong(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readFloat(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!
            )

            override fun newArray(size: Int): Array<out FileDbModel?> = arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeInt(itemId)
        parcel.writeString(type)
        // Stored as 1 or 0, and reading treats any nonzero int as true.
        parcel.writeInt(if (isSecured) 1 else 0)
        parcel.writeLong(size)
        parcel.writeInt(width)
        parcel.writeInt(height)
        parcel.writeFloat(duration)
        parcel.writeString(name)
        parcel.writeString(title)
        parcel.writeInt(contentId)
        parcel.writeString(downloadLink)
    }
}
