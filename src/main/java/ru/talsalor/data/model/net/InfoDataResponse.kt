/*
 * Holds an item's title, ISBN, duration, page count and sub-type; each is nullable and has a
 * default value.
 */
package ru.talsalor.data.model.net

import java.io.Serializable

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class InfoDataResponse(
    val title: String? = "",
    val isbn: String? = "",
    val duration: Float? = 0F,
    val paper_pages: Int? = 0,
    val sub_type: String? = "full"
) : Serializable
