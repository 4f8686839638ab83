package ru.talsalor.data.model.net

import com.squareup.moshi.JsonClass
import java.io.Serializable

/**
 * Info about a note in a book
 */
@JsonClass(generateAdapter = true)
data class NoteDataResponse(
    val id: Int = 0,
    val item_id: String = "",
    val name: String? = "",
    val content: String = "",
    val position: BookElementPositionDataResponse? = null,
    val style: String? = null,
    val created_at: String = ""
) : Serializable
