/*
 * Makes NetworkStateReceiver available through a Function0 that resolves it from Koin on demand.
 * It keeps only the callbacks, qualifier and parameter factory, never the receiver itself.
 */
package ru.talsalor.component.reader.engine.activities

import android.content.ComponentCallbacks
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import ru.talsalor.environment.receivers.NetworkStateReceiver

/** Resolves [NetworkStateReceiver] from the default Koin scope of [callbacks]. */
class NetworkStateReceiverProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : kotlin.jvm.functions.Function0<NetworkStateReceiver> {

    /**
     * A fresh lookup per call: if the module declares a factory, every call yields a different
     * receiver.
     */
    override fun invoke(): NetworkStateReceiver {
        return callbacks.getDefaultScope().get<NetworkStateReceiver>(qualifier, parameters)
    }
}
