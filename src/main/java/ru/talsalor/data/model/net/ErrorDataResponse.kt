/*
 * Holds one error entry, a numeric code and a message, which default to 0 and an empty string when
 * absent.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class ErrorDataResponse(
    val code: Int = 0,
    val error: String = ""
) : Serializable {
}
