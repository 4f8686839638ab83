/*
 * Sits between the presenter and the real screens. Each view method wraps its arguments in a
 * command, lets the command queue apply that command's strategy, calls every attached view, then
 * lets the queue react again. The strategy decides what a later-attaching view gets replayed:
 * AddToEndSingle keeps only the latest call per tag, OneExecution runs a call once and then drops
 * it, and Skip never stores anything. The nested command classes carry the arguments plus the tag
 * and strategy that the queue works with.
 */
package ru.talsalor.component.authorization.fragments.recovery.enteremail

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.SkipStrategy

import ru.talsalor.presentation.global.ErrorType

class `EnterEmailToRecoverView$$State` :
    MvpViewState<EnterEmailToRecoverView>(), EnterEmailToRecoverView {

    /**
     * Every method here follows the same pattern. beforeApply runs first, so the command is
     * recorded even when no view is attached, and the early return only skips delivery. afterApply
     * then lets the queue drop one-shot commands once they have run.
     */
    override fun initScreen(emailToPopulate: String) {
        val command = InitScreenCommand(emailToPopulate)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        views.forEach { it.initScreen(emailToPopulate) }
        viewCommands.afterApply(command)
    }

    override fun setRecoveryButtonEnabled(enable: Boolean) {
        val command = SetRecoveryButtonEnabledCommand(enable)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        views.forEach { it.setRecoveryButtonEnabled(enable) }
        viewCommands.afterApply(command)
    }

    /**
     * Under SkipStrategy, a message sent while no view is attached is lost, and so is the null
     * that would clear it.
     */
    override fun showMessage(message: String?) {
        val command = ShowMessageCommand(message)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        views.forEach { it.showMessage(message) }
        viewCommands.afterApply(command)
    }

    /**
     * This is the resource-id overload of showMessage. Its command class takes the 1 suffix, but
     * both commands share the tag showMessage.
     */
    override fun showMessage(resId: Int) {
        val command = ShowMessage1Command(resId)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        views.forEach { it.showMessage(resId) }
        viewCommands.afterApply(command)
    }

    /**
     * The optional action callback is passed unchanged to every attached view.
     */
    override fun showError(errorType: ErrorType, onActivity: Boolean, action: (() -> Unit)?) {
        val command = ShowErrorCommand(errorType, onActivity, action)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        views.forEach { it.showError(errorType, onActivity, action) }
        viewCommands.afterApply(command)
    }

    override fun hideError() {
        val command = HideErrorCommand()
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        views.forEach { it.hideError() }
        viewCommands.afterApply(command)
    }

    /**
     * If no view is attached, the call stays queued until it is delivered once on the next attach.
     */
    override fun showProgress(show: Boolean) {
        val command = ShowProgressCommand(show)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        views.forEach { it.showProgress(show) }
        viewCommands.afterApply(command)
    }

    override fun hideKeyboard() {
        val command = HideKeyboardCommand()
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        views.forEach { it.hideKeyboard() }
        viewCommands.afterApply(command)
    }

    override fun startKeepingScreenOn() {
        val command = StartKeepingScreenOnCommand()
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        views.forEach { it.startKeepingScreenOn() }
        viewCommands.afterApply(command)
    }

    override fun stopKeepingScreenOn() {
        val command = StopKeepingScreenOnCommand()
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        views.forEach { it.stopKeepingScreenOn() }
        viewCommands.afterApply(command)
    }

    /**
     * The keep-screen-on, hide-keyboard and progress commands all use OneExecutionStateStrategy:
     * each call is applied once and then removed from the queue.
     */
    inner class StopKeepingScreenOnCommand : ViewCommand<EnterEmailToRecoverView>(
        "stopKeepingScreenOn",
        OneExecutionStateStrategy::class.java
    ) {
        override fun apply(mvpView: EnterEmailToRecoverView) {
            mvpView.stopKeepingScreenOn()
        }
    }

    inner class StartKeepingScreenOnCommand : ViewCommand<EnterEmailToRecoverView>(
        "startKeepingScreenOn",
        OneExecutionStateStrategy::class.java
    ) {
        override fun apply(mvpView: EnterEmailToRecoverView) {
            mvpView.startKeepingScreenOn()
        }
    }

    inner class HideKeyboardCommand : ViewCommand<EnterEmailToRecoverView>(
        "hideKeyboard",
        OneExecutionStateStrategy::class.java
    ) {
        override fun apply(mvpView: EnterEmailToRecoverView) {
            mvpView.hideKeyboard()
        }
    }

    inner class ShowProgressCommand(val show: Boolean) : ViewCommand<EnterEmailToRecoverView>(
        "showProgress",
        OneExecutionStateStrategy::class.java
    ) {
        override fun apply(mvpView: EnterEmailToRecoverView) {
            mvpView.showProgress(show)
        }
    }

    /**
     * The error and message commands use SkipStrategy and are never stored for replay.
     */
    inner class HideErrorCommand : ViewCommand<EnterEmailToRecoverView>(
        "hideError",
        SkipStrategy::class.java
    ) {
        override fun apply(mvpView: EnterEmailToRecoverView) {
            mvpView.hideError()
        }
    }

    inner class ShowErrorCommand(
        val errorType: ErrorType,
        val onActivity: Boolean,
        val action: (() -> Unit)?
    ) : ViewCommand<EnterEmailToRecoverView>("showError", SkipStrategy::class.java) {
        override fun apply(mvpView: EnterEmailToRecoverView) {
            mvpView.showError(errorType, onActivity, action)
        }
    }

    inner class ShowMessage1Command(val resId: Int) : ViewCommand<EnterEmailToRecoverView>(
        "showMessage",
        SkipStrategy::class.java
    ) {
        override fun apply(mvpView: EnterEmailToRecoverView) {
            mvpView.showMessage(resId)
        }
    }

    /**
     * message may be null, which the presenter uses to clear the shown text.
     */
    inner class ShowMessageCommand(val message: String?) :
        ViewCommand<EnterEmailToRecoverView>("showMessage", SkipStrategy::class.java) {
        override fun apply(mvpView: EnterEmailToRecoverView) {
            mvpView.showMessage(message)
        }
    }

    /**
     * AddToEndSingle removes any earlier command with this tag before queuing. For example, false
     * followed by true replays only true.
     */
    inner class SetRecoveryButtonEnabledCommand(val enable: Boolean) :
        ViewCommand<EnterEmailToRecoverView>(
            "setRecoveryButtonEnabled",
            AddToEndSingleStrategy::class.java
        ) {
        override fun apply(mvpView: EnterEmailToRecoverView) {
            mvpView.setRecoveryButtonEnabled(enable)
        }
    }

    /**
     * This command is replayed on each reattach, so a recreated view gets the initial email again.
     */
    inner class InitScreenCommand(val emailToPopulate: String) : ViewCommand<EnterEmailToRecoverView>(
        "initScreen",
        AddToEndSingleStrategy::class.java
    ) {
        override fun apply(mvpView: EnterEmailToRecoverView) {
            mvpView.initScreen(emailToPopulate)
        }
    }
}
