/*
 * Network bookmark record. Missing JSON keys fall back to zero, an empty string or a null
 * position.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class BookmarkDataResponse(
    val id: Int = 0,
    val item_id: String = "",
    val position: BookElementPositionDataResponse? = null,
    val created_at: String = "",
) : Serializable
