/*
 * Loads the notes of one item from the server, the local database or both, in the order sourceType
 * picks. Every server fetch also writes its result into the database inside getNotesFromNet. The
 * two combined modes emit one list: the first non-empty one of the two sources, or an empty list.
 */
package ru.talsalor.domain.usecases.notes

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import ru.talsalor.data.model.domain.NoteModel
import ru.talsalor.domain.common.SourceType
import ru.talsalor.domain.repository.interfaces.net.NoteNetRepository
import ru.talsalor.domain.repository.local.NoteDbRepository
import ru.talsalor.domain.usecases.notes.interfaces.GetNotesUseCase

class GetNotesUseCaseImpl(
    private val noteNetRepository: NoteNetRepository,
    private val noteDbRepository: NoteDbRepository,
) : GetNotesUseCase {

    override fun execute(
        itemId: Int,
        sourceType: SourceType
    ): Observable<List<NoteModel>> {
        return when (sourceType) {

            SourceType.NET_AND_DB -> {

                // Server first: if it returns notes they are emitted and the database is not
                // queried. If the server fails, its empty fallback list is filtered out and the
                // database's first emission is used.
                Single.concat(
                    getNotesFromNet(
                        itemId = itemId,
                    ),
                    getNotesFromDb(
                        itemId = itemId,
                    ).first(listOf()),
                ).filter {
                    it.isNotEmpty()
                }.first(listOf())
                    .toObservable()
            }

            SourceType.DB_AND_NET -> {
                // The server is only queried, and its result cached, when the database's first
                // emission is empty.
                Single.concat(
                    getNotesFromDb(
                        itemId = itemId,
                    ).first(listOf()),
                    getNotesFromNet(
                        itemId = itemId
                    ),
                ).filter {
                    it.isNotEmpty()
                }.first(listOf())
                    .toObservable()
            }

            SourceType.DB -> {
                // Returned as is, so it emits whatever, and as often as, the repository's
                // Observable does.
                getNotesFromDb(
                    itemId = itemId
                )
            }

            SourceType.NET -> {
                getNotesFromNet(
                    itemId = itemId,
                ).toObservable()
            }
        }
    }

    private fun getNotesFromDb(
        itemId: Int,
    ): Observable<List<NoteModel>> {
        return noteDbRepository.getNotesForItem(
            itemId = itemId,
        )
    }

    private fun getNotesFromNet(
        itemId: Int,
    ): Single<List<NoteModel>> {
        return noteNetRepository.getNotesForItem(
            itemId = itemId,
        ).onErrorReturnItem(listOf()).flatMap {
            noteDbRepository.addSyncedNotesForBook(
                bookId = itemId,
                notesData = it,
            ).onErrorComplete()
                .toSingleDefault(it)
        }
    }
}
