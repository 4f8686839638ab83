/*
 * Defers getting StatisticsInteractor from Koin until the function is called. Each call performs
 * its own lookup in the default scope of the held component callbacks.
 */
package ru.talsalor.component.reader.engine.activities

import android.content.ComponentCallbacks
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import ru.talsalor.domain.interactors.interfaces.StatisticsInteractor

/** Resolves [StatisticsInteractor] from the default Koin scope of [callbacks]. */
class StatisticsInteractorProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : kotlin.jvm.functions.Function0<StatisticsInteractor> {

    /**
     * When qualifier is null, the unqualified StatisticsInteractor definition is used; with no
     * definition at all Koin throws.
     */
    override fun invoke(): StatisticsInteractor {
        return callbacks.getDefaultScope().get<StatisticsInteractor>(qualifier, parameters)
    }
}
