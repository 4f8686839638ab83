/*
 * Relays every UserProfileView call from the presenter to all attached views, and records it in
 * Moxy's command queue so detached or recreated views can be brought up to date. Each override
 * builds a command holding its arguments and lets the queue apply that command's strategy in
 * beforeApply. It stops there when no view is attached; otherwise it calls each view directly,
 * then lets afterApply settle the queue. The inner command classes pair each call with a tag and a
 * strategy, and replay it through apply when a view attaches. Strategies for the inherited
 * BaseMvpView methods are fixed here, in those command classes.
 */
package ru.talsalor.component.userprofile

import android.net.Uri

import java.util.ArrayList

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.SkipStrategy

import ru.talsalor.environment.Settings
import ru.talsalor.environment.receivers.NetworkStateReceiver
import ru.talsalor.presentation.global.ErrorType

/**
 * Implements the view interface itself, so the presenter can use this object as its view; the name
 * follows Moxy's ViewName$$State convention.
 */
class `UserProfileView$$State` : MvpViewState<UserProfileView>(), UserProfileView {

    override fun initToolbar(title: String) {
        val command = InitToolbarCommand(title)
        // Must run before the view check: for AddToEndSingleStrategy it drops any earlier
        // initToolbar command and appends this one, so a view attached later still gets the latest
        // title.
        viewCommands.beforeApply(command)

        // With no view attached the call ends here, leaving the command queued for replay when a
        // view attaches.
        if (hasNotView()) return

        // Calls the method directly rather than through the command's apply; views holds every
        // currently attached view, possibly more than one.
        views.forEach { it.initToolbar(title) }

        // For one-execution commands afterApply removes the delivered command; an AddToEndSingle
        // command such as this one stays queued.
        viewCommands.afterApply(command)
    }

    override fun initScreen(companyName: String?, companyIconUrl: String?, name: String?, email: String?,
                            primaryColor: Int, accentColor: Int, authType: Int?, showGamesButton: Boolean, appTitle: String) {
        // All nine arguments, nullable company fields and authType included, are captured so
        // replay gives a recreated view the same values; a later initScreen replaces this one.
        val command = InitScreenCommand(companyName, companyIconUrl, name, email,
                primaryColor, accentColor, authType, showGamesButton, appTitle)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach { it.initScreen(companyName, companyIconUrl, name, email,
                primaryColor, accentColor, authType, showGamesButton, appTitle) }

        viewCommands.afterApply(command)
    }

    override fun showUserIcon(iconUrl: String) {
        val command = ShowUserIconCommand(iconUrl)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach { it.showUserIcon(iconUrl) }

        viewCommands.afterApply(command)
    }

    override fun showPromoSuccess(message: String) {
        val command = ShowPromoSuccessCommand(message)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach { it.showPromoSuccess(message) }

        viewCommands.afterApply(command)
    }

    override fun showPromoError() {
        // Takes no arguments but still goes through the queue, so a view attached later shows the
        // error once.
        val command = ShowPromoErrorCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach { it.showPromoError() }

        viewCommands.afterApply(command)
    }

    override fun showConfirmLogoutDialog(accentColor: Int) {
        val command = ShowConfirmLogoutDialogCommand(accentColor)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach { it.showConfirmLogoutDialog(accentColor) }

        viewCommands.afterApply(command)
    }

    override fun showEnterPromoWindow(networkStateReceiver: NetworkStateReceiver, onPromoSend: (promo: String) -> Unit, settings: Settings, accentColor: Int) {
        // The command stores references to the receiver, callback and settings, not copies, and
        // holds them until it is delivered.
        val command = ShowEnterPromoWindowCommand(networkStateReceiver, onPromoSend, settings, accentColor)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach { it.showEnterPromoWindow(networkStateReceiver, onPromoSend, settings, accentColor) }

        viewCommands.afterApply(command)
    }

    override fun sendEmailToSupport(supportEmail: String, messageSubject: String, messageText: String, images: ArrayList<Uri>?) {
        // images may be null and is passed on unchanged; the command keeps the same list object,
        // so changes made to it before replay reach the view.
        val command = SendEmailToSupportCommand(supportEmail, messageSubject, messageText, images)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach { it.sendEmailToSupport(supportEmail, messageSubject, messageText, images) }

        viewCommands.afterApply(command)
    }

    override fun shareText(text: String) {
        val command = ShareTextCommand(text)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach { it.shareText(text) }

        viewCommands.afterApply(command)
    }

    override fun showMessage(message: String?) {
        val command = ShowMessageCommand(message)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach { it.showMessage(message) }

        viewCommands.afterApply(command)
    }

    override fun showMessage(resId: Int) {
        val command = ShowMessage1Command(resId)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach { it.showMessage(resId) }

        viewCommands.afterApply(command)
    }

