/*
 * Network category model with nested children and images; every property has a default, so keys
 * absent from the JSON fall back to it.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class CategoryDataResponse(
    val id: Int = 0,
    val name: String = "",
    val color: String = "",
    val weight: Int = 0,
    val children: List<CategoryDataResponse> = emptyList(),
    val images: List<ImageDataResponse> = emptyList(),
    val is_compilation: Boolean? = null,
    val count: Int = 0
):Serializable
