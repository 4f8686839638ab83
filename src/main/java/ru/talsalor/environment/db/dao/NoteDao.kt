/*
 * Stores notes and finds or deletes them by local id, by book, or by server id through
 * synced_notes.
 */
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
     * REPLACE deletes a conflicting row and inserts this one, so an existing note is fully
     * overwritten. The returned value is the new row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(noteModel: NoteDbModel): Long

    @Update
    fun update(noteModel: NoteDbModel): Int

    @Query("DELETE FROM note WHERE id = :id")
    fun deleteByLocalId(id: Int)

    /**
     * The WHERE on synced_notes.server_id drops note rows that have no sync entry, so only synced
     * notes can be found. The subquery returns the note id for this server id; if none matches,
     * nothing is deleted.
     */
    @Query("DELETE FROM note WHERE id = (SELECT id FROM note LEFT JOIN synced_notes ON (note.id=synced_notes.local_id) WHERE synced_notes.server_id=:serverId)")
    fun deleteByServerId(serverId: Int)

    @Query("SELECT * FROM note WHERE book_id = :itemId")
    fun getNotesByItemId(itemId: Int): Observable<List<NoteDbModel>>

    /**
     * Both the book and the note id must match, so a note id under another book gives an empty
     * list.
     */
    @Query("SELECT * FROM note WHERE book_id = :itemId AND id = :noteId")
    fun getNoteById(itemId: Int, noteId: Int): Single<List<NoteDbModel>>

    @Query("SELECT * FROM note")
    fun getAllNotes(): Single<List<NoteDbModel>>

    /**
     * Largest id as a single element. Empty list when there are no notes.
     */
    @Query("SELECT id FROM note ORDER BY id DESC LIMIT 1")
    fun getLastId(): Single<List<Int>>
}
