/*
 * Declares the calls a presenter makes on the main screen, and through the annotations how each
 * call is kept for views that attach later. Calls default to AddToEndSingleStrategy, so a
 * reattached view replays only the latest call of each kind. The vote window, the additional
 * action and the store page run once. Every show and hide of the no-internet label replays in
 * order.
 */
package ru.talsalor.component.main

import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.AddToEndStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategyType
import ru.talsalor.environment.Settings
import ru.talsalor.presentation.global.BaseMvpView

@StateStrategyType(value = AddToEndSingleStrategy::class)
interface MainScreenView : BaseMvpView {

    fun initScreen(
        showcaseTitle: String,
        myCollectionTitle: String,
        accentColor: Int
    )

    fun updateToolbar(title: String, userIconVisible: Boolean, userIconUrl: String?)

    fun selectTab(tabScreenKey: String, userIconUrl: String?, onTabSelected: () -> Unit)

    @StateStrategyType(value = OneExecutionStateStrategy::class)
    fun showVoteWindow(settings: Settings, onVoteStarsClicked: (Int) -> Unit)

    @StateStrategyType(value = OneExecutionStateStrategy::class)
    fun invokeAdditionalAction()

    @StateStrategyType(value = OneExecutionStateStrategy::class)
    fun goToGooglePlayAppPage(url: String)

    @StateStrategyType(value = AddToEndStrategy::class)
    fun showNoInternetLabel()

    @StateStrategyType(value = AddToEndStrategy::class)
    fun hideNoInternetLabel()
}
