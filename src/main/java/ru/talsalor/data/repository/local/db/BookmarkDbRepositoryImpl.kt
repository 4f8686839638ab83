/*
 * Adapts the bookmark and synced-bookmark DAOs of UserDatabase to the BookmarkDbRepository
 * contract as RxJava Single, Observable and Completable streams. Reads convert DAO rows to
 * BookmarkModel through BookmarksDbMapper, and several of them return an empty list instead of an
 * error. The synced-bookmark table links a local bookmark id to a server id and a book id, plus
 * two flags. The two batch import methods chain a lookup by server id, addBookmark and
 * addSyncedBookmark, so server bookmarks that already have a synced row are skipped.
 */
package ru.talsalor.data.repository.local.db

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import ru.talsalor.data.mapper.BookmarksDbMapper
import ru.talsalor.data.model.db.SyncedBookmarkModel
import ru.talsalor.data.model.domain.BookmarkModel
import ru.talsalor.domain.repository.local.BookmarkDbRepository
import ru.talsalor.environment.db.UserDatabase

/**
 * Holds no state besides the database, so every call goes straight to the DAOs.
 */
class BookmarkDbRepositoryImpl(
    private val userDatabase : UserDatabase
): BookmarkDbRepository {

    /**
     * Subscription runs on the io scheduler. Any DAO or mapping error yields an empty list, so an
     * empty table and a failed read look the same to callers.
     */
    override fun getAllBookmarks(): Single<List<BookmarkModel>> {
        return userDatabase
            .bookmarkDao()
            .getAllBookmarks()
            .subscribeOn(Schedulers.io())
            .map { bookmarks -> bookmarks.map { bookmarksDB -> BookmarksDbMapper.mapFromDbModel(bookmarksDB) } }
            .onErrorReturnItem(emptyList())
    }

    /**
     * The DAO's Observable is kept, and each list it emits is mapped on its own. An error replaces
     * the rest of the stream with one empty list, after which the stream completes.
     */
    override fun getBookmarksForItem(bookId: Int): Observable<List<BookmarkModel>> {
        return userDatabase
            .bookmarkDao()
            .getBookmarksByItemId(bookId)
            .subscribeOn(Schedulers.io())
            .map { bookmarks -> bookmarks.map { bookmarksDB -> BookmarksDbMapper.mapFromDbModel(bookmarksDB) } }
            .onErrorReturnItem(emptyList())
    }

    /**
     * The result is a list even though both ids are given; an empty list means either no match or
     * an error.
     */
    override fun getBookmarkByLocalId(itemId : Int, localBookmarkId : Int): Single<List<BookmarkModel>> {
        return userDatabase
            .bookmarkDao()
            .getBookmarkById(itemId, localBookmarkId)
            .subscribeOn(Schedulers.io())
            .map { bookmarks -> bookmarks.map { BookmarksDbMapper.mapFromDbModel(it) } }
            .onErrorReturnItem(emptyList())
    }

    /**
     * The rows come back as stored, without passing through the mapper.
     */
    override fun getSyncedBookmarkModelByLocalId(localBookmarkId : Int): Single<List<SyncedBookmarkModel>> {
        return userDatabase
            .syncedBookmarksDao()
            .getSyncedBookmarkModelByLocalId(localBookmarkId)
            .subscribeOn(Schedulers.io())
            .onErrorReturnItem(emptyList())
    }

    /**
     * No scheduler and no error fallback are applied here, so the DAO's own threading and errors
     * reach the caller.
     */
    override fun getLastId(): Single<List<Int>> {
        return userDatabase
            .bookmarkDao()
            .getLastId()
    }

    /**
     * The mapping and the insert run on whatever thread subscribes, since no subscribeOn is set.
     * The Long row id from insert is narrowed to Int, and any failure becomes -1, which both batch
     * import methods test for.
     */
    override fun addBookmark(bookmarkModel: BookmarkModel): Single<Int> {
        return Single.fromCallable { BookmarksDbMapper.mapToDbModel(bookmarkModel) }
            .map {
                userDatabase
                    .bookmarkDao()
                    .insert(it)
                    .toInt()
            }.onErrorReturnItem(-1)
    }

    /**
     * Passes on the Int that the DAO update returns, or -1 if mapping or the update throws.
     */
    override fun updateBookmark(bookmarkModel: BookmarkModel): Single<Int> {
        return Single.fromCallable { BookmarksDbMapper.mapToDbModel(bookmarkModel) }
            .map {
                userDatabase
                    .bookmarkDao()
                    .update(it)
            }.onErrorReturnItem(-1)
    }

    /**
     * True when at least one synced row has this local id. Errors are not replaced here, unlike
     * the list reads.
     */
    override fun isLocalBookmarkSynced(localBookmarkId : Int): Single<Boolean> {
        return userDatabase
            .syncedBookmarksDao()
            .getSyncedBookmarkModelByLocalId(localBookmarkId)
            .subscribeOn(Schedulers.io())
            .map { it.isNotEmpty() }
    }

    /**
     * Wraps a single row in a list for the DAO's upsert. The fourth constructor argument is always
     * true, while willBeDeleted is passed through.
     */
    override fun addSyncedBookmark(bookId: Int, localId: Int, serverId: Int, willBeDeleted : Boolean): Completable {
        return Completable.fromCallable { userDatabase
            .syncedBookmarksDao()
            .upsert(
                listOf(SyncedBookmarkModel(localId, serverId, bookId, true,willBeDeleted))
            ) }
    }

    /**
     * fromCallable defers the update until subscription.
     */
    override fun changeBookmarkStatus(localBookmarkId: Int, isActual: Boolean, willBeDeleted : Boolean): Completable {
        return Completable.fromCallable { userDatabase
            .syncedBookmarksDao()
            .changeBookmarkStatus(localBookmarkId,isActual, willBeDeleted) }
    }

    /**
     * Gives an empty list when no synced row holds this local id.
     */
    override fun getServerBookmarkIdByLocalId(localBookmarkId : Int): Single<List<Int>> {
        return userDatabase
            .syncedBookmarksDao()
            .getServerIdByLocalId(localBookmarkId)
    }

    override fun getUnactualSyncedNotes(): Single<List<SyncedBookmarkModel>> {
        return userDatabase
            .syncedBookmarksDao()
            .getUnactualBookmarks()
            .subscribeOn(Schedulers.io())
    }

    /**
     * Deletes only through the bookmark DAO; the synced row needs removeSyncedBookmarkByServerId
     * as a separate call.
     */
    override fun removeLocalBookmarkByServerId(serverBookmarkId: Int): Completable {
        return Completable.fromCallable {
            userDatabase
                .bookmarkDao()
                .deleteByServerId(serverBookmarkId)
        }
    }

    override fun removeLocalBookmarkByLocalId(localBookmarkId: Int): Completable {
        return Completable.fromCallable {
            userDatabase
                .bookmarkDao()
                .deleteByLocalId(localBookmarkId)
        }
    }

    override fun removeSyncedBookmarkByServerId(bookmarkServerId: Int): Completable {
        return Completable.fromCallable {
            userDatabase
                .syncedBookmarksDao()
                .removeBookmarkByServerId(bookmarkServerId)
        }
    }

    override fun removeSyncedBookmarkByLocalId(localId: Int): Completable {
        return Completable.fromCallable {
            userDatabase
                .syncedBookmarksDao()
                .removeBookmarkByLocalId(localId)
        }
    }

    // Stores server bookmarks that have no synced record yet and links them to the new local id
    override fun addSyncedBookmarksForBook(bookId: Int, bookmarksData: List<BookmarkModel>): Completable {
        // concatMapCompletable handles one bookmark at a time in list order. onErrorComplete
        // swallows any error, which ends the batch early without reporting a failure. For example,
        // with server ids [5, 7] where 5 is already synced, 5 is skipped. 7 is inserted, say under
        // local id 12, and linked as (12, 7, its itemId, true, false).
        return Single.just(bookmarksData)
            .subscribeOn(Schedulers.io())
            .flattenAsObservable { it }
            .concatMapCompletable { bookmark ->
                userDatabase
                    .syncedBookmarksDao()
                    .getSyncedBookmarkModelByServerId(bookmark.id)
                    .subscribeOn(Schedulers.io())
                    .flatMapCompletable { syncedBookmarksModel ->
                        if (syncedBookmarksModel.isEmpty()) {
                            // If addBookmark returns -1 the insert failed, so no synced row is
                            // written and the loop moves on.
                            addBookmark(bookmark)
                                .flatMapCompletable { localId ->
                                    if (localId == -1) Completable.complete()
                                    else addSyncedBookmark(bookmark.itemId, localId, bookmark.id,false)
                                }
                        } else {
                            // A non-empty lookup means this server id is already linked, so
                            // nothing is written.
                            Completable.complete()
                        }
                    }
            }
            .onErrorComplete()
    }

    // Stores server bookmarks that have no synced record yet and links them to the new local id
    override fun addSyncedBookmarks(bookmarksData: List<BookmarkModel>): Completable {
        // Same chain as addSyncedBookmarksForBook, except the per-item lookup has no subscribeOn
        // of its own. Each synced row takes its book id from bookmark.itemId.
        return Single.just(bookmarksData)
            .subscribeOn(Schedulers.io())
            .flattenAsObservable { it }
            .concatMapCompletable { bookmark ->
                userDatabase
                    .syncedBookmarksDao()
                    .getSyncedBookmarkModelByServerId(bookmark.id)
                    .flatMapCompletable { syncedBookmarksModel ->
                        if (syncedBookmarksModel.isEmpty()) {
                            // Insert failures show up as -1 here, not as errors, so they skip the
                            // link without stopping the batch.
                            addBookmark(bookmark)
                                .flatMapCompletable { localId ->
                                    if (localId == -1) Completable.complete()
                                    else addSyncedBookmark(bookmark.itemId, localId, bookmark.id, false)
                                }
                        } else {
                            Completable.complete()
                        }
                    }
            }
            .onErrorComplete()
    }

}
