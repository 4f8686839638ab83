/*
 * Builds an UpdateWishlistUseCaseImpl for Koin from the item database repository, the item network
 * repository and the inventory interactor taken from the given scope.
 */
package ru.talsalor.di

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import ru.talsalor.domain.interactors.interfaces.InventoryInteractor
import ru.talsalor.domain.repository.interfaces.local.ItemDbRepository
import ru.talsalor.domain.repository.net.ItemNetRepository
import ru.talsalor.domain.usecases.wishlist.UpdateWishlistUseCaseImpl
import ru.talsalor.domain.usecases.wishlist.interfaces.UpdateWishlistUseCase

/**
 * Factory that creates [UpdateWishlistUseCase]
 */
internal object UpdateWishlistUseCaseFactory : Function2<Scope, DefinitionParameters, UpdateWishlistUseCase> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): UpdateWishlistUseCase {
        // This dependency list is the same as in UpdateInventoryUseCaseFactory and
        // GetGiftUseCaseFactory, and only the constructed class differs. If any of the three
        // lookups fails, Koin throws before the use case exists.
        return UpdateWishlistUseCaseImpl(
            scope.get<ItemDbRepository>(),
            scope.get<ItemNetRepository>(),
            scope.get<InventoryInteractor>(),
        )
    }
}
