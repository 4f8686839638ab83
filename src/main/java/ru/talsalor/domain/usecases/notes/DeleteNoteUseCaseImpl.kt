/*
 * Deletes a note by its local id, using the first sync entry stored for it to decide whether the
 * server also holds a copy. Notes marked actual are flagged, removed locally and, when online,
 * deleted on the server. Other notes lose their local row and sync entry at once. Every error is
 * swallowed, so the returned Completable completes normally, and a missing entry means nothing is
 * changed.
 */
package ru.talsalor.domain.usecases.notes

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.schedulers.Schedulers
import ru.talsalor.domain.repository.interfaces.net.NoteNetRepository
import ru.talsalor.domain.repository.local.NoteDbRepository
import ru.talsalor.domain.usecases.notes.interfaces.DeleteNoteUseCase
import ru.talsalor.environment.receivers.NetworkStateReceiver

class DeleteNoteUseCaseImpl(
    private val noteDbRepository: NoteDbRepository,
    private val noteNetRepository: NoteNetRepository,
    private val networkStateReceiver: NetworkStateReceiver,
) : DeleteNoteUseCase {

    override fun execute(
        localNoteId: Int,
    ): Completable {

        // Taken at call time, so the Completable uses the network state from when execute ran, not
        // from subscription.
        val internetAvailable = networkStateReceiver.isInternetAvailable()

        return noteDbRepository.getSyncedNoteModelByLocalId(
            localNoteId = localNoteId,
        )
            .subscribeOn(Schedulers.io())
            .flatMapCompletable { syncedNotes ->

                if (syncedNotes.isNotEmpty()) {

                    // Only the first entry is used when the lookup returns several.
                    val syncedNote = syncedNotes.first()

                    val isActual = syncedNote.isActual
                    val serverId = syncedNote.serverId
                    val localId = syncedNote.localId

                    // Order matters: the status flag is set before the local row is removed. The
                    // sync entry is dropped only once the server has deleted the note. Offline, or
                    // when the server delete fails, the entry stays flagged willBeDeleted.
                    if (isActual) {
                        // если note на сайте - помечаем к удалению и удаляем на сайте
                        // локальный следует удалить без проблем
                        // если интернета нет - отложенное удаление
                        noteDbRepository.changeNoteStatus(
                            localNoteId = localNoteId,
                            isActual = false,
                            willBeDeleted = true,
                        ).concatWith(
                            noteDbRepository.removeLocalNoteByLocalId(
                                noteId = localNoteId,
                            )
                        ).concatWith(
                            if (internetAvailable) {

                                // The server id goes in as bookmarkId; if deleteNote or the
                                // following removal fails, onErrorComplete keeps the earlier local
                                // steps in effect and the sequence ends normally.
                                noteNetRepository.deleteNote(
                                    bookmarkId = serverId,
                                )
                                    .concatWith(
                                        noteDbRepository.removeSyncedNoteByServerId(
                                            noteServerId = serverId,
                                        )
                                    ).onErrorComplete()

                            } else {
                                Completable.complete()
                            }
                        )
                    } else {

                        // Notes written by saveUnsynced in AddNoteUseCaseImpl land here, since it
                        // sets isActual to false, so no server call is made; the sync entry is
                        // removed by the localId stored in it.
                        noteDbRepository.removeLocalNoteByLocalId(
                            noteId = localNoteId,
                        ).concatWith(
                            noteDbRepository.removeSyncedNoteByLocalId(
                                localId = localId,
                            )
                        )
                    }
                } else {

                    // No sync entry for this id, so nothing is changed.
                    Completable.complete()
                }
            }.onErrorComplete()
    }
}
