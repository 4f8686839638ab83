/*
 * Turns every call made on the registration screen's view into a command object, then either
 * delivers it to the attached views at once or holds it for later, depending on its Moxy strategy.
 * Each override follows the same sequence: build the command, let viewCommands apply the strategy
 * in beforeApply, stop if no view is attached, call the method on every attached view, then run
 * afterApply. The queued commands are what Moxy replays when a view attaches again, so each
 * command's strategy decides what survives a detach such as a configuration change.
 */
package ru.talsalor.component.authorization.fragments.registration.enteremail

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.SkipStrategy

import ru.talsalor.data.model.presentation.OfferPresentationModel
import ru.talsalor.presentation.global.ErrorType

// Moxy locates the view state by the "$$State" suffix of the view interface name
class `EnterEmailToRegisterView$$State` : MvpViewState<EnterEmailToRegisterView>(), EnterEmailToRegisterView {

    override fun initScreen() {
        val command = InitScreenCommand()
        // beforeApply must run before the view check: under AddToEndStrategy it appends the
        // command to the queue, so a call made while no view is attached is still replayed on the
        // next attach.
        viewCommands.beforeApply(command)

        // With no attached view the method ends here and the command exists only in the queue;
        // afterApply is not reached, so nothing is removed yet.
        if (hasNotView()) return

        // Every attached view receives the same call with the same arguments.
        for (view in views) {
            view.initScreen()
        }

        // For AddToEndStrategy afterApply leaves the queue as it is, so the command is replayed on
        // each later attach; for OneExecutionStateStrategy commands it removes the command once
        // delivered.
        viewCommands.afterApply(command)
    }

    /**
     * Lets the queue replay initScreen later; the string is the command's tag, and the strategy
     * class fixes how the queue treats it.
     */
    inner class InitScreenCommand : ViewCommand<EnterEmailToRegisterView>("initScreen", AddToEndStrategy::class.java) {
        override fun apply(mvpView: EnterEmailToRegisterView) {
            mvpView.initScreen()
        }
    }

    override fun setEnterEmailScreenState() {
        val command = SetEnterEmailScreenStateCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in views) {
            view.setEnterEmailScreenState()
        }

