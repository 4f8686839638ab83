/*
 * Wraps a Koin lookup of GetItemsByIdsUseCase in a no-argument function. Each call does a fresh
 * lookup in the default scope. Whether the same object comes back depends on how the module
 * declares it.
 */
package ru.talsalor.component.reader.engine.activities

import android.content.ComponentCallbacks
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import ru.talsalor.domain.usecases.items.interfaces.GetItemsByIdsUseCase

/** Resolves [GetItemsByIdsUseCase] from the default Koin scope of [callbacks]. */
class GetItemsByIdsUseCaseProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : kotlin.jvm.functions.Function0<GetItemsByIdsUseCase> {

    /**
     * The stored qualifier and parameters are passed on unchanged; Koin throws when no matching
     * definition is registered.
     */
    override fun invoke(): GetItemsByIdsUseCase {
        return callbacks.getDefaultScope().get<GetItemsByIdsUseCase>(qualifier, parameters)
    }
}
