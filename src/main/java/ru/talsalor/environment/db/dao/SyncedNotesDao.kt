/*
 * Keeps track of which local notes are synced with a server id, using Room over the synced_notes
 * table. Rows carry local_id, server_id and item_id, plus two flags. The display reads return rows
 * that are actual and not marked for deletion, while getUnactualNotes returns every row with
 * is_actual 0. upsert runs a whole list in one transaction, adding new rows and refreshing
 * existing ones.
 */
package ru.talsalor.environment.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update

import io.reactivex.rxjava3.core.Single

import ru.talsalor.data.model.db.SyncedNoteModel

@Dao
interface SyncedNotesDao {

    @Query("delete from synced_notes where server_id = :serverId")
    fun removeNoteByServerId(serverId: Int)

    @Query("delete from synced_notes where local_id = :localId")
    fun removeNoteByLocalId(localId: Int)

    /**
     * Both flags are set together. For example, isActual false with willBeDeleted true hides the
     * note from both actual-note queries, yet getUnactualNotes still returns it.
     */
    @Query("update synced_notes set is_actual = :isActual, will_be_deleted = :willBeDeleted where local_id = :localNoteId")
    fun changeNoteStatus(localNoteId: Int, isActual: Boolean, willBeDeleted: Boolean)

    @Query("select * from synced_notes where is_actual = 1 and will_be_deleted = 0")
    fun getActualNotes(): Single<List<SyncedNoteModel>>

    @Query("select * from synced_notes where item_id = :itemId and is_actual = 1 and will_be_deleted = 0")
    fun getActualNotesForItem(itemId: Int): Single<List<SyncedNoteModel>>

    @Query("select * from synced_notes where is_actual = 0")
    fun getUnactualNotes(): Single<List<SyncedNoteModel>>

    /**
     * An empty list means no row has that local id.
     */
    @Query("select server_id from synced_notes where local_id = :localId")
    fun getServerIdByLocalId(localId: Int): Single<List<Int>>

    @Query("select * from synced_notes")
    fun getSyncedNotes(): List<SyncedNoteModel>

    @Query("select * from synced_notes where server_id = :serverId")
    fun getSyncedNoteModelsByServerId(serverId: Int): Single<List<SyncedNoteModel>>

    @Query("select * from synced_notes where local_id = :localNoteId")
    fun getSyncedNoteModelsByLocalId(localNoteId: Int): Single<List<SyncedNoteModel>>

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(syncedNote: SyncedNoteModel): Long

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(syncedNote: SyncedNoteModel): Int

    @Transaction
    fun upsert(syncedNotes: List<SyncedNoteModel>) {
        for (syncedNote in syncedNotes) {
            // With IGNORE, insert returns -1 on a conflicting row, and only then is update called.
            // For three models where one already exists, the loop runs three inserts and one
            // update.
            val id: Long = insert(syncedNote)
            if (id == -1L) {
                update(syncedNote)
            }
        }
    }
}
