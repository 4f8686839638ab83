/*
 * Content entry where contents_id and contents_index default to 0 and contents_percent is
 * required.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StatisticsContent(
    val contents_id: Int = 0,
    val contents_index: Int = 0,
    val contents_percent: Double,
)
