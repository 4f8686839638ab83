/*
 * Room entity for the synced_bookmarks table, keyed by the inherited local_id column. It adds
 * value equality, which the abstract parent does not define.
 */
package ru.talsalor.data.model.db

import androidx.room.Entity

@Entity(tableName = "synced_bookmarks", primaryKeys = ["local_id"])
class SyncedBookmarkModel(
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
     * Equal only for the same runtime class with all five columns matching, so a SyncedNoteModel
     * holding identical values never equals a bookmark.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as SyncedBookmarkModel
        if (serverId != other.serverId) return false
        if (localId != other.localId) return false
        if (itemId != other.itemId) return false
        if (isActual != other.isActual) return false
        if (willBeDeleted != other.willBeDeleted) return false
        return true
    }

    /**
     * Hashes the same fields as equals, so equal bookmarks always share a hash.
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
