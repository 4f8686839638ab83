/*
 * Saves a new note locally first. When the device reported internet at call time, it then sends
 * the note to the server and records the local-to-server id pair. Otherwise, or when that fails,
 * it stores an unsynced copy through saveUnsynced. Each repository write waits for the one before
 * it, and the emitted Int is the local id, or -1 when the local insert reports -1.
 */
package ru.talsalor.domain.usecases.notes

import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import ru.talsalor.data.model.domain.NoteModel
import ru.talsalor.domain.repository.interfaces.net.NoteNetRepository
import ru.talsalor.domain.repository.local.NoteDbRepository
import ru.talsalor.domain.usecases.notes.interfaces.AddNoteUseCase
import ru.talsalor.environment.receivers.NetworkStateReceiver

class AddNoteUseCaseImpl(
    private val noteDbRepository: NoteDbRepository,
    private val noteNetRepository: NoteNetRepository,
    private val networkStateReceiver: NetworkStateReceiver,
) : AddNoteUseCase {

    override fun execute(
        noteModel: NoteModel,
    ): Single<Int> {

        // Read once when execute is called, not when the Single is subscribed, so a late
        // subscriber acts on the earlier network state.
        val internetAvailable = networkStateReceiver.isInternetAvailable()

        return noteDbRepository.addNote(noteModel = noteModel)
            .subscribeOn(Schedulers.io())
            .flatMap { localId ->

                if (localId == -1) {
                    // A -1 id from the local insert is passed straight through, and no sync entry
                    // or server call follows.
                    Single.just(-1)
                } else {

                    noteDbRepository.isLocalNoteSynced(localNoteId = localId)
                        .subscribeOn(Schedulers.io())
                        .flatMap { localNoteSynced ->

                            if (localNoteSynced) {
                                // TODO обработка
                                Single.just(-1)
                            } else {

                                // Online path: if the server call or either follow-up write fails,
                                // the note is stored as unsynced like on the offline path, and the
                                // caller gets the local id whether or not the server accepted the note.
                                if (internetAvailable) {
                                    // если интернет есть - добавляем в сеть
                                    noteNetRepository.addNote(
                                        noteModel = noteModel,
                                    ).flatMap { serverId ->

                                        noteDbRepository.addSyncedNote(
                                            bookId = noteModel.itemId,
                                            localId = localId,
                                            serverId = serverId,
                                            willBeDeleted = false,
                                        )
                                            .andThen(
                                                noteDbRepository.updateNote(
                                                    noteModel = noteModel.apply {
                                                        // apply changes the caller's NoteModel in place; it
                                                        // runs while the andThen chain is built, after the
                                                        // server id arrives but before addSyncedNote
                                                        // completes.
                                                        this.id = localId
                                                        this.serverId = serverId
                                                    }
                                                ).ignoreElement()
                                            )
                                            .toSingleDefault(localId)
                                    }.onErrorResumeNext {
                                        // If saveUnsynced itself fails, onErrorReturnItem below
                                        // still emits localId, so this branch never ends in an
                                        // error.
                                        saveUnsynced(noteModel, localId)
                                    }.onErrorReturnItem(localId)
                                } else {
                                    saveUnsynced(noteModel, localId)
                                }
                            }
                        }
                }
            }
    }

    /**
     * Runs three writes in order: a sync entry with serverId -1, then the note row updated with
     * its local id, then the status set to not actual. DeleteNoteUseCaseImpl reads that flag and
     * skips the server for such notes. Emits localId once all three complete, and any failure
     * reaches the caller's error handler.
     */
    private fun saveUnsynced(noteModel: NoteModel, localId: Int): Single<Int> =
        noteDbRepository.addSyncedNote(
            bookId = noteModel.itemId,
            localId = localId,
            serverId = -1,
            willBeDeleted = false,
        )
            .andThen(
                noteDbRepository.updateNote(
                    noteModel = noteModel.apply {
                        // Only id is set here; serverId keeps whatever value the caller's model
                        // already holds.
                        this.id = localId
                    },
                ).ignoreElement()
            )
            .andThen(
                noteDbRepository.changeNoteStatus(
                    localNoteId = localId,
                    isActual = false,
                    willBeDeleted = false,
                )
            )
            .toSingleDefault(localId)
}
