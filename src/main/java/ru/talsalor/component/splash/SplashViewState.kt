/*
 * Buffers calls made on the splash view so that a view attaching later still receives them. Each
 * override wraps its arguments in a command, lets the queue's strategy store or discard it,
 * forwards the call to every attached view, and then lets the strategy drop what has been applied.
 * The inner command classes hold the arguments and replay the call through apply. The two splash
 * initialisations keep only their latest call, keyboard, progress and screen-on commands wait
 * until run once, and error and message commands are never kept.
 */
package ru.talsalor.component.splash

import kotlin.Unit

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.SkipStrategy

import ru.talsalor.data.model.domain.FullOfferModel
import ru.talsalor.presentation.global.ErrorType

class `SplashView$$State` : MvpViewState<SplashView>(), SplashView {

    /**
     * If no view is attached, beforeApply queues the command and the method returns early; once a
     * view attaches, replay reaches it through InitSplashScreenForSacCommand.apply, and a null
     * offerModel is passed on as it is.
     */
    override fun initSplashScreenForSac(offerModel: FullOfferModel?) {
        val command = InitSplashScreenForSacCommand(offerModel)
        viewCommands.beforeApply(command)

        // Returning here skips afterApply, so the strategy cannot remove the command yet and it
        // stays queued for replay.
        if (hasNotView()) return

        for (view in views) {
            view.initSplashScreenForSac(offerModel)
        }
        // afterApply runs only after every attached view has received the call, and one-execution
        // commands leave the queue here.
        viewCommands.afterApply(command)
    }

    override fun initSplashScreenNotForSac() {
        val command = InitSplashScreenNotForSacCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in views) {
            view.initSplashScreenNotForSac()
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

    override fun showMessage(resId: Int) {
        // Both showMessage overloads share the tag showMessage but use separate command classes:
        // ShowMessageCommand carries text and ShowMessage1Command carries a resource id.
        val command = ShowMessage1Command(resId)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view in views) {
            view.showMessage(resId)
        }
        viewCommands.afterApply(command)
    }

    /**
     * Under SkipStrategy, an error shown while no view is attached is lost, and a view that
     * attaches later sees neither it nor a matching hideError.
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
     * Each show value becomes its own one-execution command, so true then false sent with no view
     * attached are both replayed, in that order, once a view attaches.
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
     * A OneExecutionStateStrategy command stays queued until it has been applied once, and then
     * afterApply removes it.
     */
    inner class StopKeepingScreenOnCommand
        : ViewCommand<SplashView>("stopKeepingScreenOn", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: SplashView) {
            mvpView.stopKeepingScreenOn()
        }
    }

    inner class StartKeepingScreenOnCommand
        : ViewCommand<SplashView>("startKeepingScreenOn", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: SplashView) {
            mvpView.startKeepingScreenOn()
        }
    }

    inner class HideKeyboardCommand
        : ViewCommand<SplashView>("hideKeyboard", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: SplashView) {
            mvpView.hideKeyboard()
        }
    }

    inner class ShowProgressCommand(val show: Boolean)
        : ViewCommand<SplashView>("showProgress", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: SplashView) {
            mvpView.showProgress(show)
        }
    }

    /**
     * apply runs only for commands a strategy keeps, and SkipStrategy keeps none, so these calls
     * reach views only through the direct loops above.
     */
    inner class HideErrorCommand
        : ViewCommand<SplashView>("hideError", SkipStrategy::class.java) {
        override fun apply(mvpView: SplashView) {
            mvpView.hideError()
        }
    }

    inner class ShowErrorCommand(val errorType: ErrorType,
                                 val onActivity: Boolean,
                                 val action: (() -> Unit)?)
        : ViewCommand<SplashView>("showError", SkipStrategy::class.java) {
        override fun apply(mvpView: SplashView) {
            mvpView.showError(errorType, onActivity, action)
        }
    }

    inner class ShowMessage1Command(val resId: Int)
        : ViewCommand<SplashView>("showMessage", SkipStrategy::class.java) {
        override fun apply(mvpView: SplashView) {
            mvpView.showMessage(resId)
        }
    }

    inner class ShowMessageCommand(val message: String?)
        : ViewCommand<SplashView>("showMessage", SkipStrategy::class.java) {
        override fun apply(mvpView: SplashView) {
            mvpView.showMessage(message)
        }
    }

    /**
     * AddToEndSingleStrategy removes any queued command with the same tag before adding this one,
     * so only the latest call is replayed.
     */
    inner class InitSplashScreenNotForSacCommand
        : ViewCommand<SplashView>("initSplashScreenNotForSac", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: SplashView) {
            mvpView.initSplashScreenNotForSac()
        }
    }

    /**
     * offerModel is captured at call time, and a replay hands the view that same reference.
     */
    inner class InitSplashScreenForSacCommand(val offerModel: FullOfferModel?)
        : ViewCommand<SplashView>("initSplashScreenForSac", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: SplashView) {
            mvpView.initSplashScreenForSac(offerModel)
        }
    }
}
