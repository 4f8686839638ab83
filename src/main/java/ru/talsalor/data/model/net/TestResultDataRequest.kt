/*
 * Request body pairing an id with a list of AnswerData, both defaulted.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TestResultDataRequest(
    val id:Int = 0,
    val questions: List<AnswerData> = listOf()
)
