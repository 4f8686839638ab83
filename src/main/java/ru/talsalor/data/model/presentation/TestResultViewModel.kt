/*
 * Holds a test outcome (score against maxScore, titles, advice, images and items), and Moshi's
 * generated adapter maps it to and from JSON.
 */
package ru.talsalor.data.model.presentation

import com.squareup.moshi.JsonClass
import ru.talsalor.data.model.domain.ImageModel

@JsonClass(generateAdapter = true)
data class TestResultViewModel(
        val score: Int = 0,
        val maxScore: Int = 0,
        val scoreTitle: String = "",
        val advice: String = "",
        val description: String = "",
        val images: List<ImageModel> = listOf(),
        var items: List<ItemViewModel> = listOf()
)
