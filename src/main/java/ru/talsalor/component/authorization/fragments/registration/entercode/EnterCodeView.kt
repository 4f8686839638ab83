/*
 * Declares the screen-specific view calls for the enter-code screen on top of BaseMvpView; under
 * AddToEndSingleStrategy the last call of each is kept and replayed to re-attaching views.
 */
package ru.talsalor.component.authorization.fragments.registration.entercode

import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.StateStrategyType

import ru.talsalor.presentation.global.BaseMvpView

@StateStrategyType(AddToEndSingleStrategy::class)
interface EnterCodeView : BaseMvpView {

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun initScreen()

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun setEnterCompanyCodeButtonEnabled(enable: Boolean)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun switchSubtextToCannotRegister()
}
