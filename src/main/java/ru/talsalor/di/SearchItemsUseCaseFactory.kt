/*
 * Builds a SearchItemsUseCaseImpl for Koin, and this use case has the widest set of inputs among
 * the use case factories here. It takes the item database and network repositories, the progress
 * database repository, a badge use case and an inventory items use case, all resolved from the
 * given scope.
 */
package ru.talsalor.di

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import ru.talsalor.domain.repository.interfaces.local.ItemDbRepository
import ru.talsalor.domain.repository.interfaces.local.ProgressDbRepository
import ru.talsalor.domain.repository.net.ItemNetRepository
import ru.talsalor.domain.usecases.badges.interfaces.GetBadgeUseCase
import ru.talsalor.domain.usecases.inventory.interfaces.GetInventoryItemsUseCase
import ru.talsalor.domain.usecases.items.SearchItemsUseCaseImpl
import ru.talsalor.domain.usecases.items.interfaces.SearchItemsUseCase

/**
 * Factory that creates [SearchItemsUseCase]
 */
internal object SearchItemsUseCaseFactory : Function2<Scope, DefinitionParameters, SearchItemsUseCase> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): SearchItemsUseCase {
        // Kotlin evaluates these arguments left to right, so the three repositories are resolved
        // before the two use cases. A failed lookup throws before the constructor runs.
        return SearchItemsUseCaseImpl(
            scope.get<ItemDbRepository>(),
            scope.get<ItemNetRepository>(),
            scope.get<ProgressDbRepository>(),
            scope.get<GetBadgeUseCase>(),
            scope.get<GetInventoryItemsUseCase>()
        )
    }
}
