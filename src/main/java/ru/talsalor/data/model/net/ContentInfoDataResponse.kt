/*
 * Holds an item's id, sort order, title, description, width, height and duration; only title and
 * description accept null.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class ContentInfoDataResponse(
    val id: Int = 0,
    val sort: Int = 0,
    val title: String? = "",
    val description: String? = "",
    val width: Int = 0,
    val height: Int = 0,
    val duration: Float = 0f
) : Serializable
