/*
 * Declares the commands the presenter sends to the confirmation screen, each with a Moxy strategy
 * that decides how it is replayed to a view that attaches later.
 */
package ru.talsalor.component.authorization.fragments.registration.finish

import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.AddToEndStrategy
import moxy.viewstate.strategy.StateStrategyType
import ru.talsalor.presentation.global.BaseMvpView

@StateStrategyType(AddToEndSingleStrategy::class)
interface RegistrationFinishView : BaseMvpView {

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun initScreen()

    /**
     * AddToEnd keeps every call, so each countdown tick is queued.
     */
    @StateStrategyType(AddToEndStrategy::class)
    fun setTimerState(timeString: String?)
}
