/*
 * View contract for the corporate login screen: it inherits every method from BaseMvpView and sets
 * AddToEndSingleStrategy as default.
 */
package ru.talsalor.component.authorization.fragments.login.corporate

import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.StateStrategyType

import ru.talsalor.presentation.global.BaseMvpView

@StateStrategyType(AddToEndSingleStrategy::class)
interface CorporateLoginView: BaseMvpView {
}
