/*
 * Declares the contract the test result presenter drives on top of BaseMvpView: a toolbar title,
 * the rendered result content and an offline-screen toggle. All three methods use
 * AddToEndSingleStrategy, so only the latest call of each is replayed to a newly attached view.
 */
package ru.talsalor.component.itemdetail.screens.test.result

import android.text.Spannable

import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.StateStrategyType

import ru.talsalor.data.model.presentation.ItemViewModel
import ru.talsalor.presentation.global.BaseMvpView

@StateStrategyType(AddToEndSingleStrategy::class)
interface TestResultView: BaseMvpView {

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun initToolbar(title: String)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun initScreen(
        testResultSubtitle: String,
        testResultScoreText: Spannable,
        testResultScoreTitle: String,
        testResultDescription: String,
        advice: String,
        imageUrl: String,
        itemModels: List<ItemViewModel>,
        openAllButtonColor: Int
    )

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showInternetNotAvailableScreen(show: Boolean)

}
