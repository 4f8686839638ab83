/*
 * Room entity for item_prices, one row per item and price tier because the composite key is
 * item_id plus priceTier; currency defaults to RUB.
 */
package ru.talsalor.data.model.db

import androidx.room.ColumnInfo
import androidx.room.Entity

@Entity(tableName = "item_prices", primaryKeys = ["item_id", "priceTier"])
data class PriceDbModel(
        @ColumnInfo(name = "google_id") val inAppId: String?,
        val priceTier: Int,
        val referencePrice: Double,
        @ColumnInfo(name = "item_id") val itemId: Int,
        var currency: String = CURRENCY_RUB,
        var id: Int = 0
) {

    companion object {
        const val CURRENCY_RUB = "RUB"
    }

}
