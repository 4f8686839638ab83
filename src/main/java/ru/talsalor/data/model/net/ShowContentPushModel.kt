/*
 * Maps a JSON object with snake_case keys onto seven fields; each has a default, so absent keys
 * give empty strings or a contentId of -1.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ShowContentPushModel(
    @Json(name = "push_type") override val pushType: String = "",
    @Json(name = "content_type") val contentType: String = "",
    @Json(name = "content_id") val contentId: Int = -1,
    @Json(name = "content_url") val contentUrl: String = "",
    val title: String = "",
    val message: String = "",
    @Json(name = "image_url") val imageUrl: String = ""
) : AbstractPushModel()
