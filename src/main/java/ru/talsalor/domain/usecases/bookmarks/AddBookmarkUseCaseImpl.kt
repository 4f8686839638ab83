/*
 * Saves a bookmark in the local database and, when the device is online, on the server as well,
 * emitting the local id or -1. The local insert runs first, and its id keys every later step and
 * is written back into the model. A successful server call stores the returned server id. When
 * offline, or when the server call fails, saveUnsynced is used instead and leaves the bookmark
 * flagged as not actual.
 */
package ru.talsalor.domain.usecases.bookmarks

import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import ru.talsalor.data.model.domain.BookmarkModel
import ru.talsalor.domain.repository.interfaces.net.BookmarkNetRepository
import ru.talsalor.domain.repository.local.BookmarkDbRepository
import ru.talsalor.domain.usecases.bookmarks.interfaces.AddBookmarkUseCase
import ru.talsalor.environment.receivers.NetworkStateReceiver

class AddBookmarkUseCaseImpl(
    private val bookmarkDbRepository: BookmarkDbRepository,
    private val bookmarkNetRepository: BookmarkNetRepository,
    private val networkStateReceiver: NetworkStateReceiver
) : AddBookmarkUseCase {

    override fun execute(bookmarkModel: BookmarkModel): Single<Int> {

        // Network state is read when execute is called, not when the Single is subscribed, so a
        // late subscriber uses the earlier reading.
        val isOnline = networkStateReceiver.isInternetAvailable()

        return bookmarkDbRepository.addBookmark(bookmarkModel)
            .subscribeOn(Schedulers.io())
            .flatMap { id ->

                if (id == -1) return@flatMap Single.just(-1)

                // Both a failed insert (id -1) and an already synced bookmark emit -1, so callers
                // cannot tell these two cases apart.
                bookmarkDbRepository.isLocalBookmarkSynced(id)
                    .subscribeOn(Schedulers.io())
                    .flatMap { isSynced ->

                        // already synced: nothing to add
                        if (isSynced) return@flatMap Single.just(-1)

                        if (isOnline) {
                            // A server call error marks the bookmark unsynced as in the offline
                            // path; any other error here is replaced by the local id.
                            bookmarkNetRepository.addBookmark(bookmarkModel)
                                .map { serverId ->

                                    bookmarkDbRepository.addSyncedBookmark(
                                        bookmarkModel.itemId,
                                        id,
                                        serverId,
                                        false
                                    ).andThen(
                                        bookmarkDbRepository.updateBookmark(
                                            bookmarkModel.apply {
                                                // apply mutates the caller's BookmarkModel, so on
                                                // success it holds the new local id and server id.
                                                this.id = id
                                                this.serverId = serverId
                                            }
                                        ).ignoreElement()
                                    ).toSingleDefault(id)
                                }
                                .onErrorReturn { saveUnsynced(bookmarkModel, id) }
                                .flatMap { it }
                                .onErrorReturnItem(id)
                        } else {
                            // Unlike the online branch, a failure here is not replaced by the id
                            // and reaches the subscriber as an error.
                            saveUnsynced(bookmarkModel, id)
                        }
                    }
            }
    }

    /**
     * Calls addSyncedBookmark with the item id, the local id and server id -1, writes the local id
     * into the model, then sets isActual = false and willBeDeleted = false. The steps run in that
     * order and any failure stops the chain; for id 7 the result is 7.
     */
    private fun saveUnsynced(bookmarkModel: BookmarkModel, id: Int): Single<Int> =
        bookmarkDbRepository.addSyncedBookmark(
            bookmarkModel.itemId,
            id,
            -1,
            false
        )
            .andThen(
                bookmarkDbRepository.updateBookmark(
                    bookmarkModel.apply {
                        this.id = id
                    }
                ).ignoreElement()
            )
            .andThen(
                bookmarkDbRepository.changeBookmarkStatus(
                    id,
                    isActual = false,
                    willBeDeleted = false
                )
            )
            .toSingleDefault(id)
}
