/*
 * Carries a tag's creation_time and language, each defaulting to an empty string.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class TagResponse(
    val creation_time: String = "",
    val language: String = ""
) : Serializable
