/*
 * Declares the local storage contract for bookmarks in RxJava types: Single calls yield one value,
 * Completable calls only signal success or error, and getBookmarksForItem returns an Observable
 * that can emit repeatedly. Besides the bookmark rows, it keeps a separate synced record linking a
 * book id, a local id and a server id with a willBeDeleted flag.
 */
package ru.talsalor.domain.repository.local

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import ru.talsalor.data.model.db.SyncedBookmarkModel
import ru.talsalor.data.model.domain.BookmarkModel

interface BookmarkDbRepository {

    /**
     * Returned as a list rather than a nullable Int, so callers must handle an empty list.
     */
    fun getLastId(): Single<List<Int>>

    fun addBookmark(bookmarkModel: BookmarkModel): Single<Int>

    fun updateBookmark(bookmarkModel: BookmarkModel): Single<Int>

    fun removeLocalBookmarkByLocalId(localBookmarkId: Int): Completable

    fun removeLocalBookmarkByServerId(serverBookmarkId: Int): Completable

    fun isLocalBookmarkSynced(localBookmarkId: Int): Single<Boolean>

    /**
     * The synced record is keyed by both ids, so local and server removal each have their own
     * method below.
     */
    fun addSyncedBookmark(bookId: Int, localId: Int, serverId: Int, willBeDeleted: Boolean): Completable

    fun removeSyncedBookmarkByLocalId(localId: Int): Completable

    fun removeSyncedBookmarkByServerId(bookmarkServerId: Int): Completable

    /**
     * Both flags are passed in every call, so a caller must supply the current value of the one it
     * does not mean to change.
     */
    fun changeBookmarkStatus(localBookmarkId: Int, isActual: Boolean, willBeDeleted: Boolean): Completable

    fun getUnactualSyncedNotes(): Single<List<SyncedBookmarkModel>>

    fun getAllBookmarks(): Single<List<BookmarkModel>>

    fun getBookmarksForItem(bookId: Int): Observable<List<BookmarkModel>>

    fun getBookmarkByLocalId(itemId: Int, localBookmarkId: Int): Single<List<BookmarkModel>>

    fun getSyncedBookmarkModelByLocalId(localBookmarkId: Int): Single<List<SyncedBookmarkModel>>

    fun getServerBookmarkIdByLocalId(localBookmarkId: Int): Single<List<Int>>

    fun addSyncedBookmarksForBook(bookId: Int, bookmarksData: List<BookmarkModel>): Completable

    fun addSyncedBookmarks(bookmarksData: List<BookmarkModel>): Completable

}
