/*
 * Holds the metadata of one media stream read from a network response, with audio and video fields
 * in a single flat class; every property has a default, so a missing key becomes 0, an empty
 * string or null.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonClass
import java.io.Serializable

/**
 * Moshi's generated adapter uses the property names exactly as JSON keys, so renaming a snake_case
 * field breaks parsing.
 */
@JsonClass(generateAdapter = true)
data class ContentMetadataDataResponse(
    val index: Int = 0,
    val codec_name: String = "",
    val codec_long_name: String = "",
    val codec_type: String = "",
    val codec_time_base: String = "",
    val codec_tag_string: String = "",
    val codec_tag: String = "",
    val width: Int = 0,
    val height: Int = 0,
    val has_b_frames: Int = 0,
    val pix_fmt: String = "",
    val level: Int = 0,
    val r_frame_rate: String = "",
    val avg_frame_rate: String = "",
    val time_base: String = "",
    val start_time: String = "",
    val duration: String = "",
    val nb_frames: String = "",
    val tags: TagResponse? = null,
    val channels: Int = 0,
    val sample_rate: String = "",
    val bits_per_sample: Int = 0,
    val sample_aspect_ratio: String = "",
    val display_aspect_ratio: String = ""
) : Serializable
