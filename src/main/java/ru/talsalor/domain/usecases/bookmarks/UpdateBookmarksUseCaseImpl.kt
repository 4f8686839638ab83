package ru.talsalor.domain.usecases.bookmarks

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import ru.talsalor.domain.repository.interfaces.net.BookmarkNetRepository
import ru.talsalor.domain.repository.local.BookmarkDbRepository
import ru.talsalor.domain.usecases.bookmarks.interfaces.UpdateBookmarksUseCase

class UpdateBookmarksUseCaseImpl(
    private val bookmarkDbRepository: BookmarkDbRepository,
    private val bookmarkNetRepository: BookmarkNetRepository
) : UpdateBookmarksUseCase {
    override fun execute(): Completable {
        // Offline actions run first, so local creations and deletions reach the server before its
        // list is read and merged. onErrorComplete means callers never see a failure; anything
        // left undone stays in the DB for the next run.
        return Completable.concatArray(
                performOfflineOperationsCompletable(),
                performSynchronizationOperationCompletable()
        ).onErrorComplete()
    }

    // After getting unactual actions from DB, perform them in one by one order
    // If void, just skip this step and go to next one
    private fun performOfflineOperationsCompletable(): Completable {
        return bookmarkDbRepository.getUnactualSyncedNotes()
            .subscribeOn(Schedulers.io())
            .flatMapCompletable { unactualBookmarks ->
                if (unactualBookmarks.isEmpty()) Completable.complete()
                return@flatMapCompletable Single.just(unactualBookmarks)
                    .subscribeOn(Schedulers.io())
                    .flattenAsObservable { it } //pass every bookmark to next step
                    .concatMapCompletableDelayError { unactualBookmark ->
                        return@concatMapCompletableDelayError if (unactualBookmark.willBeDeleted) {
                            // Scenario 1: bookmark has been added into DB before and should be deleted from DB and server
                            when (unactualBookmark.serverId) {
                                -1 -> { //there is no such id on server, just delete bookmark locally
                                    // A serverId of -1 means the bookmark never reached the
                                    // server, so no network call is made and both local rows are
                                    // removed.
                                    bookmarkDbRepository.removeSyncedBookmarkByLocalId(unactualBookmark.localId) //remove link between local and server bookmarks
                                        .concatWith(bookmarkDbRepository.removeLocalBookmarkByLocalId(unactualBookmark.localId)) //remove local bookmark itself
                                }
                                else -> { //bookmark has already retrieved from server by some reason, delete it remotely
                                    // The server delete runs first. If it fails, the local rows
                                    // are kept, so the deletion is retried on the next run.
                                    bookmarkNetRepository.deleteBookmark(unactualBookmark.serverId)
                                        .concatWith(bookmarkDbRepository.removeSyncedBookmarkByServerId(unactualBookmark.serverId))
                                        .concatWith(bookmarkDbRepository.removeLocalBookmarkByLocalId(unactualBookmark.localId))
                                }
                            }
                        } else { // Scenario 2: bookmark is new, have been added only into DB, should be added into Server
                            // Both itemId and localId are used to look up the bookmark's current
                            // data before pushing it.
                            bookmarkDbRepository.getBookmarkByLocalId(
                                    unactualBookmark.itemId,
                                    unactualBookmark.localId
                            )
                                .flatMapCompletable {
                                    if (it.isNotEmpty()) {
                                        // When several rows match, only the first is sent to the
                                        // server.
                                        val bookmarkModel = it.first() // get bookmark information
                                        bookmarkNetRepository.addBookmark(bookmarkModel) // add it to server
                                            .flatMapCompletable { serverId ->
                                                bookmarkDbRepository.removeSyncedBookmarkByLocalId(bookmarkModel.id) // remove link to local bookmark
                                                        .concatWith(bookmarkDbRepository.addSyncedBookmark(
                                                                bookmarkModel.itemId, bookmarkModel.id, serverId, false //rebind bookmarks with new serverId and delete creation action from DB
                                                        )).concatWith(bookmarkDbRepository.updateBookmark(
                                                                bookmarkModel.apply {
                                                                    // The same model is mutated before updateBookmark is
                                                                    // built, so the local row is saved with the id the
                                                                    // server returned.
                                                                    this.serverId = serverId
                                                                }
                                                        ).ignoreElement()) //update serverId in local table for this bookmark
                                            }
                                    } else { //if there is no such bookmark locally, skip current unactual bookmark
                                        // The pending action is dropped when the local bookmark is
                                        // gone, so it is not retried forever.
                                        bookmarkDbRepository.removeSyncedBookmarkByLocalId(unactualBookmark.localId)
                                    }
                                }
                        }
                    }.onErrorComplete()
            }
    }

    // Load and merge synced bookmarks
    private fun performSynchronizationOperationCompletable(): Completable {
        return bookmarkNetRepository.getBookmarks()
            .subscribeOn(Schedulers.io())
            .flatMapCompletable { bookmarksFromNet ->
                return@flatMapCompletable bookmarkDbRepository.getAllBookmarks()
                    .subscribeOn(Schedulers.io())
                    .flatMapCompletable flatMapOnCompletable@{ bookmarksFromDb ->
                        // Merge bookmarks from Net and from DB
                        val bookmarksToAdd = // Collect items not synced yet, strip the list
                            bookmarksFromNet.filter { bookmarkNetModel ->
                                bookmarksFromDb.all { it.serverId != bookmarkNetModel.serverId }
                            }
                        // A DB bookmark that has a serverId absent from the server list is removed
                        // locally.
                        val bookmarksToDelete = // Collect items deleted on server, strip the list
                            bookmarksFromDb.filter { bookmarkDbModel ->
                                bookmarkDbModel.serverId != -1 &&
                                    bookmarksFromNet.all { it.serverId != bookmarkDbModel.serverId }
                            }

                        // An empty list completes at once instead of building an empty stream.
                        val bookmarksToAddCompletable = if (bookmarksToAdd.isEmpty()) {
                            Completable.complete()
                        } else {
                            Single.just(bookmarksToAdd)
                                .subscribeOn(Schedulers.io())
                                .flattenAsObservable { it } //pass every item to next step
                                .concatMapCompletableDelayError { bookmark ->
                                        bookmarkDbRepository.addSyncedBookmarks(listOf(bookmark))
                                    } // add it with link to server id
                        }

                        val bookmarksToDeleteCompletable = if (bookmarksToDelete.isEmpty()) {
                            Completable.complete()
                        } else {
                            Single.just(bookmarksToDelete)
                                .subscribeOn(Schedulers.io())
                                .flattenAsObservable { it } //pass every item to next step
                                .concatMapCompletableDelayError { bookmarkModel ->
                                        bookmarkDbRepository.removeLocalBookmarkByServerId(
                                                bookmarkModel.serverId
                                        ).concatWith(
                                                bookmarkDbRepository.removeSyncedBookmarkByServerId(
                                                        bookmarkModel.serverId
                                                )
                                        )
                                    } // apply this removal to database
                        }

                        // No item is in both lists, since one holds ids missing from the DB and
                        // the other ids missing from the server. Adds run before deletes.
                        return@flatMapOnCompletable Completable.concatArray( //merge completables in one order
                                bookmarksToAddCompletable,
                                bookmarksToDeleteCompletable
                        )
                    }

            }.onErrorComplete()
    }
}
