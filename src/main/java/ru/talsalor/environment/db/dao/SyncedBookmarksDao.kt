/*
 * Stores the link between local bookmarks and their server ids, plus is_actual and will_be_deleted
 * flags. upsert writes each row with insert-or-update in one transaction. The lookups go from
 * local id to server id or back, or by is_actual state.
 */
package ru.talsalor.environment.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import io.reactivex.rxjava3.core.Single
import ru.talsalor.data.model.db.SyncedBookmarkModel

@Dao
interface SyncedBookmarksDao {

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(syncedAnchorModel: SyncedBookmarkModel): Long

    @Update
    fun update(syncedAnchorModel: SyncedBookmarkModel): Int

    /**
     * -1 from insert means the bookmark row exists and is updated by primary key. A failure on one
     * row rolls back the whole list.
     */
    @Transaction
    fun upsert(syncedBookmarks: List<SyncedBookmarkModel>) {
        syncedBookmarks.forEach {
            val insertId = insert(it)
            if (insertId == -1L) {
                update(it)
            }
        }
    }

    /**
     * Returns at most one row; the list is empty when the local bookmark has no sync entry.
     */
    @Query("SELECT * FROM synced_bookmarks WHERE local_id = :localBookmarkId LIMIT 1")
    fun getSyncedBookmarkModelByLocalId(localBookmarkId: Int): Single<List<SyncedBookmarkModel>>

    @Query("SELECT * FROM synced_bookmarks WHERE server_id = :serverId LIMIT 1")
    fun getSyncedBookmarkModelByServerId(serverId: Int): Single<List<SyncedBookmarkModel>>

    /**
     * The list is empty when the local id has no entry, so callers can tell an unsynced bookmark
     * apart.
     */
    @Query("SELECT server_id FROM synced_bookmarks WHERE local_id = :localId LIMIT 1")
    fun getServerIdByLocalId(localId: Int): Single<List<Int>>

    /**
     * Returns the rows with is_actual = 0, whatever their will_be_deleted flag is.
     */
    @Query("SELECT * FROM synced_bookmarks WHERE is_actual = 0")
    fun getUnactualBookmarks(): Single<List<SyncedBookmarkModel>>

    @Query("SELECT * FROM synced_bookmarks WHERE is_actual = 1")
    fun getActualBookmarks(): Single<List<SyncedBookmarkModel>>

    @Query("SELECT * FROM synced_bookmarks WHERE is_actual = 1 AND item_id = :itemId")
    fun getActualBookmarksForItem(itemId: Int): Single<List<SyncedBookmarkModel>>

    /**
     * Blocks the calling thread and returns the list directly. Room refuses to run it on the main
     * thread unless the database allows main-thread queries.
     */
    @Query("SELECT * FROM synced_bookmarks")
    fun getSyncedBookmarks(): List<SyncedBookmarkModel>

    /**
     * Sets both flags in one statement for every row with this local id. A local id with no row
     * changes nothing.
     */
    @Query("UPDATE synced_bookmarks SET is_actual = :isActual, will_be_deleted = :willBeDeleted WHERE local_id = :localBookmarkId")
    fun changeBookmarkStatus(localBookmarkId: Int, isActual: Boolean, willBeDeleted: Boolean)

    /**
     * Deletes every row carrying this server id.
     */
    @Query("DELETE FROM synced_bookmarks WHERE server_id = :serverId")
    fun removeBookmarkByServerId(serverId: Int)

    @Query("DELETE FROM synced_bookmarks WHERE local_id = :localId")
    fun removeBookmarkByLocalId(localId: Int)
}
