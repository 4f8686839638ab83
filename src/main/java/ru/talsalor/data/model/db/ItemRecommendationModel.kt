/*
 * Room entity for the item_recommendations table, pairing each item id with an order value.
 */
package ru.talsalor.data.model.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "item_recommendations")
data class ItemRecommendationModel(
    @PrimaryKey @ColumnInfo(name = "item_id") val itemId: Long,
    val order: Int
) {
    companion object {
        /**
         * Type id 3, distinct from the 2 in ItemRatingModel.
         */
        const val TYPE_ID = 3
    }
}
