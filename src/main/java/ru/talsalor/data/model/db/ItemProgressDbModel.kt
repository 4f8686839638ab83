package ru.talsalor.data.model.db

/**
 * Reading position of one item, kept both as numbers and as a cfi string.
 */
data class ItemProgressDbModel(
    val itemId: Int,
    val itemType: String,
    val percent: Double,
    val location: Double,
    val chapter: Int,
    val cfi: String,
    val updatedAt: Long
)
