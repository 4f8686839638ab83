/*
 * Mirrors every EnterPasswordToLoginView call into Moxy's view state so the presenter can drive a
 * screen that may not be attached. Each method wraps its arguments in a command and lets
 * viewCommands record it under that command's strategy. If any view is attached, the method then
 * forwards the call to each one and calls afterApply. The inner command classes carry the
 * arguments, a tag and a strategy, and when a view attaches later Moxy replays the recorded
 * commands through apply. Setup and button state keep only their latest call, messages and errors
 * are never recorded, and progress, keyboard and screen-on calls run once.
 */
package ru.talsalor.component.authorization.fragments.login.singleapp.password

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.SkipStrategy

import ru.talsalor.presentation.global.ErrorType

class `EnterPasswordToLoginView$$State` : MvpViewState<EnterPasswordToLoginView>(), EnterPasswordToLoginView {
    override fun initScreen() {
        val command = InitScreenCommand()
        // Recording happens before the attached-view check, so a call made while no screen is
        // attached is still kept for replay whenever its strategy stores it.
        viewCommands.beforeApply(command)

        // With no view attached the method stops here and skips afterApply, leaving any recorded
        // command queued until a view attaches.
        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.initScreen()
        }

        // afterApply runs only after every attached view was called; under this strategy the
        // command stays recorded, so a view attached later receives initScreen again.
        viewCommands.afterApply(command)
    }

    /**
     * Example: calls with true and then false while detached leave only the false command queued,
     * because this strategy drops an earlier command of the same kind.
     */
    override fun setLoginButtonState(enable: Boolean) {
        val command = SetLoginButtonStateCommand(enable)
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.setLoginButtonState(enable)
        }

        viewCommands.afterApply(command)
    }

    /**
     * Its command uses SkipStrategy, so a message sent while no view is attached is dropped rather
     * than shown later.
     */
    override fun showMessage(message: String?) {
        val command = ShowMessageCommand(message)
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.showMessage(message)
        }

        viewCommands.afterApply(command)
    }

    /**
     * The Int overload has its own command class, shares the showMessage tag and is likewise never
     * kept.
     */
    override fun showMessage(resId: Int) {
        val command = ShowMessage1Command(resId)
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.showMessage(resId)
        }

        viewCommands.afterApply(command)
    }

    /**
     * The action lambda lives only inside the command, and under SkipStrategy it reaches views
     * only if one is attached at call time.
     */
    override fun showError(errorType: ErrorType, onActivity: Boolean, action: (() -> Unit)?) {
        val command = ShowErrorCommand(errorType, onActivity, action)
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.showError(errorType, onActivity, action)
        }

        viewCommands.afterApply(command)
    }

    override fun hideError() {
        val command = HideErrorCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.hideError()
        }

        viewCommands.afterApply(command)
    }

    /**
     * Under OneExecutionStateStrategy a command recorded while detached runs once on attach, and
     * after a direct run afterApply removes it, so a later re-attach does not repeat it.
     */
    override fun showProgress(show: Boolean) {
        val command = ShowProgressCommand(show)
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.showProgress(show)
        }

        viewCommands.afterApply(command)
    }

    override fun hideKeyboard() {
        val command = HideKeyboardCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.hideKeyboard()
        }

        viewCommands.afterApply(command)
    }

    override fun startKeepingScreenOn() {
        val command = StartKeepingScreenOnCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.startKeepingScreenOn()
        }

        viewCommands.afterApply(command)
    }

    override fun stopKeepingScreenOn() {
        val command = StopKeepingScreenOnCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        for (view in views) {
            view.stopKeepingScreenOn()
        }

        viewCommands.afterApply(command)
    }

    /**
     * Replaying this command calls initScreen on the newly attached view; it is tagged initScreen
     * and uses AddToEndSingleStrategy.
     */
    inner class InitScreenCommand :
        ViewCommand<EnterPasswordToLoginView>("initScreen", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: EnterPasswordToLoginView) {
            mvpView.initScreen()
        }
    }

    inner class SetLoginButtonStateCommand(val enable: Boolean) :
        ViewCommand<EnterPasswordToLoginView>("setLoginButtonState", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: EnterPasswordToLoginView) {
            mvpView.setLoginButtonState(enable)
        }
    }

    inner class ShowMessageCommand(val message: String?) :
        ViewCommand<EnterPasswordToLoginView>("showMessage", SkipStrategy::class.java) {
        override fun apply(mvpView: EnterPasswordToLoginView) {
            mvpView.showMessage(message)
        }
    }

    /**
     * Holds the resource id for the Int overload, and its tag matches ShowMessageCommand's.
     */
    inner class ShowMessage1Command(val resId: Int) :
        ViewCommand<EnterPasswordToLoginView>("showMessage", SkipStrategy::class.java) {
        override fun apply(mvpView: EnterPasswordToLoginView) {
            mvpView.showMessage(resId)
        }
    }

    inner class ShowErrorCommand(
        val errorType: ErrorType,
        val onActivity: Boolean,
        val action: (() -> Unit)?
    ) :
        ViewCommand<EnterPasswordToLoginView>("showError", SkipStrategy::class.java) {
        override fun apply(mvpView: EnterPasswordToLoginView) {
            mvpView.showError(errorType, onActivity, action)
        }
    }

    inner class HideErrorCommand :
        ViewCommand<EnterPasswordToLoginView>("hideError", SkipStrategy::class.java) {
        override fun apply(mvpView: EnterPasswordToLoginView) {
            mvpView.hideError()
        }
    }

    /**
     * Holds the show flag so a replay passes the same value the presenter sent.
     */
    inner class ShowProgressCommand(val show: Boolean) :
        ViewCommand<EnterPasswordToLoginView>("showProgress", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: EnterPasswordToLoginView) {
            mvpView.showProgress(show)
        }
    }

    inner class HideKeyboardCommand :
        ViewCommand<EnterPasswordToLoginView>("hideKeyboard", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: EnterPasswordToLoginView) {
            mvpView.hideKeyboard()
        }
    }

    inner class StartKeepingScreenOnCommand :
        ViewCommand<EnterPasswordToLoginView>("startKeepingScreenOn", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: EnterPasswordToLoginView) {
            mvpView.startKeepingScreenOn()
        }
    }

    /**
     * Replays stopKeepingScreenOn once, and a queued start and stop both run in the order they
     * were recorded.
     */
    inner class StopKeepingScreenOnCommand :
        ViewCommand<EnterPasswordToLoginView>("stopKeepingScreenOn", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: EnterPasswordToLoginView) {
            mvpView.stopKeepingScreenOn()
        }
    }
}
