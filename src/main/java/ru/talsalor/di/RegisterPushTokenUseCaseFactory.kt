/*
 * Builds a RegisterPushTokenUseCaseImpl for Koin from the auth interactor and the Settings object
 * held in the given scope.
 */
package ru.talsalor.di

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import ru.talsalor.domain.interactors.interfaces.AuthInteractor
import ru.talsalor.domain.usecases.token.RegisterPushTokenUseCaseImpl
import ru.talsalor.domain.usecases.token.interfaces.RegisterPushTokenUseCase
import ru.talsalor.environment.Settings

/**
 * Factory that creates [RegisterPushTokenUseCase]
 */
internal object RegisterPushTokenUseCaseFactory : Function2<Scope, DefinitionParameters, RegisterPushTokenUseCase> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): RegisterPushTokenUseCase {
        // Settings is taken from the scope rather than created here, so the use case receives
        // whichever Settings instance Koin provides.
        return RegisterPushTokenUseCaseImpl(
            scope.get<AuthInteractor>(),
            scope.get<Settings>(),
        )
    }
}
