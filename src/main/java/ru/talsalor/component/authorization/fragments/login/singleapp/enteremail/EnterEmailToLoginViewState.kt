/*
 * Implements the view interface as a Moxy view state that records each call as a command and
 * forwards it to attached views. Every method builds a command and hands it to
 * viewCommands.beforeApply. It returns early when no view is attached; otherwise it calls the same
 * method on every view and then afterApply. The strategy of each inner command decides what is
 * replayed when a view attaches later.
 */
package ru.talsalor.component.authorization.fragments.login.singleapp.enteremail

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.SkipStrategy
import ru.talsalor.presentation.global.ErrorType

class `EnterEmailToLoginView$$State` : MvpViewState<EnterEmailToLoginView>(), EnterEmailToLoginView {

    override fun initScreen(isSingleapp: Boolean) {
        val command = InitScreenCommand(isSingleapp)
        viewCommands.beforeApply(command)
        // Returning here skips afterApply, so OneExecutionStateStrategy commands stay queued for
        // the next view.
        if (hasNotView()) return
        for (view in views) {
            view.initScreen(isSingleapp)
        }
        viewCommands.afterApply(command)
    }
    override fun setLoginButtonEnabled(enable: Boolean) {
        val command = SetLoginButtonEnabledCommand(enable)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (view in views) {
            view.setLoginButtonEnabled(enable)
        }
        viewCommands.afterApply(command)
    }
    /**
     * A null message is not filtered here; it is forwarded to every attached view as is.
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
     * The action lambda is passed unchanged to each attached view.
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
     * The presenter calls this with true on subscribe and with false on each result, so both
     * values take this single-delivery path.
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
     * With AddToEndSingleStrategy and tag "initScreen", beforeApply drops any earlier command with
     * the same tag and appends this one, so a reattached view gets only the last initScreen value.
     */
    inner class InitScreenCommand(
        val isSingleapp: Boolean
    ) : ViewCommand<EnterEmailToLoginView>("initScreen", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: EnterEmailToLoginView) {
            mvpView.initScreen(isSingleapp)
        }
    }

    /**
     * Same replacement rule under its own tag: after false then true, only true is replayed.
     */
    inner class SetLoginButtonEnabledCommand(
        val enable: Boolean
    ) : ViewCommand<EnterEmailToLoginView>("setLoginButtonEnabled", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: EnterEmailToLoginView) {
            mvpView.setLoginButtonEnabled(enable)
        }
    }

    /**
     * SkipStrategy keeps nothing in the queue, so a message sent while no view is attached is lost
     * and is not repeated on reattach.
     */
    inner class ShowMessageCommand(
        val message: String?
    ) : ViewCommand<EnterEmailToLoginView>("showMessage", SkipStrategy::class.java) {
        override fun apply(mvpView: EnterEmailToLoginView) {
            mvpView.showMessage(message)
        }
    }

    /**
     * Shares the "showMessage" tag with ShowMessageCommand but carries a resource id instead of
     * text, and it is not replayed either.
     */
    inner class ShowMessage1Command(
        val resId: Int
    ) : ViewCommand<EnterEmailToLoginView>("showMessage", SkipStrategy::class.java) {
        override fun apply(mvpView: EnterEmailToLoginView) {
            mvpView.showMessage(resId)
        }
    }

    /**
     * Holds the action lambda, but with SkipStrategy it reaches only views attached at call time.
     */
    inner class ShowErrorCommand(
        val errorType: ErrorType,
        val onActivity: Boolean,
        val action: (() -> Unit)?
    ) : ViewCommand<EnterEmailToLoginView>("showError", SkipStrategy::class.java) {
        override fun apply(mvpView: EnterEmailToLoginView) {
            mvpView.showError(errorType, onActivity, action)
        }
    }

    inner class HideErrorCommand : ViewCommand<EnterEmailToLoginView>("hideError", SkipStrategy::class.java) {
        override fun apply(mvpView: EnterEmailToLoginView) {
            mvpView.hideError()
        }
    }

    /**
     * OneExecutionStateStrategy queues the command and removes it in afterApply, so it runs once,
     * at once if a view is attached or else on the next attach. For example, showProgress(true)
     * with no view reaches the next attached view exactly once.
     */
    inner class ShowProgressCommand(
        val show: Boolean
    ) : ViewCommand<EnterEmailToLoginView>("showProgress", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: EnterEmailToLoginView) {
            mvpView.showProgress(show)
        }
    }

    /**
     * Delivered once, under the same rule as ShowProgressCommand.
     */
    inner class HideKeyboardCommand : ViewCommand<EnterEmailToLoginView>("hideKeyboard", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: EnterEmailToLoginView) {
            mvpView.hideKeyboard()
        }
    }

    /**
     * Start and stop have separate tags, so a queued start and a queued stop are both delivered,
     * in call order.
     */
    inner class StartKeepingScreenOnCommand : ViewCommand<EnterEmailToLoginView>("startKeepingScreenOn", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: EnterEmailToLoginView) {
            mvpView.startKeepingScreenOn()
        }
    }

    inner class StopKeepingScreenOnCommand : ViewCommand<EnterEmailToLoginView>("stopKeepingScreenOn", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: EnterEmailToLoginView) {
            mvpView.stopKeepingScreenOn()
        }
    }

}
