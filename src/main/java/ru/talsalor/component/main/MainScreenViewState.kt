/*
 * Implements MainScreenView by turning each call into a ViewCommand that carries its arguments and
 * its Moxy strategy, so the screen can be rebuilt after a view detaches and attaches again. Each
 * method keeps the same order: it builds the command and lets viewCommands queue it by strategy in
 * beforeApply. If no view is attached, it stops there. Otherwise it calls every attached view,
 * then lets afterApply drop one-shot commands. The inner classes hold one call's arguments and
 * repeat that call on replay, and they also fix the strategies of the methods MainScreenView
 * inherits from BaseMvpView.
 */
package ru.talsalor.component.main

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.AddToEndStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.SkipStrategy
import ru.talsalor.environment.Settings
import ru.talsalor.presentation.global.ErrorType

// Records each call as a command for later-attached views and forwards it to the attached ones.
class `MainScreenView$$State` : MvpViewState<MainScreenView>(), MainScreenView {

    override fun initScreen(
        showcaseTitle: String,
        myCollectionTitle: String,
        accentColor: Int
    ) {
        val command = InitScreenCommand(showcaseTitle, myCollectionTitle, accentColor)
        // beforeApply runs before the view check, so the command is queued by its strategy even
        // with no view attached; under AddToEndSingleStrategy an earlier initScreen command is
        // dropped, so only the latest titles and color are replayed.
        viewCommands.beforeApply(command)

        // Returning here skips afterApply; for one-shot strategies that leaves the command queued,
        // so the next view to attach still runs it once.
        if (hasNotView()) return

        // Every attached view gets the same arguments, not only the most recent one.
        for (view in views) {
            view.initScreen(showcaseTitle, myCollectionTitle, accentColor)
        }

        // afterApply is where a strategy may drop the command after delivery;
        // AddToEndSingleStrategy keeps it, so later views are initialised too.
        viewCommands.afterApply(command)
    }

    override fun updateToolbar(title: String, userIconVisible: Boolean, userIconUrl: String?) {
        // The nullable icon URL is stored as is, so a null is replayed to later views unchanged.
        val command = UpdateToolbarCommand(title, userIconVisible, userIconUrl)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in views) {
            view.updateToolbar(title, userIconVisible, userIconUrl)
        }

