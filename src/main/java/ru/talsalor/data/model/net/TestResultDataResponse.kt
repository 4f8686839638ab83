/*
 * Holds a scored test result with optional title, advice, description, images and items, each
 * defaulting when its JSON key is absent.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TestResultDataResponse(
    val score: Int = 0,
    val max_score: Int? = 0,
    val score_title: String? = "",
    val advice: String? = "",
    val description: String? = "",
    val images: List<ImageDataResponse>? = emptyList(),
    val items: List<JointItemResponse>? = emptyList()
)
