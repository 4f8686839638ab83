/*
 * Supplies AnalyticsInteractor as a Function0, deferring resolution until the function is called.
 * Each call repeats the default-scope lookup rather than keeping a reference between calls.
 */
package ru.talsalor.component.reader.engine.activities

import android.content.ComponentCallbacks
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import ru.talsalor.domain.interactors.interfaces.AnalyticsInteractor

/** Resolves [AnalyticsInteractor] from the default Koin scope of [callbacks]. */
class AnalyticsInteractorProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : kotlin.jvm.functions.Function0<AnalyticsInteractor> {

    /**
     * Koin throws at this point if no AnalyticsInteractor definition matches the stored qualifier,
     * so failures surface on first use.
     */
    override fun invoke(): AnalyticsInteractor {
        return callbacks.getDefaultScope().get<AnalyticsInteractor>(qualifier, parameters)
    }
}
