/*
 * Room row holding the progress percent of one content entry, keyed by content_id and linked to a
 * parent item progress row through item_id.
 */
package ru.talsalor.data.model.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Deleting or changing a parent item_id deletes or updates these rows too, and the item_id index
 * supports those cascades.
 */
@Entity(
    tableName = "progress_content",
    foreignKeys = [ForeignKey(
        entity = ItemProgressDbModel::class,
        parentColumns = ["item_id"],
        childColumns = ["item_id"],
        onDelete = ForeignKey.CASCADE,
        onUpdate = ForeignKey.CASCADE
    )],
    indices = [Index("item_id")]
)
data class ContentProgressDbModel(
    @PrimaryKey @ColumnInfo(name = "content_id") val contentId: Int,
    @ColumnInfo(name = "item_id") val itemId: Int,
    val percent: Double = 0.0,
    @ColumnInfo(name = "updated_at") val updatedAt: Long = 0
)
