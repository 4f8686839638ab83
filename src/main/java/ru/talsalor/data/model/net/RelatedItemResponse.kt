/*
 * A serializable related-item record whose defaults cover fields missing from the JSON.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class RelatedItemResponse(

    val id: Int = 0,
    val type: String = "",
    val is_summary: Boolean = false,
) : Serializable
