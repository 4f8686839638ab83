/*
 * Wraps a PositionVideo as the only property of a JSON body.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GeneralVideoPosition(val position : PositionVideo)
