/*
 * Builds an UpdateInventoryUseCaseImpl for Koin from the item database repository, the item
 * network repository and the inventory interactor. The gift and wishlist update factories resolve
 * these same three dependencies in the same order.
 */
package ru.talsalor.di

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import ru.talsalor.domain.interactors.interfaces.InventoryInteractor
import ru.talsalor.domain.repository.interfaces.local.ItemDbRepository
import ru.talsalor.domain.repository.net.ItemNetRepository
import ru.talsalor.domain.usecases.inventory.UpdateInventoryUseCaseImpl
import ru.talsalor.domain.usecases.inventory.interfaces.UpdateInventoryUseCase

/**
 * Factory that creates [UpdateInventoryUseCase]
 */
internal object UpdateInventoryUseCaseFactory : Function2<Scope, DefinitionParameters, UpdateInventoryUseCase> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): UpdateInventoryUseCase {
        // Each get call looks up its type without a qualifier name, and a missing definition makes
        // Koin throw before the use case is built.
        return UpdateInventoryUseCaseImpl(
            scope.get<ItemDbRepository>(),
            scope.get<ItemNetRepository>(),
            scope.get<InventoryInteractor>(),
        )
    }
}
