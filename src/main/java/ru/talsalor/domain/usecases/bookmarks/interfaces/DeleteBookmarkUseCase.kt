/*
 * Declares deleting a bookmark by its id, signalling only completion or failure.
 */
package ru.talsalor.domain.usecases.bookmarks.interfaces

import io.reactivex.rxjava3.core.Completable

interface DeleteBookmarkUseCase {
    fun execute(bookmarkId: Int): Completable
}
