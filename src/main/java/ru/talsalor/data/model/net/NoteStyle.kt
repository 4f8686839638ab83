/*
 * Holds a note style's hex colour string, empty by default.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class NoteStyle(

    val hex_color: String = "",
)
