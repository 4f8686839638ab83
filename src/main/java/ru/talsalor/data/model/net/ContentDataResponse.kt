/*
 * A tree node holding optional info and file plus nested child ContentDataResponse entries, read
 * from JSON by Moshi.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class ContentDataResponse(
    val info: ContentInfoDataResponse? = null,
    val file: ContentFileDataResponse? = null,
    val content: List<ContentDataResponse>? = emptyList()
) : Serializable
