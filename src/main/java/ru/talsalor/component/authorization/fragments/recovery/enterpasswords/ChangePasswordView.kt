/*
 * Defines the view contract on top of BaseMvpView. initScreen is kept and replayed to views that
 * attach later, while the two field-error calls run once each. A null message clears that field's
 * error.
 */
package ru.talsalor.component.authorization.fragments.recovery.enterpasswords

import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategyType

import ru.talsalor.presentation.global.BaseMvpView

@StateStrategyType(AddToEndSingleStrategy::class)
interface ChangePasswordView : BaseMvpView {
    @StateStrategyType(AddToEndSingleStrategy::class)
    fun initScreen(changePassword: Boolean, passwordHint: String)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showNewPasswordFieldError(message: String?)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showConfirmPasswordFieldError(message: String?)
}
