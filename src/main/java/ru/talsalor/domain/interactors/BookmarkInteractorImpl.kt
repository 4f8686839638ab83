/*
 * Bookmark facade that forwards each call to one collaborator and returns that collaborator's Rx
 * type unchanged. Reads, deletes and adds go to their use cases, while the last id comes straight
 * from the database repository. Nothing here adds scheduling, subscription or state, so callers
 * must subscribe and choose the threads themselves.
 */
package ru.talsalor.domain.interactors

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import ru.talsalor.data.model.domain.BookmarkModel
import ru.talsalor.domain.common.SourceType
import ru.talsalor.domain.interactors.interfaces.BookmarkInteractor
import ru.talsalor.domain.repository.local.BookmarkDbRepository
import ru.talsalor.domain.usecases.bookmarks.interfaces.AddBookmarkUseCase
import ru.talsalor.domain.usecases.bookmarks.interfaces.DeleteBookmarkUseCase
import ru.talsalor.domain.usecases.bookmarks.interfaces.GetBookmarksUseCase

class BookmarkInteractorImpl(
    private val deleteBookmarkUseCase: DeleteBookmarkUseCase,
    private val getBookmarkUseCase: GetBookmarksUseCase,
    private val addBookmarkUseCase: AddBookmarkUseCase,
    private val bookmarkDbRepository: BookmarkDbRepository
) : BookmarkInteractor {
    /**
     * Skips the use-case layer and reads the repository directly; the result is a list of ids, not
     * a single id.
     */
    override fun getLastId(): Single<List<Int>> {
        return bookmarkDbRepository.getLastId()
    }

    override fun getBookmarks(itemId: Int, sourceType: SourceType): Observable<List<BookmarkModel>> {
        return getBookmarkUseCase.execute(itemId, sourceType)
    }

    override fun deleteBookmark(bookmarkId: Int): Completable {
        return deleteBookmarkUseCase.execute(bookmarkId)
    }

    override fun addBookmark(bookmarkModel: BookmarkModel): Single<Int> {
        return addBookmarkUseCase.execute(bookmarkModel)
    }
}
