/*
 * Logs any error from SendNormalMessageConsumer's reload chain under the presenter's tag. The view
 * is not told.
 */
package io.jaldafen.android.presentation.mvp.dialog.presenter

import io.jaldafen.android.core.util.Log
import io.reactivex.functions.Consumer

internal class SendNormalMessageErrorHandler(private val consumer: SendNormalMessageConsumer) : Consumer<Throwable> {

    override fun accept(e: Throwable) {
        Log.e(consumer.presenter.tag, e)
    }

}
