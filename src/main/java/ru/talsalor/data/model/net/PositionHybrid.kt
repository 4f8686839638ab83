/*
 * Holds a nullable percent and updated_at, each defaulting to zero.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PositionHybrid(
    val percent: Double? = 0.0,
    val updated_at: Long? = 0
)
