package ru.talsalor.data.model.net

import com.squareup.moshi.JsonClass
import java.io.Serializable

/**
 * The author of a comment. Absent keys read as null.
 */
@JsonClass(generateAdapter = true)
data class AuthorDataResponse(
    val email: String? = null,
    val name: String? = null
) : Serializable
