/*
 * Nullable document position values, defaulting to 0.0 and 0.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PositionDocument(
    val percent: Double? = 0.0,
    val updated_at: Long? = 0,
)
