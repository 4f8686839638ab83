/*
 * Request entry pairing a datetime string and duration with progress data.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StatisticsDataRequest(
    val datetime: String,
    val duration: Int,
    val progress: StatisticsProgress)
