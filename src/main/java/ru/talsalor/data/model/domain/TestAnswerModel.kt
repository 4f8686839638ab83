/*
 * Holds one answer option of a test as an id, sort position and text; a generated Moshi adapter
 * fills it from JSON, and it travels between Android components as a Parcelable whose write and
 * read orders must match.
 */
package ru.talsalor.data.model.domain

import android.os.Parcel
import android.os.Parcelable

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TestAnswerModel(
        val id: Int = 0,
        val sort: Int = 0,
        val text: String = ""
) : Parcelable {

    /**
     * Writes the fields as id, sort, text; createFromParcel reads them back by position, so
     * changing the order on one side only corrupts the result.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeInt(sort)
        parcel.writeString(text)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<TestAnswerModel> {
            override fun createFromParcel(parcel: Parcel): TestAnswerModel {
                return TestAnswerModel(
                        parcel.readInt(),
                        parcel.readInt(),
                        parcel.readString()!!
                )
            }

            override fun newArray(size: Int): Array<TestAnswerModel?> {
                return arrayOfNulls(size)
            }
        }
    }
}
