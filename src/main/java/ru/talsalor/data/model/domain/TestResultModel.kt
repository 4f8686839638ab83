/*
 * Holds one scored test result with advice, images and items; every field has a default, so any
 * may be absent from JSON.
 */
package ru.talsalor.data.model.domain

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TestResultModel(
    val score: Int = 0,
    val maxScore: Int = 0,
    val scoreTitle: String = "",
    val advice: String = "",
    val description: String = "",
    val images: List<ImageModel> = emptyList(),
    var items: List<ItemModel> = emptyList()
)
