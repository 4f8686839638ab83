/*
 * Serializes a list of StatisticsDataRequest under the JSON key events.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StatisticEvent(
        val events: List<StatisticsDataRequest>
)
