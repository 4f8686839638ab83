/*
 * Declares what the login-with-password presenter can ask of its screen: set the screen up and
 * enable or disable the login button, with Moxy keeping only the latest call of each kind.
 */
package ru.talsalor.component.authorization.fragments.login.singleapp.password

import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.StateStrategyType

import ru.talsalor.presentation.global.BaseMvpView

@StateStrategyType(AddToEndSingleStrategy::class)
interface EnterPasswordToLoginView : BaseMvpView {
    @StateStrategyType(AddToEndSingleStrategy::class)
    fun initScreen()

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun setLoginButtonState(enable: Boolean)
}
