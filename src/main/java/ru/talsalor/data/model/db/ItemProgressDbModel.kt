/*
 * Room entity for the progress table: one progress row per item, keyed by item_id, with percent,
 * location, chapter, CFI and update time.
 */
package ru.talsalor.data.model.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "progress")
data class ItemProgressDbModel(
    @PrimaryKey @ColumnInfo(name = "item_id") val itemId: Int,
    @ColumnInfo(name = "item_type") val itemType: String,
    val percent: Double,
    val location: Double,
    val chapter: Int,
    val cfi: String,
    @ColumnInfo(name = "updated_at") val updatedAt: Long
)
