/*
 * Implements AuthorizationView as a command queue. Each call builds a command object, lets
 * viewCommands record it under the command's strategy, forwards the call to every attached view,
 * then runs afterApply. With no view attached the method returns after beforeApply, so only the
 * recorded command can reach a view that attaches later. The strategy of each command decides what
 * is kept: AddToEndSingle keeps the latest of its kind for replay, OneExecution keeps it until it
 * has been applied once, and Skip records nothing. As a result, messages, errors and hideError
 * sent while no view is attached are lost.
 */
package ru.talsalor.component.authorization.activity

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.SkipStrategy

import ru.talsalor.presentation.global.ErrorType

class `AuthorizationView$$State` :
    MvpViewState<AuthorizationView>(),
    AuthorizationView {

    override fun showStatusBarAlert() {
        val command = ShowStatusBarAlertCommand()
        // beforeApply comes before the early return so the command is recorded even when no view
        // is attached.
        this.viewCommands.beforeApply(command)

        // With no view, afterApply is skipped, so the command stays queued exactly as its strategy
        // left it.
        if (hasNotView()) return

        views.forEach {
            it.showStatusBarAlert()
        }
        // Under AddToEndSingle the command stays queued after this, so any view attaching later
        // has it replayed.
        this.viewCommands.afterApply(command)
    }

    /**
     * Show and hide are separate command kinds, so each keeps its own latest entry, and on replay
     * they run in queue order.
     */
    inner class ShowStatusBarAlertCommand :
        ViewCommand<AuthorizationView>("showStatusBarAlert", AddToEndSingleStrategy::class.java) {
        /**
         * Called by viewCommands when it replays the queue to a newly attached view.
         */
        override fun apply(mvpView: AuthorizationView) {
            mvpView.showStatusBarAlert()
        }
    }

    override fun hideStatusBarAlert() {
        val command = HideStatusBarAlertCommand()
        this.viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach {
            it.hideStatusBarAlert()
        }
        this.viewCommands.afterApply(command)
    }

    inner class HideStatusBarAlertCommand :
        ViewCommand<AuthorizationView>("hideStatusBarAlert", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: AuthorizationView) {
            mvpView.hideStatusBarAlert()
        }
    }

    override fun updateStatusBarAlert() {
        val command = UpdateStatusBarAlertCommand()
        this.viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach {
            it.updateStatusBarAlert()
        }
        // Under OneExecution this removes the command after it has run once, so a later attach
        // does not repeat it.
        this.viewCommands.afterApply(command)
    }

    inner class UpdateStatusBarAlertCommand :
        ViewCommand<AuthorizationView>(
            "updateStatusBarAlert",
            OneExecutionStateStrategy::class.java,
        ) {
        override fun apply(mvpView: AuthorizationView) {
            mvpView.updateStatusBarAlert()
        }
    }

    /**
     * Under Skip nothing is recorded, so a message sent while no view is attached is dropped.
     */
    override fun showMessage(message: String?) {
        val command = ShowMessageCommand(message)
        this.viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach {
            it.showMessage(message)
        }
        this.viewCommands.afterApply(command)
    }

    inner class ShowMessageCommand(val message: String?) :
        ViewCommand<AuthorizationView>("showMessage", SkipStrategy::class.java) {
        override fun apply(mvpView: AuthorizationView) {
            mvpView.showMessage(message)
        }
    }

    override fun showMessage(resId: Int) {
        val command = ShowMessage1Command(resId)
        this.viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach {
            it.showMessage(resId)
        }
        this.viewCommands.afterApply(command)
    }

    /**
     * Shares the showMessage tag with the string overload but is a separate command class carrying
     * the resource id.
     */
    inner class ShowMessage1Command(val resId: Int) :
        ViewCommand<AuthorizationView>("showMessage", SkipStrategy::class.java) {
        override fun apply(mvpView: AuthorizationView) {
            mvpView.showMessage(resId)
        }
    }

    /**
     * The action callback is held only by the command, and under Skip it is never queued, so it is
     * dropped with the error when no view is attached.
     */
    override fun showError(errorType: ErrorType, onActivity: Boolean, action: (() -> Unit)?) {
        val command = ShowErrorCommand(errorType, onActivity, action)
        this.viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach {
            it.showError(errorType, onActivity, action)
        }
        this.viewCommands.afterApply(command)
    }

    inner class ShowErrorCommand(
        val errorType: ErrorType,
        val onActivity: Boolean,
        val action: (() -> Unit)?,
    ) : ViewCommand<AuthorizationView>("showError", SkipStrategy::class.java) {
        override fun apply(mvpView: AuthorizationView) {
            mvpView.showError(errorType, onActivity, action)
        }
    }

    override fun hideError() {
        val command = HideErrorCommand()
        this.viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach {
            it.hideError()
        }
        this.viewCommands.afterApply(command)
    }

    inner class HideErrorCommand :
        ViewCommand<AuthorizationView>("hideError", SkipStrategy::class.java) {
        override fun apply(mvpView: AuthorizationView) {
            mvpView.hideError()
        }
    }

    /**
     * Under OneExecution a progress change made with no view waits in the queue and is applied
     * once on the next attach.
     */
    override fun showProgress(show: Boolean) {
        val command = ShowProgressCommand(show)
        this.viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach {
            it.showProgress(show)
        }
        this.viewCommands.afterApply(command)
    }

    inner class ShowProgressCommand(val show: Boolean) :
        ViewCommand<AuthorizationView>("showProgress", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: AuthorizationView) {
            mvpView.showProgress(show)
        }
    }

    override fun hideKeyboard() {
        val command = HideKeyboardCommand()
        this.viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach {
            it.hideKeyboard()
        }
        this.viewCommands.afterApply(command)
    }

    inner class HideKeyboardCommand :
        ViewCommand<AuthorizationView>("hideKeyboard", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: AuthorizationView) {
            mvpView.hideKeyboard()
        }
    }

    /**
     * Start and stop are separate one-shot commands, so both can be pending at once and then run
     * in queue order on attach.
     */
    override fun startKeepingScreenOn() {
        val command = StartKeepingScreenOnCommand()
        this.viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach {
            it.startKeepingScreenOn()
        }
        this.viewCommands.afterApply(command)
    }

    inner class StartKeepingScreenOnCommand :
        ViewCommand<AuthorizationView>(
            "startKeepingScreenOn",
            OneExecutionStateStrategy::class.java,
        ) {
        override fun apply(mvpView: AuthorizationView) {
            mvpView.startKeepingScreenOn()
        }
    }

    override fun stopKeepingScreenOn() {
        val command = StopKeepingScreenOnCommand()
        this.viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach {
            it.stopKeepingScreenOn()
        }
        this.viewCommands.afterApply(command)
    }

    inner class StopKeepingScreenOnCommand :
        ViewCommand<AuthorizationView>(
            "stopKeepingScreenOn",
            OneExecutionStateStrategy::class.java,
        ) {
        override fun apply(mvpView: AuthorizationView) {
            mvpView.stopKeepingScreenOn()
        }
    }
}
