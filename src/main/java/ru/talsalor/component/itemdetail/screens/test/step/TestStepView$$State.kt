/*
 * Records and forwards the calls the presenter makes on TestStepView, and the strategy attached to
 * each command decides what a view attaching later still receives. Toolbar and question commands
 * use AddToEndSingle. Clearing, the exit dialog, progress, the keyboard and keep-screen-on use
 * OneExecution. Messages, errors and hideError use Skip. Every method follows the same order:
 * beforeApply, then forward to the views, then afterApply.
 */
package ru.talsalor.component.itemdetail.screens.test.step

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.SkipStrategy
import ru.talsalor.data.model.domain.TestAnswerModel
import ru.talsalor.presentation.global.ErrorType

/**
 * Each call is wrapped in a command, passed to the strategy, and then forwarded to every attached
 * view. Views attached later get what the strategy kept.
 */
class `TestStepView$$State` : MvpViewState<TestStepView>(), TestStepView {

    /**
     * AddToEndSingle keeps only the latest initToolbar, so a view attaching later gets the current
     * title once.
     */
    override fun initToolbar(title: String?) {
        val command = InitToolbarCommand(title)
        this.viewCommands.beforeApply(command)
        // Returning here skips afterApply, so with no view attached, beforeApply alone decides
        // what is kept.
        if (this.hasNotView()) return
        for (it in this.views) {
            // Loops over every attached view, so several views receive the same call.
            it.initToolbar(title)
        }
        this.viewCommands.afterApply(command)
    }

    override fun initScreen(
        imageUrl: String,
        questionId: Int,
        questionText: String,
        answers: List<TestAnswerModel>,
        questionCurrentCount: Int,
        questionTotalCount: Int,
        currentMaximalQuestionsCount: Int
    ) {
        // Each question replaces the previous one in the queue, so a recreated view redraws only
        // the current question.
        val command = InitScreenCommand(imageUrl, questionId, questionText, answers, questionCurrentCount, questionTotalCount, currentMaximalQuestionsCount)
        this.viewCommands.beforeApply(command)
        if (this.hasNotView()) return
        for (it in this.views) {
            // Forwards the one-based question number, the total and the button count exactly as
            // the presenter passed them.
            it.initScreen(imageUrl, questionId, questionText, answers, questionCurrentCount, questionTotalCount, currentMaximalQuestionsCount)
        }
        this.viewCommands.afterApply(command)
    }

    override fun clearScreen() {
        // OneExecution keeps the command until it reaches a view and then drops it, so the clear
        // is not repeated on a later attach.
        val command = ClearScreenCommand()
        this.viewCommands.beforeApply(command)
        if (this.hasNotView()) return
        for (it in this.views) {
            it.clearScreen()
        }
        this.viewCommands.afterApply(command)
    }

    override fun showExitConfirmationDialog(title: String, message: String, negativeButtonText: String, positiveButtonText: String) {
        // A dialog requested while no view is attached is shown on the next attach, and only once.
        val command = ShowExitConfirmationDialogCommand(title, message, negativeButtonText, positiveButtonText)
        this.viewCommands.beforeApply(command)
        if (this.hasNotView()) return
        for (it in this.views) {
            it.showExitConfirmationDialog(title, message, negativeButtonText, positiveButtonText)
        }
        this.viewCommands.afterApply(command)
    }

    override fun showMessage(message: String?) {
        // Skip never stores the command, so a message sent while no view is attached is lost.
        val command = ShowMessageCommand(message)
        this.viewCommands.beforeApply(command)
        if (this.hasNotView()) return
        for (it in this.views) {
            it.showMessage(message)
        }
        this.viewCommands.afterApply(command)
    }

    override fun showMessage(resId: Int) {
        // Both showMessage overloads share the command name, but the resource-id form has its own
        // command class.
        val command = ShowMessage1Command(resId)
        this.viewCommands.beforeApply(command)
        if (this.hasNotView()) return
        for (it in this.views) {
            it.showMessage(resId)
        }
        this.viewCommands.afterApply(command)
    }

    override fun showError(errorType: ErrorType, onActivity: Boolean, action: (() -> Unit)?) {
        // Like messages, errors are dropped when no view is attached, so an error and its retry
        // action reach only the views present at the call.
        val command = ShowErrorCommand(errorType, onActivity, action)
        this.viewCommands.beforeApply(command)
        if (this.hasNotView()) return
        for (it in this.views) {
            it.showError(errorType, onActivity, action)
        }
        this.viewCommands.afterApply(command)
    }

    override fun hideError() {
        val command = HideErrorCommand()
        this.viewCommands.beforeApply(command)
        if (this.hasNotView()) return
        for (it in this.views) {
            it.hideError()
        }
        this.viewCommands.afterApply(command)
    }

