/*
 * Stands between HelpPresenter and any attached HelpView. Each view call is wrapped in a command,
 * recorded in viewCommands through beforeApply, forwarded to every attached view, and then marked
 * done with afterApply. If no view is attached, the method returns right after recording, so a
 * kept command is replayed when a view attaches. Each command's strategy decides how it is kept.
 * AddToEndSingleStrategy keeps only the newest command with the same tag.
 * OneExecutionStateStrategy drops a command once it has been applied. SkipStrategy never queues it
 * at all.
 */
package ru.talsalor.component.authorization.fragments.help

import android.net.Uri
import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.SkipStrategy
import ru.talsalor.data.model.presentation.HelpMessagePresentationModel
import ru.talsalor.presentation.global.ErrorType

class `HelpView$$State` : MvpViewState<HelpView>(), HelpView {
    /**
     * Because of AddToEndSingleStrategy, a view that attaches later, for example after a rotation,
     * receives only the newest message list, not every list sent before.
     */
    override fun initScreen(messages: List<HelpMessagePresentationModel>) {
        val command = InitScreenCommand(messages)
        viewCommands.beforeApply(command)
        // Returning before afterApply leaves the command in the queue, so it is applied to the
        // next view that attaches.
        if (hasNotView()) return
        views.forEach { it.initScreen(messages) }
        viewCommands.afterApply(command)
    }

    /**
     * With OneExecutionStateStrategy, a request made while detached reaches the next view once and
     * is then removed, so the email screen does not reopen on later reattaches.
     */
    override fun sendEmailToSupport(supportEmail: String, messageSubject: String, messageText: String, images: ArrayList<Uri>?) {
        val command = SendEmailToSupportCommand(supportEmail, messageSubject, messageText, images)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        views.forEach { it.sendEmailToSupport(supportEmail, messageSubject, messageText, images) }
        viewCommands.afterApply(command)
    }

    override fun showMessage(message: String?) {
        val command = ShowMessageCommand(message)
        viewCommands.beforeApply(command)
        // Under SkipStrategy, a message sent while no view is attached is lost; only views
        // attached at call time show it.
        if (hasNotView()) return
        views.forEach { it.showMessage(message) }
        viewCommands.afterApply(command)
    }

    /**
     * Both showMessage overloads share the tag "showMessage"; the numbered class name only keeps
     * their command types apart.
     */
    override fun showMessage(resId: Int) {
        val command = ShowMessage1Command(resId)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        views.forEach { it.showMessage(resId) }
        viewCommands.afterApply(command)
    }

    /**
     * showError and hideError both use SkipStrategy, so nothing is queued for a detached view, and
     * a later hideError has no stored error to cancel.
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
     * Each call is queued separately, so a true and then a false sent while detached are both
     * applied in that order on reattach.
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
     * AddToEndSingleStrategy compares this tag string to find and remove the older initScreen
     * command before adding the new one.
     */
    inner class InitScreenCommand(val messages: List<HelpMessagePresentationModel>) : ViewCommand<HelpView>(
        "initScreen", AddToEndSingleStrategy::class.java
    ) {
        override fun apply(mvpView: HelpView) {
            mvpView.initScreen(messages)
        }
    }

    /**
     * images is passed through unchanged, including null.
     */
    inner class SendEmailToSupportCommand(val supportEmail: String, val messageSubject: String, val messageText: String, val images: ArrayList<Uri>?) : ViewCommand<HelpView>(
        "sendEmailToSupport", OneExecutionStateStrategy::class.java
    ) {
        override fun apply(mvpView: HelpView) {
            mvpView.sendEmailToSupport(supportEmail, messageSubject, messageText, images)
        }
    }

    inner class ShowMessageCommand(val message: String?) : ViewCommand<HelpView>(
        "showMessage", SkipStrategy::class.java
    ) {
        override fun apply(mvpView: HelpView) {
            mvpView.showMessage(message)
        }
    }

    inner class ShowMessage1Command(val resId: Int) : ViewCommand<HelpView>(
        "showMessage", SkipStrategy::class.java
    ) {
        override fun apply(mvpView: HelpView) {
            mvpView.showMessage(resId)
        }
    }

    inner class ShowErrorCommand(val errorType: ErrorType, val onActivity: Boolean, val action: (() -> Unit)?) : ViewCommand<HelpView>(
        "showError", SkipStrategy::class.java
    ) {
        override fun apply(mvpView: HelpView) {
            mvpView.showError(errorType, onActivity, action)
        }
    }

    inner class HideErrorCommand : ViewCommand<HelpView>(
        "hideError", SkipStrategy::class.java
    ) {
        override fun apply(mvpView: HelpView) {
            mvpView.hideError()
        }
    }

    inner class ShowProgressCommand(val show: Boolean) : ViewCommand<HelpView>(
        "showProgress", OneExecutionStateStrategy::class.java
    ) {
        override fun apply(mvpView: HelpView) {
            mvpView.showProgress(show)
        }
    }

    inner class HideKeyboardCommand : ViewCommand<HelpView>(
        "hideKeyboard", OneExecutionStateStrategy::class.java
    ) {
        override fun apply(mvpView: HelpView) {
            mvpView.hideKeyboard()
        }
    }

    inner class StartKeepingScreenOnCommand : ViewCommand<HelpView>(
        "startKeepingScreenOn", OneExecutionStateStrategy::class.java
    ) {
        override fun apply(mvpView: HelpView) {
            mvpView.startKeepingScreenOn()
        }
    }

    inner class StopKeepingScreenOnCommand : ViewCommand<HelpView>(
        "stopKeepingScreenOn", OneExecutionStateStrategy::class.java
    ) {
        override fun apply(mvpView: HelpView) {
            mvpView.stopKeepingScreenOn()
        }
    }
}
