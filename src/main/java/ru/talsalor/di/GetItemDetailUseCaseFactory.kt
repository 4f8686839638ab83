/*
 * Builds a GetItemDetailUseCaseImpl for Koin from two other use cases and the progress interactor,
 * all resolved from the given scope. One use case gives the categories for an item, and the other
 * fetches items by their ids.
 */
package ru.talsalor.di

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import ru.talsalor.domain.interactors.interfaces.ProgressInteractor
import ru.talsalor.domain.usecases.categories.interfaces.GetCategoriesForItemUseCase
import ru.talsalor.domain.usecases.items.GetItemDetailUseCaseImpl
import ru.talsalor.domain.usecases.items.interfaces.GetItemDetailUseCase
import ru.talsalor.domain.usecases.items.interfaces.GetItemsByIdsUseCase

/**
 * Factory that creates [GetItemDetailUseCase]
 */
internal object GetItemDetailUseCaseFactory : Function2<Scope, DefinitionParameters, GetItemDetailUseCase> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): GetItemDetailUseCase {
        // The arguments are positional and must follow the constructor order of
        // GetItemDetailUseCaseImpl. The two nested use cases are resolved through the same scope,
        // so Koin builds them through their own definitions.
        return GetItemDetailUseCaseImpl(
            scope.get<GetCategoriesForItemUseCase>(),
            scope.get<GetItemsByIdsUseCase>(),
            scope.get<ProgressInteractor>(),
        )
    }
}
