/*
 * Records each call made to TestResultView as a command object and forwards it to every attached
 * view, so Moxy can replay the right calls to views that attach later. Each method wraps its
 * arguments in a command and lets the command queue apply its strategy in beforeApply. It returns
 * early when no view is attached; otherwise it calls the same method on each attached view and
 * then calls afterApply. The inner command classes each pair a method name with a strategy:
 * AddToEndSingleStrategy for initToolbar, initScreen and showInternetNotAvailableScreen,
 * SkipStrategy for errors and messages, and OneExecutionStateStrategy for progress, keyboard and
 * screen-on calls. A command's apply repeats the original call on the view it is given.
 */
package ru.talsalor.component.itemdetail.screens.test.result

import android.text.Spannable

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.SkipStrategy

import ru.talsalor.data.model.presentation.ItemViewModel
import ru.talsalor.presentation.global.ErrorType

class `TestResultView$$State` : MvpViewState<TestResultView>(),
    TestResultView {

    /**
     * The command is queued before the no-view check, so a title set while no view is attached is
     * still kept for the next view.
     */
    override fun initToolbar(title: String) {
        val command = InitToolbarCommand(title)
        viewCommands.beforeApply(command)

        // Without views the method stops here and skips afterApply, leaving the command as
        // beforeApply placed it in the queue.
        if (hasNotView()) return

        for (view in views) {
            view.initToolbar(title)
        }

        // afterApply runs only once the views have received the call, which lets strategies such
        // as OneExecutionStateStrategy drop a command after delivery.
        viewCommands.afterApply(command)
    }

    override fun initScreen(
        testResultSubtitle: String,
        testResultScoreText: Spannable,
        testResultScoreTitle: String,
        testResultDescription: String,
        advice: String,
        imageUrl: String,
        itemModels: List<ItemViewModel>,
        openAllButtonColor: Int
    ) {
        // The Spannable score text and the item list are stored by reference, so a replay gives
        // later views the same objects.
        val command = InitScreenCommand(
            testResultSubtitle,
            testResultScoreText,
            testResultScoreTitle,
            testResultDescription,
            advice,
            imageUrl,
            itemModels,
            openAllButtonColor
        )
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in views) {
            view.initScreen(
                testResultSubtitle,
                testResultScoreText,
                testResultScoreTitle,
                testResultDescription,
                advice,
                imageUrl,
                itemModels,
                openAllButtonColor
            )
        }

        viewCommands.afterApply(command)
    }

    /**
     * Under AddToEndSingleStrategy only the latest flag is kept, so a view attaching after a retry
     * sees the final state alone.
     */
    override fun showInternetNotAvailableScreen(show: Boolean) {
        val command = ShowInternetNotAvailableScreenCommand(show)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in views) {
            view.showInternetNotAvailableScreen(show)
        }

        viewCommands.afterApply(command)
    }

    /**
     * SkipStrategy does not queue this command, so a message sent while no view is attached is
     * lost.
     */
    override fun showMessage(message: String?) {
        val command = ShowMessageCommand(message)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in views) {
            view.showMessage(message)
        }

        viewCommands.afterApply(command)
    }

    /**
     * Shares the method name "showMessage" with the String overload but uses its own command
     * class, ShowMessage1Command.
     */
    override fun showMessage(resId: Int) {
        val command = ShowMessage1Command(resId)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in views) {
            view.showMessage(resId)
        }

        viewCommands.afterApply(command)
    }

    /**
     * The action callback goes straight to attached views; under SkipStrategy it is not kept for
     * views that attach later.
     */
    override fun showError(errorType: ErrorType, onActivity: Boolean, action: (() -> Unit)?) {
        val command = ShowErrorCommand(errorType, onActivity, action)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in views) {
            view.showError(errorType, onActivity, action)
        }

        viewCommands.afterApply(command)
    }

    override fun hideError() {
        val command = HideErrorCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in views) {
            view.hideError()
        }

        viewCommands.afterApply(command)
    }

    /**
     * OneExecutionStateStrategy keeps the flag until one view receives it, and after that it is
     * not replayed.
     */
    override fun showProgress(show: Boolean) {
        val command = ShowProgressCommand(show)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in views) {
            view.showProgress(show)
        }

        viewCommands.afterApply(command)
    }

    /**
     * Queued under OneExecutionStateStrategy, so a view attaching later receives it once.
     */
    override fun hideKeyboard() {
        val command = HideKeyboardCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in views) {
            view.hideKeyboard()
        }

        viewCommands.afterApply(command)
    }

    /**
     * Queued under OneExecutionStateStrategy and delivered once to the next view if none is
     * attached now.
     */
    override fun startKeepingScreenOn() {
        val command = StartKeepingScreenOnCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in views) {
            view.startKeepingScreenOn()
        }

        viewCommands.afterApply(command)
    }

    /**
     * Follows the same one-time delivery as startKeepingScreenOn, so the two are not replayed
     * together to a new view.
     */
    override fun stopKeepingScreenOn() {
        val command = StopKeepingScreenOnCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in views) {
            view.stopKeepingScreenOn()
        }

        viewCommands.afterApply(command)
    }

    /**
     * Takes no arguments; apply only calls stopKeepingScreenOn on the given view.
     */
    inner class StopKeepingScreenOnCommand internal constructor()
        : ViewCommand<TestResultView>("stopKeepingScreenOn", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: TestResultView) {
            mvpView.stopKeepingScreenOn()
        }
    }

    inner class StartKeepingScreenOnCommand internal constructor()
        : ViewCommand<TestResultView>("startKeepingScreenOn", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: TestResultView) {
            mvpView.startKeepingScreenOn()
        }
    }

    inner class HideKeyboardCommand internal constructor()
        : ViewCommand<TestResultView>("hideKeyboard", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: TestResultView) {
            mvpView.hideKeyboard()
        }
    }

    /**
     * Holds the show flag so that a view attaching after the call can still receive it once.
     */
    inner class ShowProgressCommand internal constructor(val show: Boolean)
        : ViewCommand<TestResultView>("showProgress", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: TestResultView) {
            mvpView.showProgress(show)
        }
    }

    /**
     * Under SkipStrategy this command is never replayed to views that attach later.
     */
    inner class HideErrorCommand internal constructor()
        : ViewCommand<TestResultView>("hideError", SkipStrategy::class.java) {
        override fun apply(mvpView: TestResultView) {
            mvpView.hideError()
        }
    }

    /**
     * Keeps the error type, the onActivity flag and the optional action together so apply can pass
     * them on unchanged.
     */
    inner class ShowErrorCommand internal constructor(val errorType: ErrorType, val onActivity: Boolean, val action: (() -> Unit)?)
        : ViewCommand<TestResultView>("showError", SkipStrategy::class.java) {
        override fun apply(mvpView: TestResultView) {
            mvpView.showError(errorType, onActivity, action)
        }
    }

    /**
     * Called ShowMessage1Command to keep it apart from the String overload's class, though both
     * report the method name "showMessage".
     */
    inner class ShowMessage1Command internal constructor(val resId: Int)
        : ViewCommand<TestResultView>("showMessage", SkipStrategy::class.java) {
        override fun apply(mvpView: TestResultView) {
            mvpView.showMessage(resId)
        }
    }

    inner class ShowMessageCommand internal constructor(val message: String?)
        : ViewCommand<TestResultView>("showMessage", SkipStrategy::class.java) {
        override fun apply(mvpView: TestResultView) {
            mvpView.showMessage(message)
        }
    }

    /**
     * The method name "showInternetNotAvailableScreen" is the key AddToEndSingleStrategy uses to
     * replace an earlier queued command.
     */
    inner class ShowInternetNotAvailableScreenCommand internal constructor(val show: Boolean)
        : ViewCommand<TestResultView>("showInternetNotAvailableScreen", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: TestResultView) {
            mvpView.showInternetNotAvailableScreen(show)
        }
    }

    /**
     * Replayed to each newly attached view, with a later initScreen replacing this one in the
     * queue.
     */
    inner class InitScreenCommand internal constructor(
        val testResultSubtitle: String,
        val testResultScoreText: Spannable,
        val testResultScoreTitle: String,
        val testResultDescription: String,
        val advice: String,
        val imageUrl: String,
        val itemModels: List<ItemViewModel>,
        val openAllButtonColor: Int
    ) : ViewCommand<TestResultView>("initScreen", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: TestResultView) {
            mvpView.initScreen(
                testResultSubtitle,
                testResultScoreText,
                testResultScoreTitle,
                testResultDescription,
                advice,
                imageUrl,
                itemModels,
                openAllButtonColor
            )

        }
    }

    /**
     * Replayed to new views; a second initToolbar call would replace the queued title.
     */
    inner class InitToolbarCommand internal constructor(val title: String)
        : ViewCommand<TestResultView>("initToolbar", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: TestResultView) {
            mvpView.initToolbar(title)
        }
    }

}
