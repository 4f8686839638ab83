/*
 * Nullable numeric position fields for a video, each defaulting to zero when JSON omits it.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PositionVideo(
    val percent: Double? = 0.0,
    val index: Int? = 0,
    val location: Double? = 0.0,
    val updated_at: Long? = 0
)
