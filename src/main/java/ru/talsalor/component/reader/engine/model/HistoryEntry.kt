/*
 * Holds a reading position: the chapter, the percent within that chapter, and the overall
 * progress. It can be sent through an Android Parcel, with writeToParcel and the CREATOR companion
 * mirroring each other field by field.
 */
package ru.talsalor.component.reader.engine.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Элемент истории чтения.
 *
 * @param chapterIndex     номер главы
 * @param percentInChapter процент чтения в главе
 * @param progress         прогресс чтения
 */
data class HistoryEntry(
    var chapterIndex: Int = -1,
    var percentInChapter: Float = -1f,
    var progress: Int = 0
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.apply {
            // Writes an int, a float, then an int. createFromParcel reads them back in this same
            // order, so changing the order on only one side would restore the wrong fields.
            writeInt(chapterIndex)
            writeFloat(percentInChapter)
            writeInt(progress)
        }
    }

    /**
     * The Parcelable framework looks up a static member named CREATOR, which this named companion
     * provides.
     */
    companion object CREATOR : Parcelable.Creator<HistoryEntry> {
        override fun createFromParcel(parcel: Parcel): HistoryEntry {
            return HistoryEntry(
                parcel.readInt(), parcel.readFloat(),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<HistoryEntry?> {
            return arrayOfNulls(size)
        }
    }
}
