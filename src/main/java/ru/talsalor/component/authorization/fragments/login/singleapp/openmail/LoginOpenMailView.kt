package ru.talsalor.component.authorization.fragments.login.singleapp.openmail

import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.StateStrategyType
import ru.talsalor.presentation.global.BaseMvpView

/**
 * AddToEndSingleStrategy keeps only the latest call of each command and replays it to a newly
 * attached view. After recreation the chooser dialog opens again.
 */
@StateStrategyType(AddToEndSingleStrategy::class)
interface LoginOpenMailView : BaseMvpView {

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun initScreen(email: String)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun openMailClientChooserScreen(email: String)
}
