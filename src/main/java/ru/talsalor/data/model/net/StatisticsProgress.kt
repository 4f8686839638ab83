/*
 * Progress with nullable item_percent and contents defaulting to empty.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StatisticsProgress(
    val item_percent: Double?,
    val contents: List<StatisticsContent> = listOf(),
)
