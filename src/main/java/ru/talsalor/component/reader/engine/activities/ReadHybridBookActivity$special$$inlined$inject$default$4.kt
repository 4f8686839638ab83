/*
 * Exposes the NoteInteractor lookup as a callable. Resolution happens only when invoke runs, and
 * nothing is kept afterwards, so repeated calls query the default scope again.
 */
package ru.talsalor.component.reader.engine.activities

import android.content.ComponentCallbacks
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import ru.talsalor.domain.interactors.interfaces.NoteInteractor

/** Resolves [NoteInteractor] from the default Koin scope of [callbacks]. */
class NoteInteractorProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : kotlin.jvm.functions.Function0<NoteInteractor> {

    /**
     * Uses the qualifier and parameter factory captured at construction; a missing definition
     * makes Koin throw here.
     */
    override fun invoke(): NoteInteractor {
        return callbacks.getDefaultScope().get<NoteInteractor>(qualifier, parameters)
    }
}
