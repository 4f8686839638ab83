/*
 * Room entity for purchased_items, keyed by the google_id column; willBeDeleted and pending are
 * mutable and start as false.
 */
package ru.talsalor.data.model.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "purchased_items")
data class PurchasedItemModel(
        @PrimaryKey @ColumnInfo(name = "google_id") val googleId: String,
        @ColumnInfo(name = "item_id") val itemId: Int,
        val verified: Boolean,
        val archived: Boolean,
        val type: String,
        var willBeDeleted: Boolean = false,
        var pending: Boolean = false
)
