/*
 * Declares adding, deleting and looking up bookmarks by integer ids. The per-item read defaults to
 * the DB source and streams whole lists through an Observable.
 */
package ru.talsalor.domain.interactors.interfaces

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single

import ru.talsalor.data.model.domain.BookmarkModel
import ru.talsalor.domain.common.SourceType

interface BookmarkInteractor {

	fun deleteBookmark(bookmarkId: Int): Completable

	fun getBookmarks(itemId: Int, sourceType: SourceType = SourceType.DB): Observable<List<BookmarkModel>>

	fun addBookmark(bookmarkModel: BookmarkModel): Single<Int>

	fun getLastId(): Single<List<Int>>
}
