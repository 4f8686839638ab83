/*
 * Declares a parameterless bookmark update that reports only completion or failure.
 */
package ru.talsalor.domain.usecases.bookmarks.interfaces

import io.reactivex.rxjava3.core.Completable

interface UpdateBookmarksUseCase {
    fun execute(): Completable
}
