/*
 * Builds an UpdateBookmarksUseCaseImpl for Koin from the local bookmark database repository and
 * the bookmark network repository taken from the given scope.
 */
package ru.talsalor.di

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import ru.talsalor.domain.repository.interfaces.net.BookmarkNetRepository
import ru.talsalor.domain.repository.local.BookmarkDbRepository
import ru.talsalor.domain.usecases.bookmarks.UpdateBookmarksUseCaseImpl
import ru.talsalor.domain.usecases.bookmarks.interfaces.UpdateBookmarksUseCase

/**
 * Factory that creates [UpdateBookmarksUseCase]
 */
internal object UpdateBookmarksUseCaseFactory : Function2<Scope, DefinitionParameters, UpdateBookmarksUseCase> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): UpdateBookmarksUseCase {
        // Here the database repository comes first and the network repository second.
        // UpdateNotesUseCaseFactory passes its pair the other way round, so each call follows its
        // own constructor rather than a shared order.
        return UpdateBookmarksUseCaseImpl(
            scope.get<BookmarkDbRepository>(),
            scope.get<BookmarkNetRepository>(),
        )
    }
}
