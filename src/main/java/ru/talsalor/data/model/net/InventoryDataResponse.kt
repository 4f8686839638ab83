/*
 * Holds an inventory entry's numeric id and type string, both defaulted when absent.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class InventoryDataResponse (
    val id: Int = 0,
    val type: String = "",
)
