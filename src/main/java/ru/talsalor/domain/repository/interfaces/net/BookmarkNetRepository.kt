/*
 * Declares network calls for bookmarks: fetching per item or all, deleting by id, and adding one,
 * which emits an Int.
 */
package ru.talsalor.domain.repository.interfaces.net

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import ru.talsalor.data.model.domain.BookmarkModel

interface BookmarkNetRepository {

    fun getBookmarksForItem(itemId: Int): Single<List<BookmarkModel>>

    fun addBookmark(bookmarkModel: BookmarkModel): Single<Int>

    fun deleteBookmark(bookmarkId: Int): Completable

    fun getBookmarks(): Single<List<BookmarkModel>>
}
