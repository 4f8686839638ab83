/*
 * Builds a RefreshItemsUseCaseImpl for Koin from the item database and item network repositories.
 * These are the same pair that the wishlist items factory resolves.
 */
package ru.talsalor.di

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import ru.talsalor.domain.repository.interfaces.local.ItemDbRepository
import ru.talsalor.domain.repository.net.ItemNetRepository
import ru.talsalor.domain.usecases.items.RefreshItemsUseCaseImpl
import ru.talsalor.domain.usecases.items.interfaces.RefreshItemsUseCase

internal object RefreshItemsUseCaseFactory : Function2<Scope, DefinitionParameters, RefreshItemsUseCase> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): RefreshItemsUseCase {
        // The arguments are positional, with the database repository first and the network
        // repository second, matching the constructor of RefreshItemsUseCaseImpl.
        return RefreshItemsUseCaseImpl(
            scope.get<ItemDbRepository>(),
            scope.get<ItemNetRepository>(),
        )
    }
}
