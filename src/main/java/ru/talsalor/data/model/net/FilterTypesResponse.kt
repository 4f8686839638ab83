/*
 * Holds one filter type entry, with defaults, for a generated Moshi adapter.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FilterTypesResponse(
    val is_active: Boolean = false,
    val type: String = "",
    val count: Int? = -1
)
