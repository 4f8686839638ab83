/*
 * Holds image url, size and mime type; absent fields default to empty strings or zero.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class ImageDataResponse(
    val url: String = "",
    val width: Int = 0,
    val height: Int = 0,
    val mime: String = ""
) : Serializable
