package ru.talsalor.data.model.net

import com.squareup.moshi.JsonClass

/**
 * Defaults apply only to absent keys. An explicit null for contents is rejected by the adapter.
 */
@JsonClass(generateAdapter = true)
data class PositionResponse(
    val cfi: String? = "",
    val index: Int? = 0,
    val percent: Double? = null,
    val location: Double? = null,
    val contents: List<ContentProgressDataResponse> = emptyList(),
    val updated_at: Long? = 0
)