    override fun showProgress(show: Boolean) {
        // Under OneExecution, a pending show and a later hide are both queued and replay in order
        // on the next attach.
        val command = ShowProgressCommand(show)
        this.viewCommands.beforeApply(command)
        if (this.hasNotView()) return
        for (it in this.views) {
            it.showProgress(show)
        }
        this.viewCommands.afterApply(command)
    }

    override fun hideKeyboard() {
        val command = HideKeyboardCommand()
        this.viewCommands.beforeApply(command)
        if (this.hasNotView()) return
        for (it in this.views) {
            it.hideKeyboard()
        }
        this.viewCommands.afterApply(command)
    }

    override fun startKeepingScreenOn() {
        // Start and stop are separate one-shot commands; if both are queued while detached, they
        // replay in order and the last one decides.
        val command = StartKeepingScreenOnCommand()
        this.viewCommands.beforeApply(command)
        if (this.hasNotView()) return
        for (it in this.views) {
            it.startKeepingScreenOn()
        }
        this.viewCommands.afterApply(command)
    }

    override fun stopKeepingScreenOn() {
        val command = StopKeepingScreenOnCommand()
        this.viewCommands.beforeApply(command)
        if (this.hasNotView()) return
        for (it in this.views) {
            it.stopKeepingScreenOn()
        }
        this.viewCommands.afterApply(command)
    }

    /**
     * The first constructor argument is the command's tag and the second its strategy class.
     */
    inner class InitToolbarCommand(val title: String?) : ViewCommand<TestStepView>("initToolbar", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: TestStepView) {
            mvpView.initToolbar(title)
        }
    }

    inner class InitScreenCommand(
        val imageUrl: String,
        val questionId: Int,
        val questionText: String,
        val answers: List<TestAnswerModel>,
        val questionCurrentCount: Int,
        val questionTotalCount: Int,
        val currentMaximalQuestionsCount: Int
    ) : ViewCommand<TestStepView>("initScreen", AddToEndSingleStrategy::class.java) {
        /**
         * apply is what the strategy uses to replay a stored command onto a view that attaches
         * later.
         */
        override fun apply(mvpView: TestStepView) {
            mvpView.initScreen(imageUrl, questionId, questionText, answers, questionCurrentCount, questionTotalCount, currentMaximalQuestionsCount)
        }
    }

    inner class ClearScreenCommand : ViewCommand<TestStepView>("clearScreen", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: TestStepView) {
            mvpView.clearScreen()
        }
    }

    inner class ShowExitConfirmationDialogCommand(val title: String, val message: String, val negativeButtonText: String, val positiveButtonText: String) : ViewCommand<TestStepView>("showExitConfirmationDialog", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: TestStepView) {
            mvpView.showExitConfirmationDialog(title, message, negativeButtonText, positiveButtonText)
        }
    }

    inner class ShowMessageCommand(val message: String?) : ViewCommand<TestStepView>("showMessage", SkipStrategy::class.java) {
        override fun apply(mvpView: TestStepView) {
            mvpView.showMessage(message)
        }
    }

    inner class ShowMessage1Command(val resId: Int) : ViewCommand<TestStepView>("showMessage", SkipStrategy::class.java) {
        override fun apply(mvpView: TestStepView) {
            mvpView.showMessage(resId)
        }
    }

    /**
     * The optional action travels with the error, so each view receives the same callback.
     */
    inner class ShowErrorCommand(val errorType: ErrorType, val onActivity: Boolean, val action: (() -> Unit)?) : ViewCommand<TestStepView>("showError", SkipStrategy::class.java) {
        override fun apply(mvpView: TestStepView) {
            mvpView.showError(errorType, onActivity, action)
        }
    }

    inner class HideErrorCommand : ViewCommand<TestStepView>("hideError", SkipStrategy::class.java) {
        override fun apply(mvpView: TestStepView) {
            mvpView.hideError()
        }
    }

    inner class ShowProgressCommand(val show: Boolean) : ViewCommand<TestStepView>("showProgress", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: TestStepView) {
            mvpView.showProgress(show)
        }
    }

    /**
     * The keyboard and screen-on commands are one-shot too, so a call made while detached still
     * reaches the next attached view once.
     */
    inner class HideKeyboardCommand : ViewCommand<TestStepView>("hideKeyboard", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: TestStepView) {
            mvpView.hideKeyboard()
        }
    }

    inner class StartKeepingScreenOnCommand : ViewCommand<TestStepView>("startKeepingScreenOn", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: TestStepView) {
            mvpView.startKeepingScreenOn()
        }
    }

    inner class StopKeepingScreenOnCommand : ViewCommand<TestStepView>("stopKeepingScreenOn", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: TestStepView) {
            mvpView.stopKeepingScreenOn()
        }
    }
}