        viewCommands.afterApply(command)
    }

    inner class SetEnterEmailScreenStateCommand : ViewCommand<EnterEmailToRegisterView>("setEnterEmailScreenState", AddToEndStrategy::class.java) {
        override fun apply(mvpView: EnterEmailToRegisterView) {
            mvpView.setEnterEmailScreenState()
        }
    }

    override fun setEnterPasswordScreenState(licenseText: String) {
        val command = SetEnterPasswordScreenStateCommand(licenseText)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in views) {
            view.setEnterPasswordScreenState(licenseText)
        }

        viewCommands.afterApply(command)
    }

    /**
     * Stores the license text so that a replay after reattach shows the password step with the
     * same text, without the caller sending it again.
     */
    inner class SetEnterPasswordScreenStateCommand(
            @JvmField val licenseText: String
    ) : ViewCommand<EnterEmailToRegisterView>("setEnterPasswordScreenState", AddToEndStrategy::class.java) {
        override fun apply(mvpView: EnterEmailToRegisterView) {
            mvpView.setEnterPasswordScreenState(licenseText)
        }
    }

    override fun showOfferViewGroup(offerModel: OfferPresentationModel?) {
        val command = ShowOfferViewGroupCommand(offerModel)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in views) {
            view.showOfferViewGroup(offerModel)
        }

        viewCommands.afterApply(command)
    }

    inner class ShowOfferViewGroupCommand(
        @JvmField val offerModel: OfferPresentationModel?
    ) : ViewCommand<EnterEmailToRegisterView>("showOfferViewGroup", AddToEndStrategy::class.java) {
        override fun apply(mvpView: EnterEmailToRegisterView) {
            mvpView.showOfferViewGroup(offerModel)
        }
    }

    /**
     * Example: setRegisterButtonState(false) then setRegisterButtonState(true) while detached
     * leaves both commands queued in that order; on attach the view gets false, then true, and
     * ends enabled. AddToEndStrategy never removes them, so each toggle adds another command to
     * the queue.
     */
    override fun setRegisterButtonState(enable: Boolean) {
        val command = SetRegisterButtonStateCommand(enable)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in views) {
            view.setRegisterButtonState(enable)
        }

        viewCommands.afterApply(command)
    }

    inner class SetRegisterButtonStateCommand(
            @JvmField val enable: Boolean
    ) : ViewCommand<EnterEmailToRegisterView>("setRegisterButtonState", AddToEndStrategy::class.java) {
        override fun apply(mvpView: EnterEmailToRegisterView) {
            mvpView.setRegisterButtonState(enable)
        }
    }

    /**
     * Example of OneExecutionStateStrategy: an error set while detached is queued, delivered on
     * the next attach, then removed by afterApply, so a reattach after that does not show the same
     * error again.
     */
    override fun showEmailFieldError(message: String?) {
        val command = ShowEmailFieldErrorCommand(message)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in views) {
            view.showEmailFieldError(message)
        }

        viewCommands.afterApply(command)
    }

    /**
     * Holds the message only until its first delivery, unlike the screen-state commands, which
     * stay queued.
     */
    inner class ShowEmailFieldErrorCommand(
            @JvmField val message: String?
    ) : ViewCommand<EnterEmailToRegisterView>("showEmailFieldError", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: EnterEmailToRegisterView) {
            mvpView.showEmailFieldError(message)
        }
    }

    override fun showPasswordFieldError(message: String?) {
        val command = ShowPasswordFieldErrorCommand(message)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in views) {
            view.showPasswordFieldError(message)
        }

        viewCommands.afterApply(command)
    }

    inner class ShowPasswordFieldErrorCommand(
            @JvmField val message: String?
    ) : ViewCommand<EnterEmailToRegisterView>("showPasswordFieldError", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: EnterEmailToRegisterView) {
            mvpView.showPasswordFieldError(message)
        }
    }

    /**
     * Under SkipStrategy beforeApply does not queue the command, so a message sent while no view
     * is attached is lost and never replayed.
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

    inner class ShowMessageCommand(
            @JvmField val message: String?
    ) : ViewCommand<EnterEmailToRegisterView>("showMessage", SkipStrategy::class.java) {
        override fun apply(mvpView: EnterEmailToRegisterView) {
            mvpView.showMessage(message)
        }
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
     * The suffix only separates this class from the String overload's command; both carry the tag
     * "showMessage".
     */
    inner class ShowMessage1Command(
            @JvmField val resId: Int
    ) : ViewCommand<EnterEmailToRegisterView>("showMessage", SkipStrategy::class.java) {
        override fun apply(mvpView: EnterEmailToRegisterView) {
            mvpView.showMessage(resId)
        }
    }


    /**
     * Same skip rule: with no view attached the error and its action are discarded, and the action
     * lambda is never stored in the queue.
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

    inner class ShowErrorCommand(
            @JvmField val errorType: ErrorType,
            @JvmField val onActivity: Boolean,
            @JvmField val action: (() -> Unit)?
    ) : ViewCommand<EnterEmailToRegisterView>("showError", SkipStrategy::class.java) {
        override fun apply(mvpView: EnterEmailToRegisterView) {
            mvpView.showError(errorType, onActivity, action)
        }
    }

    /**
     * Also not queued, so a call made while detached has no effect on the view that attaches
     * later.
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

    inner class HideErrorCommand : ViewCommand<EnterEmailToRegisterView>("hideError", SkipStrategy::class.java) {
        override fun apply(mvpView: EnterEmailToRegisterView) {
            mvpView.hideError()
        }
    }

    /**
     * Example: showProgress(true) then showProgress(false) while detached queues both; on attach
     * they arrive in that order and are then removed, so a view attaching after that receives
     * neither.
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

    inner class ShowProgressCommand(
            @JvmField val show: Boolean
    ) : ViewCommand<EnterEmailToRegisterView>("showProgress", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: EnterEmailToRegisterView) {
            mvpView.showProgress(show)
        }
    }

    /**
     * Queued until a view receives it once, then dropped, so a recreated view does not hide its
     * keyboard again.
     */
    override fun hideKeyboard() {
        val command = HideKeyboardCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in views) {
            view.hideKeyboard()
        }

        viewCommands.afterApply(command)
    }

    inner class HideKeyboardCommand : ViewCommand<EnterEmailToRegisterView>("hideKeyboard", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: EnterEmailToRegisterView) {
            mvpView.hideKeyboard()
        }
    }

    /**
     * Start and stop are separate one-shot commands; if both are called while detached, the view
     * gets them in call order on attach and ends in the state of the later call.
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

    inner class StartKeepingScreenOnCommand : ViewCommand<EnterEmailToRegisterView>("startKeepingScreenOn", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: EnterEmailToRegisterView) {
            mvpView.startKeepingScreenOn()
        }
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
     * Removed from the queue after delivery, like its start counterpart, so only calls not yet
     * delivered are replayed on attach.
     */
    inner class StopKeepingScreenOnCommand : ViewCommand<EnterEmailToRegisterView>("stopKeepingScreenOn", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: EnterEmailToRegisterView) {
            mvpView.stopKeepingScreenOn()
        }
    }
}
