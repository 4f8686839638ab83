/*
 * Room entity for the synced_notes table, keyed by the inherited local_id column. Its equality and
 * hashing mirror the bookmark entity but stay class-specific.
 */
package ru.talsalor.data.model.db

import androidx.room.Entity

@Entity(tableName = "synced_notes", primaryKeys = ["local_id"])
class SyncedNoteModel(
    localId: Int,
    serverId: Int,
    itemId: Int,
    isActual: Boolean,
    willBeDeleted: Boolean
) : SyncedAnchorModel(
    localId,
    serverId,
    itemId,
    isActual,
    willBeDeleted
) {

    /**
     * The javaClass check keeps a bookmark with the same values from counting as equal. Every
     * field, willBeDeleted included, must match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as SyncedNoteModel
        if (serverId != other.serverId) return false
        if (localId != other.localId) return false
        if (itemId != other.itemId) return false
        if (isActual != other.isActual) return false
        if (willBeDeleted != other.willBeDeleted) return false
        return true
    }

    /**
     * Uses the field order and multiplier of 31 that equals relies on, keeping hash and equality
     * consistent.
     */
    override fun hashCode(): Int {
        var result = serverId
        result = 31 * result + localId
        result = 31 * result + itemId
        result = 31 * result + isActual.hashCode()
        result = 31 * result + willBeDeleted.hashCode()
        return result
    }
}
