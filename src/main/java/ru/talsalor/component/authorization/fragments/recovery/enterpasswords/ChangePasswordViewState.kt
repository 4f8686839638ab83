/*
 * Implements ChangePasswordView as a Moxy view state that wraps each call in a command and
 * forwards it to the attached views. A view that attaches later is brought up to date from the
 * stored commands. Every method follows one order: build the command, let viewCommands.beforeApply
 * place it per its strategy, return if no view is attached, otherwise call each view and then
 * afterApply. The strategy decides replay: AddToEndSingle keeps only the latest command with the
 * same tag, OneExecution runs once and is then dropped, and Skip is never stored.
 */
package ru.talsalor.component.authorization.fragments.recovery.enterpasswords

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.SkipStrategy

import ru.talsalor.presentation.global.ErrorType

class `ChangePasswordView$$State` : MvpViewState<ChangePasswordView>(), ChangePasswordView {
    /**
     * The tag "initScreen" lets AddToEndSingleStrategy replace an earlier initScreen instead of
     * queuing both, so a re-attached view gets only the latest flag and hint.
     */
    inner class InitScreenCommand(
        val changePassword: Boolean, val passwordHint: String
    ) : ViewCommand<ChangePasswordView>(
        "initScreen", AddToEndSingleStrategy::class.java
    ) {
        override fun apply(mvpView: ChangePasswordView) {
            mvpView.initScreen(changePassword, passwordHint)
        }
    }

    /**
     * Under OneExecution, an error sent while no view is attached waits in the queue, runs on the
     * next attach, and is then removed, so it is not shown again on recreation.
     */
    inner class ShowNewPasswordFieldErrorCommand(
        val message: String?
    ) : ViewCommand<ChangePasswordView>(
        "showNewPasswordFieldError", OneExecutionStateStrategy::class.java
    ) {
        override fun apply(mvpView: ChangePasswordView) {
            mvpView.showNewPasswordFieldError(message)
        }
    }

    inner class ShowConfirmPasswordFieldErrorCommand(
        val message: String?
    ) : ViewCommand<ChangePasswordView>(
        "showConfirmPasswordFieldError", OneExecutionStateStrategy::class.java
    ) {
        override fun apply(mvpView: ChangePasswordView) {
            mvpView.showConfirmPasswordFieldError(message)
        }
    }

    /**
     * Both showMessage overloads use SkipStrategy, so a message sent while no view is attached is
     * not stored and never reaches the view.
     */
    inner class ShowMessageCommand(
        val message: String?
    ) : ViewCommand<ChangePasswordView>(
        "showMessage", SkipStrategy::class.java
    ) {
        override fun apply(mvpView: ChangePasswordView) {
            mvpView.showMessage(message)
        }
    }

    /**
     * A separate command class is needed for the resource-id overload, although it shares the
     * "showMessage" tag with the String version.
     */
    inner class ShowMessage1Command(
        val resId: Int
    ) : ViewCommand<ChangePasswordView>(
        "showMessage", SkipStrategy::class.java
    ) {
        override fun apply(mvpView: ChangePasswordView) {
            mvpView.showMessage(resId)
        }
    }

    /**
     * The command holds the optional action lambda only for this call, since SkipStrategy does not
     * keep it.
     */
    inner class ShowErrorCommand(
        val errorType: ErrorType,
        val onActivity: Boolean,
        val action: (() -> Unit)?
    ) : ViewCommand<ChangePasswordView>("showError", SkipStrategy::class.java) {
        override fun apply(mvpView: ChangePasswordView) {
            mvpView.showError(errorType, onActivity, action)
        }
    }

    inner class HideErrorCommand : ViewCommand<ChangePasswordView>(
        "hideError", SkipStrategy::class.java
    ) {
        override fun apply(mvpView: ChangePasswordView) {
            mvpView.hideError()
        }
    }

    /**
     * With OneExecution, a true and then a false sent while detached are both queued and replayed
     * in that order on attach.
     */
    inner class ShowProgressCommand(
        val show: Boolean
    ) : ViewCommand<ChangePasswordView>(
        "showProgress", OneExecutionStateStrategy::class.java
    ) {
        override fun apply(mvpView: ChangePasswordView) {
            mvpView.showProgress(show)
        }
    }

