package ru.talsalor.environment.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import ru.talsalor.data.model.db.NoteDbModel

@Dao
interface NoteDao {
    /**
     * With REPLACE, a conflicting note row is deleted and a new one inserted. The result is
     * therefore the new row id, not a -1 conflict marker as in the IGNORE inserts.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(noteModel: NoteDbModel): Long

    @Update
    fun update(noteModel: NoteDbModel): Int

    @Query("DELETE FROM notes WHERE local_id = :id")
    fun deleteByLocalId(id: Int)

    @Query("DELETE FROM notes WHERE server_id = :serverId")
    fun deleteByServerId(serverId: Int)

    @Query("SELECT * FROM notes WHERE item_id = :itemId ORDER BY local_id DESC")
    fun getNotesByItemId(itemId: Int): Observable<List<NoteDbModel>>

    /**
     * noteId is matched against server_id, not local_id.
     */
    @Query("SELECT * FROM notes WHERE item_id = :itemId AND server_id = :noteId")
    fun getNoteById(itemId: Int, noteId: Int): Single<List<NoteDbModel>>

    @Query("SELECT * FROM notes")
    fun getAllNotes(): Single<List<NoteDbModel>>

    /**
     * Largest local_id as a single element. Empty list when there are no notes.
     */
    @Query("SELECT local_id FROM notes ORDER BY local_id DESC LIMIT 1")
    fun getLastId(): Single<List<Int>>
}
