package ru.talsalor.data.model.net

import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlinx.parcelize.Parcelize

/**
 * One answer of a test: the question and the answer the user chose. Moshi reads and writes it
 * through AnswerDataJsonAdapter.
 */
@JsonClass(generateAdapter = true)
@Parcelize
data class AnswerData(
    @Json(name = "question_id") val questionId: Int,
    @Json(name = "answer_id") val answerId: Int
) : Parcelable
