/*
 * Loads an item's bookmarks from the local database, the server or both, in the order set by
 * SourceType. Database reads are a continuing Observable, cut to its first list where a single
 * answer is needed. Each network read stores the fetched list through addSyncedBookmarksForBook
 * before emitting it.
 */
package ru.talsalor.domain.usecases.bookmarks

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import ru.talsalor.data.model.domain.BookmarkModel
import ru.talsalor.domain.common.SourceType
import ru.talsalor.domain.repository.interfaces.net.BookmarkNetRepository
import ru.talsalor.domain.repository.local.BookmarkDbRepository
import ru.talsalor.domain.usecases.bookmarks.interfaces.GetBookmarksUseCase

class GetBookmarksUseCaseImpl(
    private val bookmarkDbRepository: BookmarkDbRepository,
    private val bookmarkNetRepository: BookmarkNetRepository
) : GetBookmarksUseCase {
    override fun execute(itemId: Int, sourceType: SourceType): Observable<List<BookmarkModel>> {
        return when (sourceType) {
            SourceType.NET_AND_DB -> {
                // Both sources run at once and each list is emitted, so a subscriber can receive
                // two lists in whichever order they finish.
                Single.merge(getBookmarksFromNet(itemId), getBookmarksFromDb(itemId).first(listOf()))
                    .toObservable()
            }
            SourceType.DB_AND_NET -> {
                // The server is queried only when the stored list is empty, because concat
                // subscribes lazily and first stops at the first non-empty list. Three stored
                // bookmarks therefore return without a network call, and two empty results give an
                // empty list.
                Single.concat(
                    getBookmarksFromDb(itemId).first(listOf()),
                    getBookmarksFromNet(itemId)
                )
                    .filter { it.isNotEmpty() }
                    .first(listOf())
                    .toObservable()
            }
            SourceType.DB -> {
                getBookmarksFromDb(itemId)
            }
            SourceType.NET -> {
                getBookmarksFromNet(itemId).toObservable()
            }
        }
    }

    private fun getBookmarksFromDb(itemId: Int): Observable<List<BookmarkModel>> {
        return bookmarkDbRepository.getBookmarksForItem(itemId)
    }

    private fun getBookmarksFromNet(itemId: Int): Single<List<BookmarkModel>> {
        return bookmarkNetRepository.getBookmarksForItem(itemId)
            .onErrorReturnItem(listOf())
            .flatMap {
                bookmarkDbRepository.addSyncedBookmarksForBook(itemId, it).toSingleDefault(it)
            }
    }
}
