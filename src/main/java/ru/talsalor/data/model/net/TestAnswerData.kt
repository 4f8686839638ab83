/*
 * One answer entry, with defaults for keys absent from JSON.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TestAnswerData(
    val id: Int = 0,
    val sort: Int = 0,
    val text: String? = "",
)
