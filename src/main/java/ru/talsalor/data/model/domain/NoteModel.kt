/*
 * Holds one note and can be carried two ways: as JSON through a Moshi-generated adapter, and
 * across an Android Parcel. writeToParcel and CREATOR.createFromParcel must handle the same 19
 * values in the same order and with the same types, because a Parcel is read back by position
 * only. A field added to the constructor must be written and read at matching positions in both
 * places.
 */
package ru.talsalor.data.model.domain

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class NoteModel(
    var itemId: Int = 0,
    val chapterName: String = "",
    var id: Int = 0,
    val location: Double = 0.0,
    var createdTime: Long = 0L,
    var date: String = "",
    val chapterNumber: Int = 0,
    val chapterPercent: Double = 0.0,
    val topElementXPath: String = "",
    val cfi: String = "",
    var serverId: Int = 0,
    val text: String = "",
    var name: String = "",
    val startContainerXPath: String = "",
    val endContainerXPath: String = "",
    val startOffset: Int = 0,
    val endOffset: Int = 0,
    val highlightColor: Int = 0,
    val isDelayedForEvernote: Boolean = false
) : Parcelable {
    override fun describeContents() = 0

    /**
     * The order of these writes is the format that createFromParcel reads back, so any reordering
     * here has to be matched there.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(itemId)
        parcel.writeString(chapterName)
        parcel.writeInt(id)
        parcel.writeDouble(location)
        parcel.writeLong(createdTime)
        parcel.writeString(date)
        parcel.writeInt(chapterNumber)
        parcel.writeDouble(chapterPercent)
        parcel.writeString(topElementXPath)
        parcel.writeString(cfi)
        parcel.writeInt(serverId)
        parcel.writeString(text)
        parcel.writeString(name)
        parcel.writeString(startContainerXPath)
        parcel.writeString(endContainerXPath)
        parcel.writeInt(startOffset)
        parcel.writeInt(endOffset)
        parcel.writeInt(highlightColor)
        // The boolean is encoded as an int, 1 or 0, and decoded as nonzero means true.
        parcel.writeInt(if (isDelayedForEvernote) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<NoteModel> {
        /**
         * The arguments are positional and follow the constructor order; each readString()!!
         * relies on writeToParcel having written a non-null String at that position.
         */
        override fun createFromParcel(parcel: Parcel) = NoteModel(
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readDouble(),
            parcel.readLong(),
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readDouble(),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt() != 0
        )

        /**
         * The array can hold nulls, as Parcelable.Creator.newArray requires.
         */
        override fun newArray(size: Int) = arrayOfNulls<NoteModel?>(size)
    }
}
