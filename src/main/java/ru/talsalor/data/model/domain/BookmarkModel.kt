/*
 * Describes a reading position saved as a bookmark: the chapter index and name, progress
 * percentages, a page locator for text books (startXPath) or EPUB books (cfi), and server and time
 * data. It is passed between Android components as a Parcelable, with writeToParcel and CREATOR
 * handling the twelve fields in one fixed order.
 */
package ru.talsalor.data.model.domain

import android.os.Parcel
import android.os.Parcelable

data class BookmarkModel(
    var id: Int = 0,
    var itemId: Int = 0,
    val chapterIndex: Int = 0, //номер главы, если у файла есть главы
    var chapterName: String = "", //название главы, если у файла есть главы
    val chapterPercent: Double = 0.0, //кол-во процетов прошедшей главы от общего кол-ва страниц в главе
    var totalPercent: Double = 0.0, //процент всей книги
    val startXPath: String = "", //уникальный обозначение страницы для текстовой книги
    val cfi: String = "", //уникальный обозначение страницы для эпаба книги
    var serverId: Int = 0,
    var createdTime: Long = 0,
    var date: String = "",
    val location: Double = 0.0
) : Parcelable {
    /**
     * A null startXPath never matches; otherwise both chapterIndex and startXPath must be equal,
     * and cfi is not compared.
     */
    fun isTheSamePosition(chapterIndex: Int, startXPath: String?): Boolean {
        return if (startXPath != null) {
            chapterIndex == this.chapterIndex && this.startXPath == startXPath
        } else {
            false
        }
    }

    companion object CREATOR : Parcelable.Creator<BookmarkModel> {
        /**
         * Reads must follow the exact order and types used in writeToParcel; the !! calls throw if
         * a string was written as null.
         */
        override fun createFromParcel(parcel: Parcel): BookmarkModel {
            return BookmarkModel(
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readDouble(),
                parcel.readDouble(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readDouble()
            )
        }

        override fun newArray(size: Int): Array<BookmarkModel?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Any field added here needs a read at the same position in createFromParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeInt(id)
        writeInt(itemId)
        writeInt(chapterIndex)
        writeString(chapterName)
        writeDouble(chapterPercent)
        writeDouble(totalPercent)
        writeString(startXPath)
        writeString(cfi)
        writeInt(serverId)
        writeLong(createdTime)
        writeString(date)
        writeDouble(location)
    }
}
