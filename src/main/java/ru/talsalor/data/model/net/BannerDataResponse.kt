/*
 * Network model for a banner with display fields, url and target type/subtype strings; missing
 * JSON keys fall back to defaults.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class BannerDataResponse(
    val id: Int = 0,
    val name: String = "",
    val images: List<ImageDataResponse> = listOf(),
    val color: String = "",
    val weight: Int = 0,
    val url: String = "",
    val target_type: String = "",
    val target_subtype: String = ""
) : Serializable
