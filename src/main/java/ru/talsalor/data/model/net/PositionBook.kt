/*
 * Nullable book position values whose defaults fill in keys missing from JSON.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PositionBook(
    val cfi: String? = "",
    val percent: Double? = 0.0,
    val updated_at: Long? = 0,
)
