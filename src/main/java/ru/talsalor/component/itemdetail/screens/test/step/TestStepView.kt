package ru.talsalor.component.itemdetail.screens.test.step

import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategyType
import ru.talsalor.data.model.domain.TestAnswerModel
import ru.talsalor.presentation.global.BaseMvpView

/**
 * One question of a test at a time. A reattached view gets the toolbar and the current question
 * again; clearing and the exit dialog run once.
 */
@StateStrategyType(AddToEndSingleStrategy::class)
interface TestStepView : BaseMvpView {

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun initToolbar(title: String?)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun initScreen(
        imageUrl: String,
        questionId: Int,
        questionText: String,
        answers: List<TestAnswerModel>,
        questionCurrentCount: Int,
        questionTotalCount: Int,
        currentMaximalQuestionsCount: Int
    )

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun clearScreen()

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showExitConfirmationDialog(
        title: String,
        message: String,
        negativeButtonText: String,
        positiveButtonText: String
    )
}
