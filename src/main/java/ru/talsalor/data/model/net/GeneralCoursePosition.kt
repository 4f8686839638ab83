/*
 * Wraps a single PositionCourse stored under the JSON key position.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GeneralCoursePosition (
    val position: PositionCourse
)
