/*
 * Declares the test detail screen's view calls on top of BaseMvpView. AddToEndSingleStrategy on
 * the interface and on both methods keeps only the latest toolbar title and screen content for
 * replay to reattached views.
 */
package ru.talsalor.component.itemdetail.screens.test.detail

import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.StateStrategyType
import ru.talsalor.presentation.global.BaseMvpView

@StateStrategyType(AddToEndSingleStrategy::class)
interface TestDetailView : BaseMvpView {

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun initToolbar(title: String)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun initScreen(
            testName: String,
            topTitle: String,
            imageUrl: String,
            bottomTitle: String)
}