    /**
     * Under SkipStrategy this command is never queued, so an error raised while no view is
     * attached is dropped along with its action.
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
     * Uses OneExecutionStateStrategy, so progress sent while detached is shown once on attach and
     * is not restored on a later recreation.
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
     * Each command's tag identifies it in the queue, and its strategy class decides whether and
     * how long it stays there; Moxy calls apply on replay.
     */
    inner class StopKeepingScreenOnCommand : ViewCommand<UserProfileView>("stopKeepingScreenOn", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: UserProfileView) {
            mvpView.stopKeepingScreenOn()
        }
    }

    inner class StartKeepingScreenOnCommand : ViewCommand<UserProfileView>("startKeepingScreenOn", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: UserProfileView) {
            mvpView.startKeepingScreenOn()
        }
    }

    inner class HideKeyboardCommand : ViewCommand<UserProfileView>("hideKeyboard", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: UserProfileView) {
            mvpView.hideKeyboard()
        }
    }

    inner class ShowProgressCommand(@JvmField val show: Boolean) : ViewCommand<UserProfileView>("showProgress", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: UserProfileView) {
            mvpView.showProgress(show)
        }
    }

    /**
     * SkipStrategy commands are not kept, so hideError reaches only the views attached at call
     * time.
     */
    inner class HideErrorCommand : ViewCommand<UserProfileView>("hideError", SkipStrategy::class.java) {
        override fun apply(mvpView: UserProfileView) {
            mvpView.hideError()
        }
    }

    inner class ShowErrorCommand(@JvmField val errorType: ErrorType, @JvmField val onActivity: Boolean, @JvmField val action: (() -> Unit)?) : ViewCommand<UserProfileView>("showError", SkipStrategy::class.java) {
        override fun apply(mvpView: UserProfileView) {
            mvpView.showError(errorType, onActivity, action)
        }
    }

    /**
     * Shares the tag showMessage with ShowMessageCommand; the suffix exists only because two
     * classes cannot share a name.
     */
    inner class ShowMessage1Command(@JvmField val resId: Int) : ViewCommand<UserProfileView>("showMessage", SkipStrategy::class.java) {
        override fun apply(mvpView: UserProfileView) {
            mvpView.showMessage(resId)
        }
    }

    inner class ShowMessageCommand(@JvmField val message: String?) : ViewCommand<UserProfileView>("showMessage", SkipStrategy::class.java) {
        override fun apply(mvpView: UserProfileView) {
            mvpView.showMessage(message)
        }
    }

    inner class ShareTextCommand(@JvmField val text: String) : ViewCommand<UserProfileView>("shareText", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: UserProfileView) {
            mvpView.shareText(text)
        }
    }

    inner class SendEmailToSupportCommand(@JvmField val supportEmail: String, @JvmField val messageSubject: String, @JvmField val messageText: String, @JvmField val images: ArrayList<Uri>?) : ViewCommand<UserProfileView>("sendEmailToSupport", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: UserProfileView) {
            mvpView.sendEmailToSupport(supportEmail, messageSubject, messageText, images)
        }
    }

    inner class ShowEnterPromoWindowCommand(@JvmField val networkStateReceiver: NetworkStateReceiver, @JvmField val onPromoSend: (promo: String) -> Unit, @JvmField val settings: Settings, @JvmField val accentColor: Int) : ViewCommand<UserProfileView>("showEnterPromoWindow", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: UserProfileView) {
            mvpView.showEnterPromoWindow(networkStateReceiver, onPromoSend, settings, accentColor)
        }
    }

    inner class ShowConfirmLogoutDialogCommand(@JvmField val accentColor: Int) : ViewCommand<UserProfileView>("showConfirmLogoutDialog", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: UserProfileView) {
            mvpView.showConfirmLogoutDialog(accentColor)
        }
    }

    inner class ShowPromoErrorCommand : ViewCommand<UserProfileView>("showPromoError", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: UserProfileView) {
            mvpView.showPromoError()
        }
    }

    inner class ShowPromoSuccessCommand(@JvmField val message: String) : ViewCommand<UserProfileView>("showPromoSuccess", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: UserProfileView) {
            mvpView.showPromoSuccess(message)
        }
    }

    /**
     * AddToEndSingleStrategy keeps only the newest showUserIcon, so replay shows the last icon URL
     * sent.
     */
    inner class ShowUserIconCommand(@JvmField val iconUrl: String) : ViewCommand<UserProfileView>("showUserIcon", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: UserProfileView) {
            mvpView.showUserIcon(iconUrl)
        }
    }

    /**
     * Replay passes the stored fields in the interface's parameter order; a new initScreen
     * parameter needs a field here and in the initScreen override above.
     */
    inner class InitScreenCommand(@JvmField val companyName: String?, @JvmField val companyIconUrl: String?, @JvmField val name: String?, @JvmField val email: String?, @JvmField val primaryColor: Int, @JvmField val accentColor: Int, @JvmField val authType: Int?, @JvmField val showGamesButton: Boolean, @JvmField val appTitle: String) : ViewCommand<UserProfileView>("initScreen", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: UserProfileView) {
            mvpView.initScreen(companyName, companyIconUrl, name, email, primaryColor, accentColor, authType, showGamesButton, appTitle)
        }
    }

    /**
     * A new title moves this command to the end of the queue, after any commands queued earlier.
     */
    inner class InitToolbarCommand(@JvmField val title: String) : ViewCommand<UserProfileView>("initToolbar", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: UserProfileView) {
            mvpView.initToolbar(title)
        }
    }
}
