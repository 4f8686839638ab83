/*
 * Resolves Settings from Koin only when called, as a Function0. Each invoke queries the default
 * scope again and keeps nothing.
 */
package ru.talsalor.component.reader.engine.activities

import android.content.ComponentCallbacks
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import ru.talsalor.environment.Settings

/** Resolves [Settings] from the default Koin scope of [callbacks]. */
class SettingsProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : kotlin.jvm.functions.Function0<Settings> {

    /**
     * Passing the captured qualifier and parameters lets callers pick a specific Settings
     * definition.
     */
    override fun invoke(): Settings {
        return callbacks.getDefaultScope().get<Settings>(qualifier, parameters)
    }
}
