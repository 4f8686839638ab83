/*
 * Exposes the note tables of the user database as RxJava streams. Plain notes go through noteDao.
 * Synced-note rows go through syncedNotesDao; each row pairs a local note id with a server id,
 * plus actual and pending-delete flags. Reads map rows to NoteModel with NotesDbMapper, and most
 * of them turn errors into an empty list. Writes run the DAO call inside fromCallable. The two
 * bulk sync methods chain a lookup by server id, addNote and addSyncedNote, so a server note that
 * already has a synced row is not inserted again.
 */
package ru.talsalor.data.repository.local.db

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import ru.talsalor.data.mapper.NotesDbMapper
import ru.talsalor.data.model.db.SyncedNoteModel
import ru.talsalor.data.model.domain.NoteModel
import ru.talsalor.domain.repository.local.NoteDbRepository
import ru.talsalor.environment.db.UserDatabase

class NoteDbRepositoryImpl(
    private val userDatabase: UserDatabase
) : NoteDbRepository {
    /**
     * Runs the query on the IO scheduler and converts each row. A failed query yields an empty
     * list instead of an error, so callers cannot tell a failure from having no notes.
     */
    override fun getAllNotes(): Single<List<NoteModel>> {
        return userDatabase.noteDao().getAllNotes()
            .subscribeOn(Schedulers.io())
            .map { it.map { noteDbModel -> NotesDbMapper.mapFromDbModel(noteDbModel) } }
            .onErrorReturnItem(listOf())
    }

    override fun getNotesForItem(
        itemId: Int
    ): Observable<List<NoteModel>> {
        // Each emission from the DAO is mapped to domain models. An error is replaced by one empty
        // list, after which the stream completes.
        return userDatabase.noteDao().getNotesByItemId(
            itemId = itemId
        )
            .subscribeOn(Schedulers.io())
            .map { it.map { noteDbModel -> NotesDbMapper.mapFromDbModel(noteDbModel) } }
            .onErrorReturnItem(listOf())
    }

    /**
     * Returns a list rather than a single note. The list is empty when no row matches both itemId
     * and localNoteId, or when the query fails.
     */
    override fun getNoteByLocalId(
        itemId: Int,
        localNoteId: Int
    ): Single<List<NoteModel>> {
        return userDatabase.noteDao().getNoteById(
            itemId = itemId,
            noteId = localNoteId
        )
            .subscribeOn(Schedulers.io())
            .map {
                it.map { noteDbModel -> NotesDbMapper.mapFromDbModel(noteDbModel) }
            }
            .onErrorReturnItem(listOf())
    }

    /**
     * Rows come back unmapped as SyncedNoteModel, and errors become an empty list.
     */
    override fun getSyncedNoteModelByLocalId(localNoteId: Int): Single<List<SyncedNoteModel>> {
        return userDatabase.syncedNotesDao().getSyncedNoteModelsByLocalId(localNoteId = localNoteId)
            .subscribeOn(Schedulers.io())
            .onErrorReturnItem(listOf())
    }

    /**
     * Passes the DAO stream through as it is, with no scheduler or error handling applied here.
     */
    override fun getLastId(): Single<List<Int>> {
        return userDatabase.noteDao().getLastId()
    }


    override fun addNote(
        noteModel: NoteModel
    ): Single<Int> {
        // Inserts the mapped note and narrows the Long row id returned by insert to Int. Any
        // failure gives -1, which both bulk sync methods read as "not inserted". No subscribeOn is
        // set, so the insert runs on whatever thread subscribes.
        return Single.fromCallable {
            userDatabase.noteDao().insert(
                NotesDbMapper.mapToDbModel(
                    noteModel
                )
            ).toInt()
        }.onErrorReturnItem(-1)
    }

    /**
     * Returns the DAO's update result, or -1 if the update throws.
     */
    override fun updateNote(noteModel: NoteModel): Single<Int> {
        return Single
            .fromCallable {
                userDatabase.noteDao().update(
                    NotesDbMapper.mapToDbModel(
                        noteModel
                    )
                )
            }.onErrorReturnItem(-1)
    }


    /**
     * Errors from this delete are not swallowed and reach the subscriber.
     */
    override fun removeLocalNoteByServerId(serverNoteId: Int): Completable {
        return Completable
            .fromCallable {
                userDatabase.noteDao().deleteByServerId(
                    serverId = serverNoteId
                )
            }
    }

    override fun removeLocalNoteByLocalId(noteId: Int): Completable {
        return Completable
            .fromCallable {
                userDatabase.noteDao().deleteByLocalId(
                    id = noteId
                )
            }
    }


    /**
     * Emits true when at least one synced row exists for the local id. An empty list maps to
     * false, and query errors propagate.
     */
    override fun isLocalNoteSynced(localNoteId: Int): Single<Boolean> {
        return userDatabase.syncedNotesDao()
            .getSyncedNoteModelsByLocalId(
                localNoteId = localNoteId
            )
            .subscribeOn(Schedulers.io())
            .map { it.isNotEmpty() }
    }


    /**
     * Writes one synced row through upsert, always with isActual set to true. Upsert errors are
     * swallowed, so the Completable still completes.
     */
    override fun addSyncedNote(
        bookId: Int, localId: Int, serverId: Int, willBeDeleted: Boolean
    ): Completable {
        return Completable
            .fromCallable {
                userDatabase.syncedNotesDao().upsert(
                    arrayListOf(
                        SyncedNoteModel(
                            localId = localId,
                            serverId = serverId,
                            itemId = bookId,
                            isActual = true,
                            willBeDeleted = willBeDeleted
                        )
                    )
                )
            }.onErrorComplete()
    }


    /**
     * Sets both flags on the synced rows for localNoteId. Failures complete silently.
     */
    override fun changeNoteStatus(
        localNoteId: Int, isActual: Boolean, willBeDeleted: Boolean
    ): Completable {
        return Completable
            .fromCallable {
                userDatabase.syncedNotesDao()
                    .changeNoteStatus(
                        localNoteId = localNoteId,
                        isActual = isActual,
                        willBeDeleted = willBeDeleted
                    )
            }
            .onErrorComplete()
    }

    /**
     * Returns the DAO query unchanged, so errors propagate and the thread is the subscriber's.
     */
    override fun getServerNoteIdByLocalId(localNoteId: Int): Single<List<Int>> {
        return userDatabase
            .syncedNotesDao()
            .getServerIdByLocalId(
                localId = localNoteId
            )
    }

    /**
     * Returns the syncedNotesDao query unchanged, with no scheduler or error handling added.
     */
    override fun getUnactualSyncedNotes(): Single<List<SyncedNoteModel>> {
        return userDatabase
            .syncedNotesDao()
            .getUnactualNotes()
    }


    /**
     * Unlike addSyncedNote, errors from this delete propagate to the subscriber.
     */
    override fun removeSyncedNoteByServerId(noteServerId: Int): Completable {
        return Completable
            .fromCallable {
                userDatabase.syncedNotesDao()
                    .removeNoteByServerId(
                        serverId = noteServerId
                    )
            }
    }

    override fun removeSyncedNoteByLocalId(localId: Int): Completable {
        return Completable
            .fromCallable {
                userDatabase.syncedNotesDao()
                    .removeNoteByLocalId(
                        localId = localId
                    )
            }
    }


    /**
     * Follows the same flow as addSyncedNotes, and each synced row takes its item id from its
     * note.
     */
    override fun addSyncedNotesForBook(
        bookId: Int, notesData: List<NoteModel>
    ): Completable {
        // Turns the list into a stream on the IO scheduler. concatMapCompletable handles notes one
        // at a time in list order, so each server-id lookup starts only after the previous note's
        // insert and synced row are written.
        return Single.just(notesData)
            .subscribeOn(Schedulers.io())
            .flattenAsObservable {
                it
            }
            .concatMapCompletable { note ->
                userDatabase
                    .syncedNotesDao()
                    .getSyncedNoteModelsByServerId(
                        serverId = note.serverId
                    )
                    .flatMapCompletable { localNotes ->
                        if (localNotes.isEmpty()) {
                            // No synced row exists for this server id yet, so the note is inserted
                            // and its new local id is linked to the server id. A -1 from addNote
                            // skips the link.
                            addNote(note).flatMapCompletable { localNoteId ->
                                if (localNoteId == -1) Completable.complete() else addSyncedNote(
                                    bookId = note.itemId,
                                    localId = localNoteId,
                                    serverId = note.serverId,
                                    willBeDeleted = false
                                )
                            }
                        } else {
                            Completable.complete()
                        }
                    }
            }
            .onErrorComplete()
    }



    /**
     * Example: given notes with server ids 5 and 7, where only 7 has a synced row, note 5 is
     * inserted (say as local id 12) and a row linking 12 to 5 is added, while 7 is skipped. Any
     * error ends the whole chain, the remaining notes are not processed, and onErrorComplete still
     * reports completion.
     */
    override fun addSyncedNotes(
        notesData: List<NoteModel>
    ): Completable {
        return Single.just(notesData)
            .subscribeOn(Schedulers.io())
            .flattenAsObservable {
                it
            }
            .concatMapCompletable { note ->
                userDatabase
                    .syncedNotesDao()
                    .getSyncedNoteModelsByServerId(
                        serverId = note.serverId
                    )
                    .flatMapCompletable { localNotes ->
                        if (localNotes.isEmpty()) {
                            // Inserts first, because the synced row needs the local id that the
                            // insert produces.
                            addNote(note).flatMapCompletable { localNoteId ->
                                if (localNoteId == -1) Completable.complete() else addSyncedNote(
                                    bookId = note.itemId,
                                    localId = localNoteId,
                                    serverId = note.serverId,
                                    willBeDeleted = false
                                )
                            }
                        } else {
                            // A synced row already exists for this server id, so the note is left
                            // untouched.
                            Completable.complete()
                        }
                    }
            }
            .onErrorComplete()
    }
}
