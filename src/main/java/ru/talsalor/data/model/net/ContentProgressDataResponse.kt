/*
 * Carries one content item's progress parsed from JSON; missing fields fall back to -1, 0.0 and 0.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class ContentProgressDataResponse(
    val content_id: Int = -1,
    val percent: Double = 0.0,
    val updated_at: Long = 0,
): Serializable {
}
