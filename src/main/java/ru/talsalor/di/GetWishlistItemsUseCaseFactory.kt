/*
 * Builds a GetWishlistItemsUseCaseImpl for Koin by pairing the local item database repository with
 * the item network repository, both taken from the given scope.
 */
package ru.talsalor.di

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import ru.talsalor.domain.repository.interfaces.local.ItemDbRepository
import ru.talsalor.domain.repository.net.ItemNetRepository
import ru.talsalor.domain.usecases.wishlist.GetWishlistItemsUseCaseImpl
import ru.talsalor.domain.usecases.wishlist.interfaces.GetWishlistItemsUseCase

/**
 * Factory that creates [GetWishlistItemsUseCase]
 */
internal object GetWishlistItemsUseCaseFactory : Function2<Scope, DefinitionParameters, GetWishlistItemsUseCase> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): GetWishlistItemsUseCase {
        // The database repository goes first and the network repository second, which follows the
        // constructor order of GetWishlistItemsUseCaseImpl.
        return GetWishlistItemsUseCaseImpl(
            scope.get<ItemDbRepository>(),
            scope.get<ItemNetRepository>(),
        )
    }
}
