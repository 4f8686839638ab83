/*
 * Declares the recovery-finish screen's own calls on top of BaseMvpView; the annotations choose
 * how each call is kept for replay when the view reattaches.
 */
package ru.talsalor.component.authorization.fragments.recovery.finish

import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.AddToEndStrategy
import moxy.viewstate.strategy.StateStrategyType

import ru.talsalor.presentation.global.BaseMvpView

@StateStrategyType(AddToEndSingleStrategy::class)
interface RecoveryFinishView : BaseMvpView {

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun initScreen()

    @StateStrategyType(AddToEndStrategy::class)
    fun setTimerState(timeString: String?)
}
