package ru.talsalor.data.model.net

import com.squareup.moshi.JsonClass
import java.io.Serializable

/**
 * Serializable position of an element in a book: chapter, progress percentages and
 * start/end XPath offsets.
 */
@JsonClass(generateAdapter = true)
data class BookElementPositionDataResponse(
    val chapterIndex: Int = 0,
    val chapterName: String = "",
    val chapterPercent: Double = 0.0,
    val totalPercent: Double = 0.0,
    val startXPath: String = "",
    val cfi: String = "",
    val startOffset: Int = 0,
    val endXPath: String = "",
    val endOffset: Int = 0
) : Serializable
