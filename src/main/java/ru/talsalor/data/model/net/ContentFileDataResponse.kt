/*
 * Holds one file entry's id, type, name, size and download link; each field is nullable but has a
 * non-null default.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class ContentFileDataResponse(
    val id: Int? = 0,
    val type: String? = "",
    val name: String? = "",
    val size: Long? = 0,
    val download_link: String? = ""
) : Serializable
