/*
 * Deletes a bookmark by local id, choosing the path from its synced-bookmark status. A bookmark
 * whose status is not actual is removed locally together with its status row, with no server call.
 * An actual bookmark is flagged, removed locally and, when online, deleted on the server. Every
 * error is swallowed, so callers only ever see completion.
 */
package ru.talsalor.domain.usecases.bookmarks

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.schedulers.Schedulers
import ru.talsalor.domain.repository.interfaces.net.BookmarkNetRepository
import ru.talsalor.domain.repository.local.BookmarkDbRepository
import ru.talsalor.domain.usecases.bookmarks.interfaces.DeleteBookmarkUseCase
import ru.talsalor.environment.receivers.NetworkStateReceiver

class DeleteBookmarkUseCaseImpl(
    private val bookmarkDbRepository: BookmarkDbRepository,
    private val bookmarkNetRepository: BookmarkNetRepository,
    private val networkStateReceiver: NetworkStateReceiver
) : DeleteBookmarkUseCase {

    /**
     * Completes without doing anything when no status row exists for bookmarkId.
     */
    override fun execute(bookmarkId: Int): Completable {

        // Read once at call time, so the chosen branch reflects connectivity when execute ran, not
        // when it was subscribed.
        val isOnline = networkStateReceiver.isInternetAvailable()

        return bookmarkDbRepository.getSyncedBookmarkModelByLocalId(bookmarkId)
            .subscribeOn(Schedulers.io())
            .flatMapCompletable { listStatuses ->

                if (listStatuses.isEmpty()) return@flatMapCompletable Completable.complete()

                // Only the first status row is used, even when the list holds several.
                val status = listStatuses.first()

                // Actual bookmarks are flagged for deletion, then removed locally. The synced row
                // goes once the server has deleted the bookmark; offline, or when the server delete
                // fails, it stays flagged for the next synchronization.
                if (status.isActual)

                    // concatWith runs these strictly in sequence: the flag is written before the
                    // local row goes, and the server call starts only after both succeed. An error
                    // in either step stops the chain and is hidden by the outer onErrorComplete.
                    bookmarkDbRepository.changeBookmarkStatus(
                        bookmarkId,
                        isActual = false,
                        willBeDeleted = true
                    ).concatWith(
                        bookmarkDbRepository.removeLocalBookmarkByLocalId(bookmarkId)
                    ).concatWith(
                        if (isOnline)
                            bookmarkNetRepository.deleteBookmark(status.serverId)
                                .concatWith(
                                    bookmarkDbRepository.removeSyncedBookmarkByServerId(
                                        status.serverId
                                    )
                                )
                                .onErrorComplete()
                        else Completable.complete()
                    )
                else
                    bookmarkDbRepository.removeLocalBookmarkByLocalId(bookmarkId)
                        .concatWith(
                            bookmarkDbRepository.removeSyncedBookmarkByLocalId(status.localId)
                        )
        }
            .onErrorComplete()
    }
}
