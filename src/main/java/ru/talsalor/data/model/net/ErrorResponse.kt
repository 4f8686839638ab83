/*
 * Wraps the list of error entries, which is empty by default and may also be null.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class ErrorResponse(
    val errors: List<ErrorDataResponse>? = emptyList()
) : Serializable {
}