        viewCommands.afterApply(command)
    }

    override fun selectTab(
        tabScreenKey: String,
        userIconUrl: String?,
        onTabSelected: () -> Unit
    ) {
        // The onTabSelected lambda is held by the command, so a replay to a reattached view
        // invokes that same callback with whatever it captured.
        val command = SelectTabCommand(tabScreenKey, userIconUrl, onTabSelected)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in views) {
            view.selectTab(tabScreenKey, userIconUrl, onTabSelected)
        }

        viewCommands.afterApply(command)
    }

    override fun showVoteWindow(settings: Settings, onVoteStarsClicked: (Int) -> Unit) {
        // Under OneExecutionStateStrategy, a request made while no view is attached waits in the
        // queue, is shown once by the next view, and is then removed by afterApply.
        val command = ShowVoteWindowCommand(settings, onVoteStarsClicked)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in views) {
            view.showVoteWindow(settings, onVoteStarsClicked)
        }

        viewCommands.afterApply(command)
    }

    override fun invokeAdditionalAction() {
        val command = InvokeAdditionalActionCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in views) {
            view.invokeAdditionalAction()
        }

        viewCommands.afterApply(command)
    }

    override fun goToGooglePlayAppPage(url: String) {
        // The URL is only passed through; the view decides how to open it.
        val command = GoToGooglePlayAppPageCommand(url)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in views) {
            view.goToGooglePlayAppPage(url)
        }

        viewCommands.afterApply(command)
    }

    override fun showNoInternetLabel() {
        // AddToEndStrategy keeps every show and hide in order, so a view attaching after show,
        // hide, show replays all three and ends with the label visible.
        val command = ShowNoInternetLabelCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in views) {
            view.showNoInternetLabel()
        }

        viewCommands.afterApply(command)
    }

    override fun hideNoInternetLabel() {
        // Paired with showNoInternetLabel; both stay queued, so their order decides the label's
        // final state on replay.
        val command = HideNoInternetLabelCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in views) {
            view.hideNoInternetLabel()
        }

        viewCommands.afterApply(command)
    }

    override fun showMessage(message: String?) {
        // Under SkipStrategy the message reaches only views attached now; with no view it is lost
        // and nothing is kept for replay.
        val command = ShowMessageCommand(message)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in views) {
            view.showMessage(message)
        }

        viewCommands.afterApply(command)
    }

    override fun showMessage(resId: Int) {
        // The resource-id overload has its own command class but shares the "showMessage" tag with
        // the String variant.
        val command = ShowMessage1Command(resId)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in views) {
            view.showMessage(resId)
        }

        viewCommands.afterApply(command)
    }

    override fun showError(errorType: ErrorType, onActivity: Boolean, action: (() -> Unit)?) {
        // Errors are not stored, so a view attaching after this call never sees the error or its
        // retry action.
        val command = ShowErrorCommand(errorType, onActivity, action)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in views) {
            view.showError(errorType, onActivity, action)
        }

        viewCommands.afterApply(command)
    }

    override fun hideError() {
        // Also skipped: show and hide of errors are never replayed, so a late view does not learn
        // that an error was cleared.
        val command = HideErrorCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in views) {
            view.hideError()
        }

        viewCommands.afterApply(command)
    }

    override fun showProgress(show: Boolean) {
        // One-shot: calls made while no view is attached are delivered once, in order, to the next
        // view and then dropped; a view attaching later does not get the progress state.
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
        // Start and stop are separate one-shot commands, so a view attaching after both were
        // delivered receives neither.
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
     * The string passed to ViewCommand names the command, and the strategy class decides how the
     * queue keeps it; apply repeats the stored call on whichever view is being restored.
     */
    inner class InitScreenCommand(
        val showcaseTitle: String,
        val myCollectionTitle: String,
        val accentColor: Int
    ) : ViewCommand<MainScreenView>("initScreen", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: MainScreenView) {
            mvpView.initScreen(showcaseTitle, myCollectionTitle, accentColor)
        }
    }

    inner class UpdateToolbarCommand(
        val title: String,
        val userIconVisible: Boolean,
        val userIconUrl: String?
    ) : ViewCommand<MainScreenView>("updateToolbar", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: MainScreenView) {
            mvpView.updateToolbar(title, userIconVisible, userIconUrl)
        }
    }

    /**
     * Holds the callback together with the key, so a replayed selection runs the same callback as
     * the original.
     */
    inner class SelectTabCommand(
        val tabScreenKey: String,
        val userIconUrl: String?,
        val onTabSelected: () -> Unit
    ) : ViewCommand<MainScreenView>("selectTab", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: MainScreenView) {
            mvpView.selectTab(tabScreenKey, userIconUrl, onTabSelected)
        }
    }

    inner class ShowVoteWindowCommand(
        val settings: Settings,
        val onVoteStarsClicked: (Int) -> Unit
    ) : ViewCommand<MainScreenView>("showVoteWindow", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: MainScreenView) {
            mvpView.showVoteWindow(settings, onVoteStarsClicked)
        }
    }

    inner class InvokeAdditionalActionCommand :
        ViewCommand<MainScreenView>("invokeAdditionalAction", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: MainScreenView) {
            mvpView.invokeAdditionalAction()
        }
    }

    inner class GoToGooglePlayAppPageCommand(
        val url: String
    ) : ViewCommand<MainScreenView>("goToGooglePlayAppPage", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: MainScreenView) {
            mvpView.goToGooglePlayAppPage(url)
        }
    }

    inner class ShowNoInternetLabelCommand :
        ViewCommand<MainScreenView>("showNoInternetLabel", AddToEndStrategy::class.java) {
        override fun apply(mvpView: MainScreenView) {
            mvpView.showNoInternetLabel()
        }
    }

    inner class HideNoInternetLabelCommand :
        ViewCommand<MainScreenView>("hideNoInternetLabel", AddToEndStrategy::class.java) {
        override fun apply(mvpView: MainScreenView) {
            mvpView.hideNoInternetLabel()
        }
    }

    /**
     * With SkipStrategy neither this nor ShowMessage1Command is queued, so their shared tag never
     * makes one replace the other.
     */
    inner class ShowMessageCommand(
        val message: String?
    ) : ViewCommand<MainScreenView>("showMessage", SkipStrategy::class.java) {
        override fun apply(mvpView: MainScreenView) {
            mvpView.showMessage(message)
        }
    }

    inner class ShowMessage1Command(
        val resId: Int
    ) : ViewCommand<MainScreenView>("showMessage", SkipStrategy::class.java) {
        override fun apply(mvpView: MainScreenView) {
            mvpView.showMessage(resId)
        }
    }

    inner class ShowErrorCommand(
        val errorType: ErrorType,
        val onActivity: Boolean,
        val action: (() -> Unit)?
    ) : ViewCommand<MainScreenView>("showError", SkipStrategy::class.java) {
        override fun apply(mvpView: MainScreenView) {
            mvpView.showError(errorType, onActivity, action)
        }
    }

    inner class HideErrorCommand :
        ViewCommand<MainScreenView>("hideError", SkipStrategy::class.java) {
        override fun apply(mvpView: MainScreenView) {
            mvpView.hideError()
        }
    }

    /**
     * A single command type covers both showing and hiding progress; the flag carries which one.
     */
    inner class ShowProgressCommand(
        val show: Boolean
    ) : ViewCommand<MainScreenView>("showProgress", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: MainScreenView) {
            mvpView.showProgress(show)
        }
    }

    inner class HideKeyboardCommand :
        ViewCommand<MainScreenView>("hideKeyboard", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: MainScreenView) {
            mvpView.hideKeyboard()
        }
    }

    inner class StartKeepingScreenOnCommand :
        ViewCommand<MainScreenView>("startKeepingScreenOn", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: MainScreenView) {
            mvpView.startKeepingScreenOn()
        }
    }

    /**
     * Mirrors StartKeepingScreenOnCommand; when both are pending they run once each, in the order
     * they were queued.
     */
    inner class StopKeepingScreenOnCommand :
        ViewCommand<MainScreenView>("stopKeepingScreenOn", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: MainScreenView) {
            mvpView.stopKeepingScreenOn()
        }
    }
}
