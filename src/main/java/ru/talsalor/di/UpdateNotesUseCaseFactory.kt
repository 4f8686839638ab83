/*
 * Builds an UpdateNotesUseCaseImpl for Koin from the note network repository and the local note
 * database repository taken from the given scope.
 */
package ru.talsalor.di

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import ru.talsalor.domain.repository.interfaces.net.NoteNetRepository
import ru.talsalor.domain.repository.local.NoteDbRepository
import ru.talsalor.domain.usecases.notes.UpdateNotesUseCaseImpl
import ru.talsalor.domain.usecases.notes.interfaces.UpdateNotesUseCase

/**
 * Factory that creates [UpdateNotesUseCase]
 */
internal object UpdateNotesUseCaseFactory : Function2<Scope, DefinitionParameters, UpdateNotesUseCase> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): UpdateNotesUseCase {
        // Unlike the bookmark factory, this call passes the network repository first and the
        // database repository second, matching the constructor of UpdateNotesUseCaseImpl.
        return UpdateNotesUseCaseImpl(
            scope.get<NoteNetRepository>(),
            scope.get<NoteDbRepository>(),
        )
    }
}
