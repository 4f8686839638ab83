/*
 * Buffers calls made on the corporate login view so that views attaching later can still receive
 * them. Each override wraps its arguments in a command, hands it to viewCommands.beforeApply, and
 * then, if any view is attached, calls the same method on each one and closes with afterApply. The
 * inner command classes hold the arguments and replay the call through apply. Each command names a
 * strategy that decides whether it is queued for later views or only reaches views attached now.
 */
package ru.talsalor.component.authorization.fragments.login.corporate

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.SkipStrategy

import ru.talsalor.presentation.global.ErrorType

class `CorporateLoginView$$State` : MvpViewState<CorporateLoginView>(), CorporateLoginView {
    override fun showMessage(message: String?) {
        val command = ShowMessageCommand(message)
        // beforeApply runs before the no-view check so the command's strategy can record it even
        // when no view is listening.
        viewCommands.beforeApply(command)

        // With no view attached the method stops here: a queued command waits for the next attach,
        // and a skipped one is lost.
        if (hasNotView()) return

        views.forEach {
            it.showMessage(message)
        }

        // afterApply lets the strategy drop commands that only need to run once, now that every
        // attached view has received them.
        viewCommands.afterApply(command)
    }

    override fun showMessage(resId: Int) {
        // The Int overload gets its own command class, ShowMessage1Command, but shares the
        // showMessage tag with the String overload.
        val command = ShowMessage1Command(resId)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach {
            it.showMessage(resId)
        }

        viewCommands.afterApply(command)
    }

    override fun showError(errorType: ErrorType, onActivity: Boolean, action: (() -> Unit)?) {
        // The action lambda is stored by reference in the command and handed unchanged to every
        // attached view.
        val command = ShowErrorCommand(errorType, onActivity, action)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach {
            it.showError(errorType, onActivity, action)
        }

        viewCommands.afterApply(command)
    }

    override fun hideError() {
        val command = HideErrorCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach {
            it.hideError()
        }

        viewCommands.afterApply(command)
    }

    override fun showProgress(show: Boolean) {
        val command = ShowProgressCommand(show)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach {
            it.showProgress(show)
        }

        viewCommands.afterApply(command)
    }

    override fun hideKeyboard() {
        val command = HideKeyboardCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach {
            it.hideKeyboard()
        }

        viewCommands.afterApply(command)
    }

    override fun startKeepingScreenOn() {
        val command = StartKeepingScreenOnCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach {
            it.startKeepingScreenOn()
        }

        viewCommands.afterApply(command)
    }

    override fun stopKeepingScreenOn() {
        val command = StopKeepingScreenOnCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach {
            it.stopKeepingScreenOn()
        }

        viewCommands.afterApply(command)
    }

    /**
     * OneExecutionStateStrategy keeps the command until it reaches a view once, so a view that
     * attaches later still gets it, but only one time.
     */
    inner class StopKeepingScreenOnCommand :
        ViewCommand<CorporateLoginView>("stopKeepingScreenOn", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: CorporateLoginView) {
            mvpView.stopKeepingScreenOn()
        }
    }

    inner class StartKeepingScreenOnCommand :
        ViewCommand<CorporateLoginView>("startKeepingScreenOn", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: CorporateLoginView) {
            mvpView.startKeepingScreenOn()
        }
    }

    inner class HideKeyboardCommand :
        ViewCommand<CorporateLoginView>("hideKeyboard", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: CorporateLoginView) {
            mvpView.hideKeyboard()
        }
    }

    inner class ShowProgressCommand(val show: Boolean) :
        ViewCommand<CorporateLoginView>("showProgress", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: CorporateLoginView) {
            mvpView.showProgress(show)
        }
    }

    /**
     * SkipStrategy never queues the command, so views attached after the call never see hideError.
     */
    inner class HideErrorCommand :
        ViewCommand<CorporateLoginView>("hideError", SkipStrategy::class.java) {
        override fun apply(mvpView: CorporateLoginView) {
            mvpView.hideError()
        }
    }

    /**
     * Also uses SkipStrategy, so an error raised while no view is attached is not replayed when a
     * view attaches.
     */
    inner class ShowErrorCommand(val errorType: ErrorType, val onActivity: Boolean, val action: (() -> Unit)?) :
        ViewCommand<CorporateLoginView>("showError", SkipStrategy::class.java) {
        override fun apply(mvpView: CorporateLoginView) {
            mvpView.showError(errorType, onActivity, action)
        }
    }

    inner class ShowMessage1Command(val resId: Int) :
        ViewCommand<CorporateLoginView>("showMessage", SkipStrategy::class.java) {
        override fun apply(mvpView: CorporateLoginView) {
            mvpView.showMessage(resId)
        }
    }

    /**
     * Both showMessage overloads use SkipStrategy, so messages reach only the views attached at
     * call time.
     */
    inner class ShowMessageCommand(val message: String?) :
        ViewCommand<CorporateLoginView>("showMessage", SkipStrategy::class.java) {
        override fun apply(mvpView: CorporateLoginView) {
            mvpView.showMessage(message)
        }
    }
}
