/*
 * Declares adding one bookmark, answering with a single Int.
 */
package ru.talsalor.domain.usecases.bookmarks.interfaces

import io.reactivex.rxjava3.core.Single
import ru.talsalor.data.model.domain.BookmarkModel

interface AddBookmarkUseCase {
    fun execute(bookmarkModel: BookmarkModel): Single<Int>
}
