/*
 * Runs a test one question at a time. Questions are sorted once at construction, currentIndex
 * points at the shown one, and answers collects one AnswerData per answered question, in order.
 * Each accepted answer waits ANSWER_DELAY_MS and then either clears the screen and shows the next
 * question, or replaces this screen with the result screen, which gets a copy of all answers. A
 * model without a test gives an empty list, so no question is shown.
 */
package ru.talsalor.component.itemdetail.screens.test.step

import com.github.terrakok.cicerone.Router
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import java.util.concurrent.TimeUnit
import moxy.InjectViewState
import ru.talsalor.R
import ru.talsalor.Screens
import ru.talsalor.data.model.domain.TestQuestionModel
import ru.talsalor.data.model.net.AnswerData
import ru.talsalor.data.model.presentation.ItemViewModel
import ru.talsalor.domain.interactors.interfaces.AnalyticsInteractor
import ru.talsalor.domain.repository.interfaces.local.ResourcesRepository
import ru.talsalor.environment.Settings
import ru.talsalor.presentation.global.BasePresenter

/**
 * Walks through the test's questions in their sort order, one answer per question, and replaces
 * itself with the result screen once the last question is answered.
 */
@InjectViewState
class TestStepPresenter(
    private val itemId: Int,
    private val itemModel: ItemViewModel?,
    private val router: Router,
    resourcesRepository: ResourcesRepository,
    analyticsInteractor: AnalyticsInteractor,
    settings: Settings
) : BasePresenter<TestStepView>(resourcesRepository, analyticsInteractor, settings) {

    /**
     * A null model, test or question list gives an empty list instead of failing.
     */
    private val questions: List<TestQuestionModel> =
        itemModel?.test?.questions?.sortedBy { it.sort } ?: emptyList()

    private val answers = ArrayList<AnswerData>()

    private var currentIndex = 0

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()

        viewState.initToolbar(itemModel?.name)
        showQuestion()
    }

    fun onAnswerClicked(questionId: Int, answerId: Int) {
        // Only the first answer to the shown question counts; the next question follows after a
        // short pause so the tick on the pressed button is seen.
        if (questions.getOrNull(currentIndex)?.id != questionId || answers.size > currentIndex) return
        // answers.size stays at currentIndex + 1 until the timer fires. Example: at index 2 the
        // list grows from 2 to 3, so later taps fail the guard until the index becomes 3.
        answers.add(AnswerData(questionId, answerId))

        connect(
            Completable.timer(ANSWER_DELAY_MS, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // The index moves only after the delay, on the main thread. On the last
                    // question it reaches questions.size, and control goes to the result screen.
                    currentIndex++
                    if (currentIndex < questions.size) {
                        viewState.clearScreen()
                        showQuestion()
                    } else {
                        // toList hands the result screen a separate list rather than the
                        // presenter's own.
                        router.replaceScreen(Screens.TestResult(itemId, itemModel, answers.toList()))
                    }
                }
        )
    }

    /**
     * Only asks for confirmation; the actual exit happens in onConfirmExitButtonClicked.
     */
    fun onBackPressed() {
        viewState.showExitConfirmationDialog(
            resourcesRepository.getString(R.string.card_test_2_exit_title),
            resourcesRepository.getString(R.string.card_test_2_exit_message),
            resourcesRepository.getString(R.string.card_test_2_exit_cancel),
            resourcesRepository.getString(R.string.card_test_2_exit_confirm)
        )
    }

    fun onConfirmExitButtonClicked() {
        router.exit()
    }

    private fun showQuestion() {
        val question = questions.getOrNull(currentIndex) ?: return

        // Uses the widest image; with no images the URL is an empty string.
        viewState.initScreen(
            question.images.maxByOrNull { it.width }?.url ?: "",
            question.id,
            question.text,
            question.answers.sortedBy { it.sort },
            currentIndex + 1,
            questions.size,
            MAX_ANSWERS_COUNT
        )
    }

    companion object {
        // The step layout has six answer buttons.
        private const val MAX_ANSWERS_COUNT = 6
        private const val ANSWER_DELAY_MS = 400L
    }
}
