package ru.talsalor.component.authorization.fragments.login.singleapp.openmail

import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategyType
import ru.talsalor.presentation.global.BaseMvpView

/**
 * AddToEndSingleStrategy keeps only the latest call of each command and replays it to a newly
 * attached view. The chooser dialog command runs only once and is not replayed after recreation.
 */
@StateStrategyType(AddToEndSingleStrategy::class)
interface LoginOpenMailView : BaseMvpView {

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun initScreen(email: String)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun openMailClientChooserScreen(email: String)
}
