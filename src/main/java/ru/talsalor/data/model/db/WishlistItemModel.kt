/*
 * Room entity for the wishlist table. Because item_id is the primary key, each item appears at
 * most once.
 */
package ru.talsalor.data.model.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "wishlist")
data class WishlistItemModel(
    @PrimaryKey @ColumnInfo(name = "item_id") val itemId: Int,
    @ColumnInfo(name = "google_id") val googleId: String,
    val status: Boolean,
    val type: String,
    val synced: Boolean
)
