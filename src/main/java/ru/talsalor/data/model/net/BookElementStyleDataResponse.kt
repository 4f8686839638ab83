/*
 * Optional hex colour for a book element, defaulting to "#000000".
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class BookElementStyleDataResponse(
    val hex_color: String? = "#000000",
) : Serializable
