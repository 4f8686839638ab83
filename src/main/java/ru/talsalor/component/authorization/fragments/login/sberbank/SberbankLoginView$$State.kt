/*
 * Turns view calls for the bank sign-in screen into Moxy commands. Each method wraps its arguments
 * in a command and lets viewCommands record or drop it according to that command's strategy. If a
 * view is attached, it then calls every attached view and finally lets the strategy clean up after
 * delivery. The inner command classes keep the arguments, so a queued call can be applied later to
 * a view that attaches after the call was made.
 */
package ru.talsalor.component.authorization.fragments.login.sberbank

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.SkipStrategy

import ru.talsalor.presentation.global.ErrorType

class `SberbankLoginView$$State` : MvpViewState<SberbankLoginView>(), SberbankLoginView {

    override fun showMessage(message: String?) {
        val command = ShowMessageCommand(message)
        // beforeApply must run before the attached check, because it is what queues the command
        // for a view that is not attached yet; moving it below the return would lose those calls.
        viewCommands.beforeApply(command)

        // With no view attached the call stops here, and the only thing that survives is what the
        // strategy kept in viewCommands; afterApply is skipped.
        if (hasNotView()) return

        for (view in views) {
            view.showMessage(message)
        }

        // afterApply lets the strategy drop commands that were just delivered, which is how
        // one-execution commands are removed after their single run.
        viewCommands.afterApply(command)
    }


    override fun showMessage(resId: Int) {
        val command = ShowMessage1Command(resId)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in views) {
            view.showMessage(resId)
        }

        viewCommands.afterApply(command)
    }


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
     * Called from loginUser's doOnSubscribe and doOnEvent, so each login request that completes
     * produces one true and then one false.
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
     * OneExecutionStateStrategy keeps the command queued until a view receives it once and then
     * removes it, so a call made while detached still reaches the next view to attach.
     */
    inner class StopKeepingScreenOnCommand
        : ViewCommand<SberbankLoginView>("stopKeepingScreenOn", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: SberbankLoginView) {
            mvpView.stopKeepingScreenOn()
        }
    }

    inner class StartKeepingScreenOnCommand
        : ViewCommand<SberbankLoginView>("startKeepingScreenOn", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: SberbankLoginView) {
            mvpView.startKeepingScreenOn()
        }
    }

    inner class HideKeyboardCommand
        : ViewCommand<SberbankLoginView>("hideKeyboard", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: SberbankLoginView) {
            mvpView.hideKeyboard()
        }
    }

    inner class ShowProgressCommand(val show: Boolean) : ViewCommand<SberbankLoginView>("showProgress", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: SberbankLoginView) {
            mvpView.showProgress(show)
        }
    }

    /**
     * SkipStrategy never stores the command, so hideError, showError and both showMessage calls
     * reach only the views attached at that moment; one made while detached is lost.
     */
    inner class HideErrorCommand : ViewCommand<SberbankLoginView>("hideError", SkipStrategy::class.java) {
        override fun apply(mvpView: SberbankLoginView) {
            mvpView.hideError()
        }
    }

    /**
     * The action lambda is held by the command and passed unchanged to each view.
     */
    inner class ShowErrorCommand(val errorType: ErrorType, val onActivity: Boolean, val action: (() -> Unit)?) : ViewCommand<SberbankLoginView>("showError", SkipStrategy::class.java) {
        override fun apply(mvpView: SberbankLoginView) {
            mvpView.showError(errorType, onActivity, action)
        }
    }

    inner class ShowMessage1Command(val resId: Int) : ViewCommand<SberbankLoginView>("showMessage", SkipStrategy::class.java) {
        override fun apply(mvpView: SberbankLoginView) {
            mvpView.showMessage(resId)
        }
    }

    inner class ShowMessageCommand(val message: String?) : ViewCommand<SberbankLoginView>("showMessage", SkipStrategy::class.java) {
        override fun apply(mvpView: SberbankLoginView) {
            mvpView.showMessage(message)
        }
    }

}
