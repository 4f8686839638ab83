/*
 * Records and replays calls made on the recovery-finish view, so the screen can be rebuilt after
 * its view detaches and reattaches. Each override wraps its arguments in a command, lets
 * viewCommands log it under that command's strategy, and calls the same method on every attached
 * view. It then calls afterApply so the strategy can trim the log. With no view attached, the
 * method returns after logging, and a kept command is replayed on the next attach.
 */
package ru.talsalor.component.authorization.fragments.recovery.finish

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.AddToEndStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.SkipStrategy

import ru.talsalor.presentation.global.ErrorType

class `RecoveryFinishView$$State` : MvpViewState<RecoveryFinishView>(), RecoveryFinishView {

    override fun initScreen() {
        val command = InitScreenCommand()
        // beforeApply must come before the view check, since it is the only step that stores the
        // command; a call made while detached still reaches a view that attaches later.
        viewCommands.beforeApply(command)
        if (hasNotView()) return

        for (view in views) {
            view.initScreen()
        }

        // afterApply runs only after delivery; for the OneExecution commands below, this is where
        // Moxy drops the command from the log so it is not shown again.
        viewCommands.afterApply(command)
    }

    /**
     * With AddToEndStrategy every call stays in the log in order, so a view reattaching after
     * three ticks replays all three strings, ending with the latest.
     */
    override fun setTimerState(timeString: String?) {
        val command = SetTimerStateCommand(timeString)
        viewCommands.beforeApply(command)
        if (hasNotView()) return

        for (view in views) {
            view.setTimerState(timeString)
        }

        viewCommands.afterApply(command)
    }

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
     * Both showMessage overloads share the tag "showMessage", but with SkipStrategy neither is
     * logged, so one never replaces the other.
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
     * Errors are not logged, so a view attaching after this call never sees the error; hideError
     * is not replayed either.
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

    override fun showProgress(show: Boolean) {
        val command = ShowProgressCommand(show)
        viewCommands.beforeApply(command)
        if (hasNotView()) return

        for (view in views) {
            view.showProgress(show)
        }

        viewCommands.afterApply(command)
    }

    override fun hideKeyboard() {
        val command = HideKeyboardCommand()
        viewCommands.beforeApply(command)
        if (hasNotView()) return

        for (view in views) {
            view.hideKeyboard()
        }

        viewCommands.afterApply(command)
    }

    override fun startKeepingScreenOn() {
        val command = StartKeepingScreenOnCommand()
        viewCommands.beforeApply(command)
        if (hasNotView()) return

        for (view in views) {
            view.startKeepingScreenOn()
        }

        viewCommands.afterApply(command)
    }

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
     * These four OneExecution commands, down to ShowProgressCommand, stay logged only until
     * delivered once, so a request made while detached runs on the next attach and not again.
     */
    inner class StopKeepingScreenOnCommand :
        ViewCommand<RecoveryFinishView>("stopKeepingScreenOn", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: RecoveryFinishView) {
            mvpView.stopKeepingScreenOn()
        }
    }

    inner class StartKeepingScreenOnCommand :
        ViewCommand<RecoveryFinishView>("startKeepingScreenOn", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: RecoveryFinishView) {
            mvpView.startKeepingScreenOn()
        }
    }

    inner class HideKeyboardCommand :
        ViewCommand<RecoveryFinishView>("hideKeyboard", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: RecoveryFinishView) {
            mvpView.hideKeyboard()
        }
    }

    /**
     * showProgress(true) and a later showProgress(false), both sent while detached, are logged as
     * separate commands and run in that order on attach.
     */
    inner class ShowProgressCommand(val show: Boolean) :
        ViewCommand<RecoveryFinishView>("showProgress", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: RecoveryFinishView) {
            mvpView.showProgress(show)
        }
    }

    inner class HideErrorCommand :
        ViewCommand<RecoveryFinishView>("hideError", SkipStrategy::class.java) {
        override fun apply(mvpView: RecoveryFinishView) {
            mvpView.hideError()
        }
    }

    inner class ShowErrorCommand(
        val errorType: ErrorType,
        val onActivity: Boolean,
        val action: (() -> Unit)?
    ) : ViewCommand<RecoveryFinishView>("showError", SkipStrategy::class.java) {
        override fun apply(mvpView: RecoveryFinishView) {
            mvpView.showError(errorType, onActivity, action)
        }
    }

    inner class ShowMessage1Command(val resId: Int) :
        ViewCommand<RecoveryFinishView>("showMessage", SkipStrategy::class.java) {
        override fun apply(mvpView: RecoveryFinishView) {
            mvpView.showMessage(resId)
        }
    }

    inner class ShowMessageCommand(val message: String?) :
        ViewCommand<RecoveryFinishView>("showMessage", SkipStrategy::class.java) {
        override fun apply(mvpView: RecoveryFinishView) {
            mvpView.showMessage(message)
        }
    }

    inner class SetTimerStateCommand(val timeString: String?) :
        ViewCommand<RecoveryFinishView>("setTimerState", AddToEndStrategy::class.java) {
        override fun apply(mvpView: RecoveryFinishView) {
            mvpView.setTimerState(timeString)
        }
    }

    /**
     * AddToEndSingleStrategy keeps only the newest initScreen command, so however often it is
     * called, a reattached view runs it once.
     */
    inner class InitScreenCommand :
        ViewCommand<RecoveryFinishView>("initScreen", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: RecoveryFinishView) {
            mvpView.initScreen()
        }
    }

}
