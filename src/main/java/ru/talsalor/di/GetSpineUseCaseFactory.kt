/*
 * Builds a GetSpineUseCaseImpl for Koin whose only dependency is the spine network repository,
 * resolved from the given scope.
 */
package ru.talsalor.di

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import ru.talsalor.domain.repository.interfaces.net.SpineNetRepository
import ru.talsalor.domain.usecases.spine.GetSpineUseCaseImpl
import ru.talsalor.domain.usecases.spine.intefaces.GetSpineUseCase

/**
 * Factory that creates [GetSpineUseCase]
 */
internal object GetSpineUseCaseFactory : Function2<Scope, DefinitionParameters, GetSpineUseCase> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): GetSpineUseCase {
        // If the scope holds no SpineNetRepository definition, Koin throws here and no use case is
        // created.
        return GetSpineUseCaseImpl(scope.get<SpineNetRepository>())
    }
}