    inner class HideKeyboardCommand : ViewCommand<ChangePasswordView>(
        "hideKeyboard", OneExecutionStateStrategy::class.java
    ) {
        override fun apply(mvpView: ChangePasswordView) {
            mvpView.hideKeyboard()
        }
    }

    inner class StartKeepingScreenOnCommand : ViewCommand<ChangePasswordView>(
        "startKeepingScreenOn", OneExecutionStateStrategy::class.java
    ) {
        override fun apply(mvpView: ChangePasswordView) {
            mvpView.startKeepingScreenOn()
        }
    }

    inner class StopKeepingScreenOnCommand : ViewCommand<ChangePasswordView>(
        "stopKeepingScreenOn", OneExecutionStateStrategy::class.java
    ) {
        override fun apply(mvpView: ChangePasswordView) {
            mvpView.stopKeepingScreenOn()
        }
    }

    /**
     * beforeApply runs before the view check so the command is queued even with no view attached.
     * Returning early skips afterApply, which keeps OneExecution commands queued until a view
     * attaches.
     */
    override fun initScreen(changePassword: Boolean, passwordHint: String) {
        InitScreenCommand(changePassword, passwordHint).apply {
            viewCommands.beforeApply(this)
            if (hasNotView()) return
            // Every attached view gets the call, not just one.
            views.forEach { it.initScreen(changePassword, passwordHint) }
            viewCommands.afterApply(this)
        }
    }

    override fun showNewPasswordFieldError(message: String?) {
        ShowNewPasswordFieldErrorCommand(message).apply {
            viewCommands.beforeApply(this)
            if (hasNotView()) return
            views.forEach { it.showNewPasswordFieldError(message) }
            viewCommands.afterApply(this)
        }
    }

    override fun showConfirmPasswordFieldError(message: String?) {
        ShowConfirmPasswordFieldErrorCommand(message).apply {
            viewCommands.beforeApply(this)
            if (hasNotView()) return
            views.forEach { it.showConfirmPasswordFieldError(message) }
            viewCommands.afterApply(this)
        }
    }

    /**
     * A null message is passed through unchanged; what it displays is left to the view.
     */
    override fun showMessage(message: String?) {
        ShowMessageCommand(message).apply {
            viewCommands.beforeApply(this)
            if (hasNotView()) return
            views.forEach { it.showMessage(message) }
            viewCommands.afterApply(this)
        }
    }

    override fun showMessage(resId: Int) {
        ShowMessage1Command(resId).apply {
            viewCommands.beforeApply(this)
            if (hasNotView()) return
            views.forEach { it.showMessage(resId) }
            viewCommands.afterApply(this)
        }
    }

    override fun showError(
        errorType: ErrorType,
        onActivity: Boolean,
        action: (() -> Unit)?
    ) {
        ShowErrorCommand(errorType, onActivity, action).apply {
            viewCommands.beforeApply(this)
            if (hasNotView()) return
            views.forEach { it.showError(errorType, onActivity, action) }
            viewCommands.afterApply(this)
        }
    }

    override fun hideError() {
        HideErrorCommand().apply {
            viewCommands.beforeApply(this)
            if (hasNotView()) return
            views.forEach { it.hideError() }
            viewCommands.afterApply(this)
        }
    }

    override fun showProgress(show: Boolean) {
        ShowProgressCommand(show).apply {
            viewCommands.beforeApply(this)
            if (hasNotView()) return
            views.forEach { it.showProgress(show) }
            viewCommands.afterApply(this)
        }
    }


    /**
     * Like the other no-argument commands below, this one carries no data and runs once per call
     * through OneExecution.
     */
    override fun hideKeyboard() {
        HideKeyboardCommand().apply {
            viewCommands.beforeApply(this)
            if (hasNotView()) return
            views.forEach { it.hideKeyboard() }
            viewCommands.afterApply(this)
        }
    }


    override fun startKeepingScreenOn() {
        StartKeepingScreenOnCommand().apply {
            viewCommands.beforeApply(this)
            if (hasNotView()) return
            views.forEach { it.startKeepingScreenOn() }
            viewCommands.afterApply(this)
        }
    }


    override fun stopKeepingScreenOn() {
        StopKeepingScreenOnCommand().apply {
            viewCommands.beforeApply(this)
            if (hasNotView()) return
            views.forEach { it.stopKeepingScreenOn() }
            viewCommands.afterApply(this)
        }
    }
}
