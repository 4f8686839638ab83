/*
 * Declares the screen's view commands for the email and password registration steps; unless a
 * method overrides it, each uses AddToEndStrategy and is replayed on reattach.
 */
package ru.talsalor.component.authorization.fragments.registration.enteremail

import moxy.viewstate.strategy.AddToEndStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategyType

import ru.talsalor.data.model.presentation.OfferPresentationModel
import ru.talsalor.presentation.global.BaseMvpView

@StateStrategyType(AddToEndStrategy::class)
interface EnterEmailToRegisterView : BaseMvpView {
    fun initScreen()
    fun setEnterEmailScreenState()
    fun setEnterPasswordScreenState(licenseText: String)
    fun showOfferViewGroup(offerModel: OfferPresentationModel?)
    fun setRegisterButtonState(enable: Boolean)
    /**
     * Field errors are one-shot: delivered once, then dropped, so a recreated view does not repeat
     * them.
     */
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showEmailFieldError(message: String?)
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showPasswordFieldError(message: String?)
}
