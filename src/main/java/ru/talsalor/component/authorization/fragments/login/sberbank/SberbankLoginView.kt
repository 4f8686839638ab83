/*
 * Declares the bank sign-in view contract, adding nothing to BaseMvpView except marking it with
 * AddToEndSingleStrategy.
 */
package ru.talsalor.component.authorization.fragments.login.sberbank

import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.StateStrategyType

import ru.talsalor.presentation.global.BaseMvpView

@Deprecated(message = "Оффер отключён, логика на всякий случай пока остаётся")
@StateStrategyType(AddToEndSingleStrategy::class)
interface SberbankLoginView : BaseMvpView {
}
