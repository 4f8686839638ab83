/*
 * Wraps the ReadBookInteractor lookup in a callable. Resolution is postponed to invoke, and each
 * call goes back to the default scope of the stored component callbacks.
 */
package ru.talsalor.component.reader.engine.activities

import android.content.ComponentCallbacks
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import ru.talsalor.domain.interactors.interfaces.ReadBookInteractor

/** Resolves [ReadBookInteractor] from the default Koin scope of [callbacks]. */
class ReadBookInteractorProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : kotlin.jvm.functions.Function0<ReadBookInteractor> {

    /**
     * The stored qualifier picks among several ReadBookInteractor definitions; an unmatched one
     * makes Koin throw.
     */
    override fun invoke(): ReadBookInteractor {
        return callbacks.getDefaultScope().get<ReadBookInteractor>(qualifier, parameters)
    }
}
