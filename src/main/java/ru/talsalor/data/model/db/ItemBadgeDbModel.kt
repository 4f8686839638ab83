/*
 * Stores one item-to-badge link in item_badge. Deleting or renumbering the item cascades to its
 * links, while badgeId has an index but no foreign key.
 */
package ru.talsalor.data.model.db

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import java.util.UUID

/**
 * id генерируется локально из itemId и badgeId
 */
@Entity(
    tableName = "item_badge",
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
        Index("itemId", name = "ItemBadge_i_idx"),
        Index("badgeId", name = "ItemBadge_b_idx")
    ]
)
data class ItemBadgeDbModel(
    val id: Long,
    val itemId: Long, // Item.id
    val badgeId: Long, // Badge.id
) {
    /**
     * Takes the high 64 bits of an MD5 name-based UUID of the text "itemId.badgeId". For example,
     * item 5 with badge 7 always hashes "5.7" to the same id.
     */
    constructor(itemId: Long, badgeId: Long) : this(
        UUID.nameUUIDFromBytes("$itemId.$badgeId".toByteArray()).mostSignificantBits,
        itemId,
        badgeId
    )
}
