/*
 * Test question model whose defaults fill any property missing from JSON input.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TestQuestionDataResponse(
    val id: Int = 0,
    val sort: Int = 0,
    val images: List<ImageDataResponse>? = listOf(),
    val text: String? = "",
    val answers: List<TestAnswerData> = listOf()
)
