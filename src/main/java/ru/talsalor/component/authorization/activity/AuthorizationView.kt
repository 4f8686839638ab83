/*
 * Lists the commands sent to the view: AddToEndSingle commands are kept and replayed on reattach,
 * while updateStatusBarAlert uses OneExecution and is applied once.
 */
package ru.talsalor.component.authorization.activity

import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategyType

import ru.talsalor.presentation.global.BaseMvpView

@StateStrategyType(AddToEndSingleStrategy::class)
interface AuthorizationView : BaseMvpView {

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showStatusBarAlert()

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun hideStatusBarAlert()

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun updateStatusBarAlert()

}
