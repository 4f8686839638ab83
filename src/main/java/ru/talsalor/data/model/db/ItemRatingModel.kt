/*
 * Room entity for the item_popular table, giving each item id one order value.
 */
package ru.talsalor.data.model.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "item_popular")
data class ItemRatingModel(
    @PrimaryKey @ColumnInfo(name = "item_id") val bookId: Long,
    val order: Int
) {
    companion object {
        /**
         * Type id 2; the recommendation entity uses 3.
         */
        const val TYPE_ID = 2
    }
}
