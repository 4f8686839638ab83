/*
 * Builds a GetGiftUseCaseImpl for Koin from the item database repository, the item network
 * repository and the inventory interactor, all resolved from the given scope.
 */
package ru.talsalor.di

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import ru.talsalor.domain.interactors.interfaces.InventoryInteractor
import ru.talsalor.domain.repository.interfaces.local.ItemDbRepository
import ru.talsalor.domain.repository.net.ItemNetRepository
import ru.talsalor.domain.usecases.items.GetGiftUseCaseImpl
import ru.talsalor.domain.usecases.items.interfaces.GetGiftUseCase

/**
 * Factory that creates [GetGiftUseCase]
 */
internal object GetGiftUseCaseFactory : Function2<Scope, DefinitionParameters, GetGiftUseCase> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): GetGiftUseCase {
        // Kotlin evaluates these arguments left to right, so if any type has no definition in the
        // scope, Koin throws before the constructor runs.
        return GetGiftUseCaseImpl(
            scope.get<ItemDbRepository>(),
            scope.get<ItemNetRepository>(),
            scope.get<InventoryInteractor>(),
        )
    }
}
