/*
 * Reacts to a Boolean result for one message, and acts only on false, by telling the presenter to
 * update that message's bot buttons.
 */
package io.jaldafen.android.presentation.mvp.dialog.presenter

import io.zaldara.cqandroid_lib.network.responses.messages.MessageData
import io.reactivex.functions.Consumer

class BotButtonsConsumer(
    private val presenter: DialogPresenter,
    private val message: MessageData
) : Consumer<Boolean> {
    override fun accept(isSuccess: Boolean) {
        if (!isSuccess) {
            // Both extra arguments are passed as null.
            presenter.updateBotButtons(message, null, null)
        }
    }
}
