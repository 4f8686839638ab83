/*
 * Network model for a badge; every field has a default, so partial JSON still deserializes.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class BadgeDataResponse(
    val id: Int = 0,
    val name: String = "",
    val images: List<ImageDataResponse> = listOf()
) : Serializable
