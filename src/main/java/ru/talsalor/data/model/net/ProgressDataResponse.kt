/*
 * Nullable progress fields with defaults: a JSON null replaces a default, while an absent key
 * keeps it.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class ProgressDataResponse(
    val item_id: Int? = -1,
    val item_type: String? = "",
    val position: PositionResponse? = null
) : Serializable
