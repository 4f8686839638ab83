/*
 * Stands between LoginOpenMailPresenter and the attached views. Each LoginOpenMailView call is
 * wrapped in a command, handed to viewCommands before and after delivery, and passed to every
 * attached view. The strategy class in each command decides what stays queued for a view that
 * attaches later. AddToEndSingle keeps the latest call per tag, OneExecution keeps a call only
 * until it has run, and Skip keeps nothing. With no view attached, a method returns right after
 * beforeApply and leaves the queue to be replayed on attach.
 */
package ru.talsalor.component.authorization.fragments.login.singleapp.openmail

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.SkipStrategy
import ru.talsalor.presentation.global.ErrorType

class `LoginOpenMailView$$State` : MvpViewState<LoginOpenMailView>(), LoginOpenMailView {

    /**
     * initScreen is queued by its tag, so a view that attaches later is set up only with the
     * latest address.
     */
    override fun initScreen(email: String) {
        val command = InitScreenCommand(email)
        // beforeApply updates the queue by the command's strategy before any view sees the call.
        viewCommands.beforeApply(command)

        // Returning here skips afterApply, so a one-shot command stays queued until a view
        // attaches.
        if (hasNotView()) return

        for (view in views) {
            view.initScreen(email)
        }

        // afterApply lets the strategy drop a delivered command; for one-shot commands this
        // removal is what stops a replay.
        viewCommands.afterApply(command)
    }

    /**
     * Example: a tap with the fragment attached queues this command, opens the dialog once, and
     * afterApply removes it, so a later rotation has nothing to replay.
     */
    override fun openMailClientChooserScreen(email: String) {
        val command = OpenMailClientChooserScreenCommand(email)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in views) {
            view.openMailClientChooserScreen(email)
        }

        viewCommands.afterApply(command)
    }

    /**
     * Under Skip, the message reaches only the views attached now; with none attached it is lost.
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
     * Uses the same "showMessage" tag as the String overload but carries a resource id instead of
     * text.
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
     * action is stored in the command and handed to each view as given, null included.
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

    /**
     * Also Skip: hiding an error is not remembered for a view that attaches later.
     */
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
     * Under OneExecution, a progress call made while no view is attached is delivered on the next
     * attach and then forgotten.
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

    /**
     * Start and stop are separate one-shot commands; if both are queued while no view is attached,
     * a new view receives them in the order they were called.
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
     * Each command class pairs a method tag with a strategy class and replays the call with the
     * arguments it captured.
     */
    inner class InitScreenCommand(val email: String) : ViewCommand<LoginOpenMailView>(
            "initScreen", AddToEndSingleStrategy::class.java) {

        override fun apply(mvpView: LoginOpenMailView) {
            mvpView.initScreen(email)
        }
    }

    inner class OpenMailClientChooserScreenCommand(val email: String) : ViewCommand<LoginOpenMailView>(
            "openMailClientChooserScreen", OneExecutionStateStrategy::class.java) {

        override fun apply(mvpView: LoginOpenMailView) {
            mvpView.openMailClientChooserScreen(email)
        }
    }

    inner class ShowMessageCommand(val message: String?) : ViewCommand<LoginOpenMailView>(
            "showMessage", SkipStrategy::class.java) {

        override fun apply(mvpView: LoginOpenMailView) {
            mvpView.showMessage(message)
        }
    }

    /**
     * This command has the same tag as ShowMessageCommand and replays the Int overload.
     */
    inner class ShowMessage1Command(val resId: Int) : ViewCommand<LoginOpenMailView>(
            "showMessage", SkipStrategy::class.java) {

        override fun apply(mvpView: LoginOpenMailView) {
            mvpView.showMessage(resId)
        }
    }

    inner class ShowErrorCommand(val errorType: ErrorType, val onActivity: Boolean, val action: (() -> Unit)?) : ViewCommand<LoginOpenMailView>(
            "showError", SkipStrategy::class.java) {

        override fun apply(mvpView: LoginOpenMailView) {
            mvpView.showError(errorType, onActivity, action)
        }
    }

    inner class HideErrorCommand : ViewCommand<LoginOpenMailView>(
            "hideError", SkipStrategy::class.java) {

        override fun apply(mvpView: LoginOpenMailView) {
            mvpView.hideError()
        }
    }

    inner class ShowProgressCommand(val show: Boolean) : ViewCommand<LoginOpenMailView>(
            "showProgress", OneExecutionStateStrategy::class.java) {

        override fun apply(mvpView: LoginOpenMailView) {
            mvpView.showProgress(show)
        }
    }

    inner class HideKeyboardCommand : ViewCommand<LoginOpenMailView>(
            "hideKeyboard", OneExecutionStateStrategy::class.java) {

        override fun apply(mvpView: LoginOpenMailView) {
            mvpView.hideKeyboard()
        }
    }

    inner class StartKeepingScreenOnCommand : ViewCommand<LoginOpenMailView>(
            "startKeepingScreenOn", OneExecutionStateStrategy::class.java) {

        override fun apply(mvpView: LoginOpenMailView) {
            mvpView.startKeepingScreenOn()
        }
    }

    /**
     * Stop has its own command and tag, separate from StartKeepingScreenOnCommand, so each is
     * queued on its own.
     */
    inner class StopKeepingScreenOnCommand : ViewCommand<LoginOpenMailView>(
            "stopKeepingScreenOn", OneExecutionStateStrategy::class.java) {

        override fun apply(mvpView: LoginOpenMailView) {
            mvpView.stopKeepingScreenOn()
        }
    }
}
