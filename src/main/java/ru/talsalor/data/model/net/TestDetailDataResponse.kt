/*
 * Test details with info texts and questions, all nullable, with non-null defaults.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TestDetailDataResponse(
    val id: Int? = 0,
    val top_info: String? = "",
    val bottom_info: String? = "",
    val questions: List<TestQuestionDataResponse>? = listOf()
)
