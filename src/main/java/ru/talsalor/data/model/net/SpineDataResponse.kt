/*
 * Holds a path, name and level read from JSON, defaulting to empty strings and 0.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class SpineDataResponse(
    val path: String = "",
    val name: String = "",
    val level: Int = 0
) : Serializable
