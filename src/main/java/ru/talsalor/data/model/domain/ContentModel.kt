/*
 * Holds one content entry (ids, sort order, title, duration and an optional file) as a value that
 * Moshi can serialize to JSON and Android can pass through a Parcel. The Parcel constructor must
 * read fields in exactly the order writeToParcel writes them, so any field change must update both
 * sides together.
 */
package ru.talsalor.data.model.domain

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass
import ru.talsalor.data.model.db.FileDbModel

@JsonClass(generateAdapter = true)
data class ContentModel(
    val id: Int = 0,
    val itemId: Int = 0,
    val moduleId: Int = 0,
    val sort: Int = 0,
    val title: String = "",
    val duration: Float = 0f,
    val file: FileDbModel? = null
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readFloat(),
        // A leading 0 marks a missing file
        if (parcel.readInt() == 0) null else FileDbModel.CREATOR.createFromParcel(parcel)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeInt(itemId)
        parcel.writeInt(moduleId)
        parcel.writeInt(sort)
        parcel.writeString(title)
        parcel.writeFloat(duration)
        // A 0/1 flag goes before the nested file so the reading constructor knows whether
        // FileDbModel data follows.
        if (file == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            file.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ContentModel> {
        override fun createFromParcel(parcel: Parcel): ContentModel {
            return ContentModel(parcel)
        }

        override fun newArray(size: Int): Array<ContentModel?> {
            return arrayOfNulls(size)
        }
    }
}
