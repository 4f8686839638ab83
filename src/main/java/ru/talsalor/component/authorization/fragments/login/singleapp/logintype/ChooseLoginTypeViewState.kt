/*
 * Sits between the presenter and any attached views. Each view method wraps its arguments in a
 * command, passes it to the command queue, and calls the same method on every attached view, but
 * only when at least one view is attached. Each command's strategy decides what a later-attached
 * view will see: initScreen keeps only its latest call. Progress, keyboard and screen-on commands
 * wait in the queue until they have run once. Message and error commands are never queued, so they
 * are lost if no view is attached.
 */
package ru.talsalor.component.authorization.fragments.login.singleapp.logintype

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.SkipStrategy
import ru.talsalor.presentation.global.ErrorType

class `ChooseLoginTypeView$$State` : MvpViewState<ChooseLoginTypeView>(), ChooseLoginTypeView {
    override fun initScreen() {
        val command = InitScreenCommand()
        // beforeApply runs before the attached-view check so the strategy can record the command
        // even when no view is attached; this is what allows replay on attach.
        viewCommands.beforeApply(command)

        // hasNotView is true when no view is attached, so this block runs only when at least one
        // view is attached.
        if (!hasNotView()) {
            for (view in views) {
                view.initScreen()
            }

            // afterApply runs only after delivery; that is when a strategy that removes delivered
            // commands can drop this one from the queue.
            viewCommands.afterApply(command)
        }
    }

    override fun showMessage(message: String?) {
        val command = ShowMessageCommand(message)
        viewCommands.beforeApply(command)

        // With SkipStrategy, a message sent while no view is attached is lost, not kept for later.
        if (!hasNotView()) {
            for (view in views) {
                view.showMessage(message)
            }

            viewCommands.afterApply(command)
        }
    }

    override fun showMessage(resId: Int) {
        val command = ShowMessage1Command(resId)
        viewCommands.beforeApply(command)

        if (!hasNotView()) {
            for (view in views) {
                view.showMessage(resId)
            }

            viewCommands.afterApply(command)
        }
    }

    override fun showError(errorType: ErrorType, onActivity: Boolean, action: (() -> Unit)?) {
        // The command holds the action callback until it is applied, together with anything that
        // callback captures.
        val command = ShowErrorCommand(errorType, onActivity, action)
        viewCommands.beforeApply(command)

        if (!hasNotView()) {
            for (view in views) {
                view.showError(errorType, onActivity, action)
            }

            viewCommands.afterApply(command)
        }
    }

    override fun hideError() {
        val command = HideErrorCommand()
        viewCommands.beforeApply(command)

        if (!hasNotView()) {
            for (view in views) {
                view.hideError()
            }

            viewCommands.afterApply(command)
        }
    }

    override fun showProgress(show: Boolean) {
        // Under OneExecutionStateStrategy, calls made while detached stay queued in order. For
        // example, showProgress(true) followed by showProgress(false) both replay on attach, and
        // the view ends with progress hidden.
        val command = ShowProgressCommand(show)
        viewCommands.beforeApply(command)

        if (!hasNotView()) {
            for (view in views) {
                view.showProgress(show)
            }

            viewCommands.afterApply(command)
        }
    }

    override fun hideKeyboard() {
        // A queued hide-keyboard request made while detached runs once when a view next attaches.
        val command = HideKeyboardCommand()
        viewCommands.beforeApply(command)

        if (!hasNotView()) {
            for (view in views) {
                view.hideKeyboard()
            }

            viewCommands.afterApply(command)
        }
    }

    override fun startKeepingScreenOn() {
        // The start and stop screen-on commands are queued separately, so their relative order
        // decides the final screen-on state after replay.
        val command = StartKeepingScreenOnCommand()
        viewCommands.beforeApply(command)

        if (!hasNotView()) {
            for (view in views) {
                view.startKeepingScreenOn()
            }

            viewCommands.afterApply(command)
        }
    }

    override fun stopKeepingScreenOn() {
        val command = StopKeepingScreenOnCommand()
        viewCommands.beforeApply(command)

        if (!hasNotView()) {
            for (view in views) {
                view.stopKeepingScreenOn()
            }

            viewCommands.afterApply(command)
        }
    }

    /**
     * The first argument of each command is its tag; the second is the strategy class the queue
     * uses to decide whether to keep the command.
     */
    inner class StopKeepingScreenOnCommand :
        ViewCommand<ChooseLoginTypeView>("stopKeepingScreenOn", OneExecutionStateStrategy::class.java) {

        override fun apply(mvpView: ChooseLoginTypeView) {
            mvpView.stopKeepingScreenOn()
        }
    }

    inner class StartKeepingScreenOnCommand :
        ViewCommand<ChooseLoginTypeView>("startKeepingScreenOn", OneExecutionStateStrategy::class.java) {

        override fun apply(mvpView: ChooseLoginTypeView) {
            mvpView.startKeepingScreenOn()
        }
    }

    inner class HideKeyboardCommand :
        ViewCommand<ChooseLoginTypeView>("hideKeyboard", OneExecutionStateStrategy::class.java) {

        override fun apply(mvpView: ChooseLoginTypeView) {
            mvpView.hideKeyboard()
        }
    }

    inner class ShowProgressCommand(val show: Boolean) :
        ViewCommand<ChooseLoginTypeView>("showProgress", OneExecutionStateStrategy::class.java) {

        override fun apply(mvpView: ChooseLoginTypeView) {
            mvpView.showProgress(show)
        }
    }

    /**
     * Hiding an error uses SkipStrategy, so a hide request made while detached does not clear an
     * error that is shown later.
     */
    inner class HideErrorCommand : ViewCommand<ChooseLoginTypeView>("hideError", SkipStrategy::class.java) {
        override fun apply(mvpView: ChooseLoginTypeView) {
            mvpView.hideError()
        }
    }

    inner class ShowErrorCommand(val errorType: ErrorType, val onActivity: Boolean, val action: (() -> Unit)?) :
        ViewCommand<ChooseLoginTypeView>("showError", SkipStrategy::class.java) {

        override fun apply(mvpView: ChooseLoginTypeView) {
            mvpView.showError(errorType, onActivity, action)
        }
    }

    /**
     * This command shares the tag "showMessage" with ShowMessageCommand; it carries a resource id
     * instead of a text string.
     */
    inner class ShowMessage1Command(val resId: Int) :
        ViewCommand<ChooseLoginTypeView>("showMessage", SkipStrategy::class.java) {

        override fun apply(mvpView: ChooseLoginTypeView) {
            mvpView.showMessage(resId)
        }
    }

    inner class ShowMessageCommand(val message: String?) :
        ViewCommand<ChooseLoginTypeView>("showMessage", SkipStrategy::class.java) {

        override fun apply(mvpView: ChooseLoginTypeView) {
            mvpView.showMessage(message)
        }
    }

    /**
     * AddToEndSingleStrategy drops any earlier InitScreenCommand when a new one is added, so a
     * re-attached view runs initScreen once, not once per earlier call.
     */
    inner class InitScreenCommand :
        ViewCommand<ChooseLoginTypeView>("initScreen", AddToEndSingleStrategy::class.java) {

        override fun apply(mvpView: ChooseLoginTypeView) {
            mvpView.initScreen()
        }
    }
}
