/*
 * Declares the commands specific to this screen. Both methods use AddToEndSingleStrategy, so only
 * the latest call of each is kept and replayed to a view that attaches later.
 */
package ru.talsalor.component.authorization.fragments.recovery.enteremail

import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.StateStrategyType

import ru.talsalor.presentation.global.BaseMvpView

@StateStrategyType(AddToEndSingleStrategy::class)
interface EnterEmailToRecoverView : BaseMvpView {
    @StateStrategyType(AddToEndSingleStrategy::class)
    fun initScreen(emailToPopulate: String)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun setRecoveryButtonEnabled(enable: Boolean)
}
