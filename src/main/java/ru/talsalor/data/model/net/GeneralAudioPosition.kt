/*
 * Wraps a single PositionAudio stored under the JSON key position.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GeneralAudioPosition (
    val position: PositionAudio
)
