/*
 * Adds two screen commands to BaseMvpView. Both use AddToEndSingleStrategy, so a reattached view
 * receives only the latest initScreen and the latest setLoginButtonEnabled.
 */
package ru.talsalor.component.authorization.fragments.login.singleapp.enteremail

import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.StateStrategyType
import ru.talsalor.presentation.global.BaseMvpView

@StateStrategyType(AddToEndSingleStrategy::class)
interface EnterEmailToLoginView : BaseMvpView {

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun initScreen(isSingleapp: Boolean)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun setLoginButtonEnabled(enable: Boolean)
}
