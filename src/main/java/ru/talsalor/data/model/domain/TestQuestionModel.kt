/*
 * Holds one test question with its id, sort position, images, text and answer options. A generated
 * Moshi adapter decodes it from JSON, and it travels as a Parcelable that nests the ImageModel and
 * TestAnswerModel parcel formats.
 */
package ru.talsalor.data.model.domain

import android.os.Parcel
import android.os.Parcelable

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TestQuestionModel(
    val id: Int = 0,
    val sort: Int = 0,
    val images: List<ImageModel> = emptyList(),
    val text: String = "",
    val answers: List<TestAnswerModel> = emptyList()
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeInt(sort)
        // Each list is written as its size followed by its elements, so the reader knows how many
        // elements to read before the next field.
        val arraySize = images.size
        parcel.writeInt(arraySize)
        repeat(arraySize) {
            images[it].writeToParcel(parcel, flags)
        }
        parcel.writeString(text)
        parcel.writeInt(answers.size)
        answers.forEach { it.writeToParcel(parcel, flags) }
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<TestQuestionModel> {
            override fun createFromParcel(parcel: Parcel): TestQuestionModel {
                // Kotlin evaluates these arguments left to right, which keeps the reads in the
                // same order as writeToParcel: id, sort, images, text, answers.
                return TestQuestionModel(
                    parcel.readInt(),
                    parcel.readInt(),
                    mutableListOf<ImageModel>().apply {
                        val arraySize = parcel.readInt()
                        repeat(arraySize) {
                            add(ImageModel.CREATOR.createFromParcel(parcel))
                        }
                    },
                    parcel.readString()!!,
                    mutableListOf<TestAnswerModel>().apply {
                        val arraySize = parcel.readInt()
                        repeat(arraySize) {
                            add(TestAnswerModel.CREATOR.createFromParcel(parcel))
                        }
                    }
                )
            }

            override fun newArray(size: Int): Array<TestQuestionModel?> {
                return arrayOfNulls(size)
            }
        }
    }
}
