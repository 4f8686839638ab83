/*
 * Course progress entries; a missing contents key yields an empty list.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PositionCourse(
    val contents: List<ContentProgressDataResponse> = emptyList()
)
