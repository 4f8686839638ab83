/*
 * Declares loading an item's bookmarks as a stream of lists; callers that omit the source get
 * DB_AND_NET.
 */
package ru.talsalor.domain.usecases.bookmarks.interfaces

import io.reactivex.rxjava3.core.Observable
import ru.talsalor.data.model.domain.BookmarkModel
import ru.talsalor.domain.common.SourceType

interface GetBookmarksUseCase {
    fun execute(itemId: Int, sourceType: SourceType = SourceType.DB_AND_NET): Observable<List<BookmarkModel>>
}
