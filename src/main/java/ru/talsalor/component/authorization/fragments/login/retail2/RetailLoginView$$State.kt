/*
 * Records each call on the retail login view as a Moxy command and forwards it to every attached
 * view. Each override builds a command, hands it to `viewCommands.beforeApply`, and returns early
 * if no view is attached. Otherwise it calls the same method on each view in `views` and then
 * calls `afterApply`. The command's strategy decides what the queue keeps for views that attach
 * later. `OneExecutionStateStrategy` commands are replayed once and then dropped, and
 * `SkipStrategy` commands are never stored.
 */
package ru.talsalor.component.authorization.fragments.login.retail2

import android.net.Uri
import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.SkipStrategy
import ru.talsalor.presentation.global.ErrorType

/**
 * Every override follows the same order: beforeApply, then the view check, then delivery, then
 * afterApply. Keep that order when adding methods, or the queue and the views stop matching.
 */
class `RetailLoginView$$State` : MvpViewState<RetailLoginView>(), RetailLoginView {
    override fun sendEmailToSupport(supportEmail: String, messageSubject: String, messageText: String, images: ArrayList<Uri>?) {
        val command = SendEmailToSupportCommand(supportEmail, messageSubject, messageText, images)
        viewCommands.beforeApply(command)

        // Returning here skips afterApply. A one-execution command then stays queued until the
        // next view attaches, while a skipped command such as showError is simply lost.
        if (hasNotView()) return
        for (view in views) {
            view.sendEmailToSupport(supportEmail, messageSubject, messageText, images)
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
     * Overload taking a string resource id. Its command uses the same "showMessage" tag as the
     * String overload but is a separate class.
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
     * The optional action lambda is held by the command. Because this command uses SkipStrategy,
     * it is never replayed to a view that attaches later.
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
     * With OneExecutionStateStrategy, calls made while detached are each replayed once, in order.
     * For example, showProgress(true) then showProgress(false) both run on attach and leave
     * progress hidden.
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
     * The first constructor argument is the tag strategies use to match commands, and the class
     * argument picks the strategy. apply simply repeats the call on the given view.
     */
    inner class StopKeepingScreenOnCommand :
        ViewCommand<RetailLoginView>("stopKeepingScreenOn", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: RetailLoginView) {
            mvpView.stopKeepingScreenOn()
        }
    }

    inner class StartKeepingScreenOnCommand :
        ViewCommand<RetailLoginView>("startKeepingScreenOn", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: RetailLoginView) {
            mvpView.startKeepingScreenOn()
        }
    }

    inner class HideKeyboardCommand :
        ViewCommand<RetailLoginView>("hideKeyboard", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: RetailLoginView) {
            mvpView.hideKeyboard()
        }
    }

    inner class ShowProgressCommand(val show: Boolean) :
        ViewCommand<RetailLoginView>("showProgress", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: RetailLoginView) {
            mvpView.showProgress(show)
        }
    }

    /**
     * SkipStrategy here overrides nothing in the queue. A hideError issued with no view attached
     * has no effect.
     */
    inner class HideErrorCommand :
        ViewCommand<RetailLoginView>("hideError", SkipStrategy::class.java) {
        override fun apply(mvpView: RetailLoginView) {
            mvpView.hideError()
        }
    }

    inner class ShowErrorCommand(val errorType: ErrorType, val onActivity: Boolean, val action: (() -> Unit)?) :
        ViewCommand<RetailLoginView>("showError", SkipStrategy::class.java) {
        override fun apply(mvpView: RetailLoginView) {
            mvpView.showError(errorType, onActivity, action)
        }
    }

    inner class ShowMessage1Command(val resId: Int) :
        ViewCommand<RetailLoginView>("showMessage", SkipStrategy::class.java) {
        override fun apply(mvpView: RetailLoginView) {
            mvpView.showMessage(resId)
        }
    }

    inner class ShowMessageCommand(val message: String?) :
        ViewCommand<RetailLoginView>("showMessage", SkipStrategy::class.java) {
        override fun apply(mvpView: RetailLoginView) {
            mvpView.showMessage(message)
        }
    }

    /**
     * Holds all four email arguments until apply runs. With OneExecutionStateStrategy, a request
     * made while detached is sent once to the next view.
     */
    inner class SendEmailToSupportCommand(
        val supportEmail: String,
        val messageSubject: String,
        val messageText: String,
        val images: ArrayList<Uri>?
    ) :
        ViewCommand<RetailLoginView>("sendEmailToSupport", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: RetailLoginView) {
            mvpView.sendEmailToSupport(supportEmail, messageSubject, messageText, images)
        }
    }

}
