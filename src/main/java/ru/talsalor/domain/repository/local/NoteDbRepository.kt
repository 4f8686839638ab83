/*
 * Declares the local storage contract for notes in RxJava types, with the same shape as the
 * bookmark contract: Single for one-shot results, Completable for writes and an Observable from
 * getNotesForItem. A separate synced record links a book id, a local id and a server id with a
 * willBeDeleted flag.
 */
package ru.talsalor.domain.repository.local

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import ru.talsalor.data.model.db.SyncedNoteModel
import ru.talsalor.data.model.domain.NoteModel

interface NoteDbRepository {

    /**
     * Returned as a list, so an empty list must be handled by the caller.
     */
    fun getLastId(): Single<List<Int>>

    fun addNote(noteModel: NoteModel): Single<Int>

    fun updateNote(noteModel: NoteModel): Single<Int>

    fun removeLocalNoteByLocalId(noteId: Int): Completable

    fun removeLocalNoteByServerId(serverNoteId: Int): Completable

    fun isLocalNoteSynced(localNoteId: Int): Single<Boolean>

    fun addSyncedNote(bookId: Int, localId: Int, serverId: Int, willBeDeleted: Boolean): Completable

    fun removeSyncedNoteByLocalId(localId: Int): Completable

    fun removeSyncedNoteByServerId(noteServerId: Int): Completable

    /**
     * Both flags are set together in one call.
     */
    fun changeNoteStatus(localNoteId: Int, isActual: Boolean, willBeDeleted: Boolean): Completable

    fun getUnactualSyncedNotes(): Single<List<SyncedNoteModel>>

    fun getAllNotes(): Single<List<NoteModel>>

    fun getNotesForItem(itemId: Int): Observable<List<NoteModel>>

    fun getNoteByLocalId(itemId: Int, localNoteId: Int): Single<List<NoteModel>>

    fun getSyncedNoteModelByLocalId(localNoteId: Int): Single<List<SyncedNoteModel>>

    /**
     * A list rather than a nullable Int, so an unsynced note can come back as an empty list.
     */
    fun getServerNoteIdByLocalId(localNoteId: Int): Single<List<Int>>

    fun addSyncedNotesForBook(bookId: Int, notesData: List<NoteModel>): Completable

    fun addSyncedNotes(notesData: List<NoteModel>): Completable

}
