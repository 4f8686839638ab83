/*
 * Holds id, name, nullable alias and a nullable is_multiple flag, read from JSON by Moshi.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class ChildDataResponse(
    val id: Int = 0,
    val name: String = "",
    val alias: String? = "",
    val is_multiple: Boolean? = null
) : Serializable
