/*
 * Stores one item-to-category link in item_category. Links follow their item on delete or id
 * change, while categoryId is only indexed and has no foreign key.
 */
package ru.talsalor.data.model.db

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import java.util.UUID

/**
 * id генерируется локально из itemId и categoryId
 */
@Entity(
    tableName = "item_category",
    primaryKeys = ["id"],
    foreignKeys = [
        ForeignKey(
            entity = ItemDbModel::class,
            parentColumns = ["id"],
            childColumns = ["itemId"],
            onDelete = ForeignKey.CASCADE,
            onUpdate = ForeignKey.CASCADE
        )
    ],
    indices = [
        Index("itemId", name = "ItemCategory_i_idx"),
        Index("categoryId", name = "ItemCategory_c_idx")
    ]
)
data class ItemCategoryDbModel(
    val id: Long,
    val itemId: Long,
    val categoryId: Long
) {
    /**
     * The id is the high 64 bits of an MD5 name-based UUID of "itemId.categoryId". So item 3 with
     * category 9 always yields the id of "3.9", and re-inserting that pair hits the same key.
     */
    constructor(itemId: Long, categoryId: Long) : this(
        UUID.nameUUIDFromBytes("$itemId.$categoryId".toByteArray()).mostSignificantBits,
        itemId,
        categoryId
    )
}
