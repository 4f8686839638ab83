/*
 * A serializable data holder in which every property has a default, so absent JSON keys fall back
 * to those defaults.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class ProgressOldDataResponse(
    val progress: Double = 0.0,
    val chapter: Int = 0,
    val cfi: String = "",
    val content_progress: List<ContentProgressDataResponse> = emptyList(),
    val updated_at: Long? = 0
) : Serializable
