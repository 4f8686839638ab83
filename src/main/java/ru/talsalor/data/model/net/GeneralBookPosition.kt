/*
 * Wraps a single PositionBook stored under the JSON key position.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GeneralBookPosition (
    val position: PositionBook
)
