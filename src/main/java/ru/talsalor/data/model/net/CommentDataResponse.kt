/*
 * Holds a comment's id, text and required nested author, read from JSON by Moshi.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class CommentDataResponse(
    val id: Int = 0,
    val author: AuthorDataResponse,
    val text: String = ""
) : Serializable
