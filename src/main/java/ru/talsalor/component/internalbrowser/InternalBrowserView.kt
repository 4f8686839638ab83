/*
 * Declares the browser screen's view contract: initScreen keeps only its newest call for replay to
 * re-attached views, while every initActionBar call is kept and replayed in order.
 */
package ru.talsalor.component.internalbrowser

import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.AddToEndStrategy
import moxy.viewstate.strategy.StateStrategyType
import ru.talsalor.presentation.global.BaseMvpView

@StateStrategyType(AddToEndSingleStrategy::class)
interface InternalBrowserView: BaseMvpView {

    @StateStrategyType(AddToEndStrategy::class)
    fun initActionBar(title: String)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun initScreen(url: String)

}
