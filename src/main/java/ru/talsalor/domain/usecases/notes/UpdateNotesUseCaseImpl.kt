/*
 * Synchronises notes between the local database and the server as one Completable. It first
 * replays pending local changes, kept as unsynced sync records: deletions are sent to the server
 * and then cleared locally, and additions are uploaded and get their server id written back. It
 * then fetches the server list and the local list and makes the local side match by server id.
 * Errors end in completion rather than an error signal.
 */
package ru.talsalor.domain.usecases.notes

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import ru.talsalor.data.model.db.SyncedNoteModel
import ru.talsalor.data.model.domain.NoteModel
import ru.talsalor.domain.repository.interfaces.net.NoteNetRepository
import ru.talsalor.domain.repository.local.NoteDbRepository
import ru.talsalor.domain.usecases.notes.interfaces.UpdateNotesUseCase

/**
 * Uses the server repository for remote note calls and the database repository for local notes and
 * their sync records.
 */
class UpdateNotesUseCaseImpl(
    private val noteNetRepository: NoteNetRepository,
    private val noteDbRepository: NoteDbRepository
) : UpdateNotesUseCase {

    /**
     * The push runs before reconciliation, so notes uploaded in the first step already carry their
     * server id when compared with the server list. Per-note failures in the push are swallowed,
     * so reconciliation still runs, but a failure loading the pending records skips it.
     */
    override fun execute(): Completable = Completable.concatArray(
        performOfflineOperationsCompletable(),
        performSynchronizationOperationCompletable(),
    ).onErrorComplete()

    // Pushes locally made changes (additions and deletions) that are not yet synced to the server
    private fun performOfflineOperationsCompletable(): Completable =
        noteDbRepository.getUnactualSyncedNotes().subscribeOn(Schedulers.io()).flatMapCompletable { unactualSyncedNotes ->
            if (unactualSyncedNotes.isEmpty()) Completable.complete()
            // Records are handled one at a time in order. With DelayError a failing note does not
            // stop the rest, and the collected error is then dropped by onErrorComplete.
            Single.just(unactualSyncedNotes)
                .subscribeOn(Schedulers.io())
                .flattenAsObservable { it }
                .concatMapCompletableDelayError { unactualNote ->
                    if (unactualNote.willBeDeleted) {
                        // A serverId other than -1 means the note reached the server. The steps
                        // are chained with concatWith, so if the server delete fails, the local
                        // records are kept for the next run.
                        if (unactualNote.serverId != -1) {
                            noteNetRepository.deleteNote(unactualNote.serverId)
                                .concatWith(noteDbRepository.removeSyncedNoteByServerId(unactualNote.serverId))
                                .concatWith(noteDbRepository.removeLocalNoteByLocalId(unactualNote.localId))
                        } else {
                            // The note was never uploaded, so only the local sync record and the
                            // note are removed.
                            noteDbRepository.removeSyncedNoteByLocalId(unactualNote.localId)
                                .concatWith(noteDbRepository.removeLocalNoteByLocalId(unactualNote.localId))
                        }
                    } else {
                        // An empty result means the note no longer exists locally, so only its
                        // stale sync record is dropped.
                        noteDbRepository.getNoteByLocalId(unactualNote.itemId, unactualNote.localId)
                            .flatMapCompletable { notes ->
                                if(notes.isNotEmpty()) {
                                    val noteModel = notes.first()
                                    // The returned server id replaces the old sync record with a
                                    // new one flagged false. It is then set on the model in place
                                    // and saved to the local note.
                                    noteNetRepository.addNote(noteModel)
                                        .flatMapCompletable { serverId ->
                                            noteDbRepository.removeSyncedNoteByLocalId(noteModel.id)
                                                .concatWith(
                                                    noteDbRepository.addSyncedNote(
                                                        noteModel.itemId,
                                                        noteModel.id,
                                                        serverId,
                                                        false
                                                    )
                                                )
                                                .concatWith(noteDbRepository.updateNote(noteModel.apply { this.serverId = serverId }).ignoreElement())
                                        }
                                } else noteDbRepository.removeSyncedNoteByLocalId(unactualNote.localId)
                            }

                    }
                }.onErrorComplete()
        }

    // Reconciles local notes with the server: adds notes missing locally and removes ones gone from the server
    private fun performSynchronizationOperationCompletable(): Completable =
        noteNetRepository.getNotesForUser().subscribeOn(Schedulers.io()).flatMapCompletable { notesFromNet ->
            noteDbRepository.getAllNotes().subscribeOn(Schedulers.io()).flatMapCompletable { notesFromDb ->
                val notesToAdd = notesFromNet.filter { noteNetModel ->
                    notesFromDb.all { it.serverId != noteNetModel.serverId }
                }

                // Any local note whose serverId is absent from the server list is deleted locally.
                // Notes never pushed to the server (serverId of -1) are kept.
                val notesToDelete = notesFromDb.filter { noteDbModel ->
                    noteDbModel.serverId != -1 && notesFromNet.all { it.serverId != noteDbModel.serverId }
                }

                // Example: server ids {5, 7} and local ids {5, 9, -1} give 7 to add and 9 to
                // delete, while -1 is kept. Each addition is stored on its own.
                val notesToAddCompletable = if (notesToAdd.isEmpty()) Completable.complete() else
                    Single.just(notesToAdd)
                        .subscribeOn(Schedulers.io())
                        .flattenAsObservable { it }
                        .concatMapCompletableDelayError {
                            noteDbRepository.addSyncedNotes(listOf(it))
                        }

                // Each deletion removes the local note before its sync record, both looked up by
                // server id.
                val notesToDeleteCompletable = if(notesToDelete.isEmpty()) Completable.complete() else Single.just(notesToDelete)
                    .subscribeOn(Schedulers.io())
                    .flattenAsObservable { it }
                    .concatMapCompletableDelayError { noteModel ->
                        noteDbRepository.removeLocalNoteByServerId(noteModel.serverId).concatWith(
                            noteDbRepository.removeSyncedNoteByServerId(noteModel.serverId)
                        )
                    }
                // Additions finish before deletions start, and errors from either are swallowed by
                // the outer onErrorComplete.
                Completable.concatArray(notesToAddCompletable, notesToDeleteCompletable)
            }

        }.onErrorComplete()

}
