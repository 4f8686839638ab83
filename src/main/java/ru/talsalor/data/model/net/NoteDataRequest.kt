/*
 * Carries a note's content, position and style as strings, each defaulting to empty.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class NoteDataRequest(
    val content: String = "",
    val position : String = "",
    val style : String = "",

) : Serializable
