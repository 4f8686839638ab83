package ru.talsalor.data.model.db

/**
 * The defaults give a zero-progress record when only the ids are known.
 */
data class ContentProgressDbModel(
    val contentId: Int,
    val itemId: Int,
    val percent: Double = 0.0,
    val updatedAt: Long = 0
)
