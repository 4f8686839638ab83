package ru.talsalor.data.model.db

/**
 * As a data class, equality covers all five fields, including synced.
 */
data class WishlistItemModel(
    val itemId: Int,
    val googleId: String,
    val status: Boolean,
    val type: String,
    val synced: Boolean
)
