/*
 * Holds four nullable numeric fields defaulting to zero, serialised through a Moshi-generated
 * adapter.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PositionAudio(
    val percent: Double? = 0.0,
    val index: Int? = 0,
    val location: Double? = 0.0,
    val updated_at: Long? = 0,
)
