/*
 * Declares the screen contract HelpPresenter drives: a message list and a one-time email request,
 * on top of the base calls for messages, errors, progress, keyboard and screen-on. The annotations
 * set how HelpView$$State keeps each call for views that attach later.
 */
package ru.talsalor.component.authorization.fragments.help

import android.net.Uri
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategyType
import ru.talsalor.data.model.presentation.HelpMessagePresentationModel
import ru.talsalor.presentation.global.BaseMvpView

@StateStrategyType(AddToEndSingleStrategy::class)
interface HelpView : BaseMvpView {

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun initScreen(messages: List<HelpMessagePresentationModel>)

    /**
     * A one-time strategy means this request is delivered once and is not replayed when the view
     * is recreated.
     */
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun sendEmailToSupport(
        supportEmail: String,
        messageSubject: String,
        messageText: String,
        images: ArrayList<Uri>?
    )
}
