/*
 * Accepts any Throwable and discards it without logging or rethrowing.
 */
package io.jaldafen.android.presentation.mvp.dialog.presenter

import io.reactivex.functions.Consumer

object PickerErrorConsumer : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
    }
}
