/*
 * Room entity for the item_latest table, with one row per item keyed by item_id and an Int order
 * value.
 */
package ru.talsalor.data.model.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "item_latest")
data class ItemLatestModel(
    @PrimaryKey @ColumnInfo(name = "item_id") val itemId: Long,

    val order: Int
) {

    companion object {
        const val TYPE_ID = 1
    }
}
