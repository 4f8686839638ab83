/*
 * Stores one item-to-creator link in item_creator. Removing or renumbering the item cascades to
 * these rows, while creatorId carries only an index, with no foreign key.
 */
package ru.talsalor.data.model.db

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import java.util.UUID

/**
 * id генерируется локально из itemId и creatorId
 */
@Entity(
    tableName = "item_creator",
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
        Index("itemId", name = "ItemCreator_i_idx"),
        Index("creatorId", name = "ItemCreator_c_idx")
    ]
)
data class ItemCreatorDbModel(
    val id: Long,
    val itemId: Long, // Item.id
    val creatorId: Long // Creator.id
) {
    /**
     * Derives the id from the high 64 bits of an MD5 name-based UUID of "itemId.creatorId". For
     * example, item 2 with creator 4 hashes "2.4", so the same pair always maps to one key.
     */
    constructor(itemId: Long, creatorId: Long) : this(
        UUID.nameUUIDFromBytes("$itemId.$creatorId".toByteArray()).mostSignificantBits,
        itemId,
        creatorId
    )
}
