package ru.talsalor.data.model.db

/**
 * willBeDeleted and pending start false and, unlike the rest, stay mutable.
 */
data class PurchasedItemModel(
        val googleId: String,
        val itemId: Int,
        val verified: Boolean,
        val archived: Boolean,
        val type: String,
        var willBeDeleted: Boolean = false,
        var pending: Boolean = false
)
