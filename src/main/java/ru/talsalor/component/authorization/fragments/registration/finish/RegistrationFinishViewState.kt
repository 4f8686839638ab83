/*
 * Implements RegistrationFinishView as a Moxy view state. Every call wraps its arguments in a
 * command, lets the command queue record it, forwards it to each attached view, and then lets the
 * queue drop it if its strategy says so. The nested command classes carry the arguments and the
 * strategy, and their apply re-runs the call on a view that attaches later. Which calls survive
 * detachment depends on each command's strategy: AddToEndSingle keeps the latest, AddToEnd keeps
 * all, OneExecution keeps a command until it is delivered once, and Skip keeps none.
 */
package ru.talsalor.component.authorization.fragments.registration.finish

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.AddToEndStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.SkipStrategy
import ru.talsalor.presentation.global.ErrorType

class `RegistrationFinishView$$State` : MvpViewState<RegistrationFinishView>(),
    RegistrationFinishView {

    /**
     * beforeApply runs before the view check, so a call made while no view is attached is still
     * queued when its strategy keeps it, and apply replays it later.
     */
    override fun initScreen() {
        val viewCommand = InitScreenCommand()
        viewCommands.beforeApply(viewCommand)
        // With no view attached, afterApply is skipped, so a OneExecution command stays queued
        // until a view receives it.
        if (hasNotView()) return

        views.forEach { view ->
            view.initScreen()
        }

        viewCommands.afterApply(viewCommand)
    }

    override fun setTimerState(timeString: String?) {
        val viewCommand = SetTimerStateCommand(timeString)
        viewCommands.beforeApply(viewCommand)
        if (hasNotView()) return

        views.forEach { view ->
            view.setTimerState(timeString)
        }

        viewCommands.afterApply(viewCommand)
    }

    /**
     * Both showMessage overloads share the tag showMessage but use separate command classes; with
     * Skip, neither is kept for views that attach later.
     */
    override fun showMessage(message: String?) {
        val viewCommand = ShowMessageCommand(message)
        viewCommands.beforeApply(viewCommand)
        if (hasNotView()) return

        views.forEach { view ->
            view.showMessage(message)
        }

        viewCommands.afterApply(viewCommand)
    }

    override fun showMessage(resId: Int) {
        val viewCommand = ShowMessage1Command(resId)
        viewCommands.beforeApply(viewCommand)
        if (hasNotView()) return

        views.forEach { view ->
            view.showMessage(resId)
        }

        viewCommands.afterApply(viewCommand)
    }

    /**
     * The action lambda is held only by the command, which Skip never queues, so a view that
     * attaches later never gets this error or its action.
     */
    override fun showError(errorType: ErrorType, onActivity: Boolean, action: (() -> Unit)?) {
        val viewCommand = ShowErrorCommand(errorType, onActivity, action)
        viewCommands.beforeApply(viewCommand)
        if (hasNotView()) return

        views.forEach { view ->
            view.showError(errorType, onActivity, action)
        }
        viewCommands.afterApply(viewCommand)
    }

    override fun hideError() {
        val viewCommand = HideErrorCommand()
        viewCommands.beforeApply(viewCommand)
        if (hasNotView()) return

        views.forEach { view ->
            view.hideError()
        }

        viewCommands.afterApply(viewCommand)
    }

    /**
     * Under OneExecution, a progress change made while detached reaches the next attaching view
     * once and then leaves the queue.
     */
    override fun showProgress(show: Boolean) {
        val viewCommand = ShowProgressCommand(show)
        viewCommands.beforeApply(viewCommand)
        if (hasNotView()) return

        views.forEach { view ->
            view.showProgress(show)
        }

        viewCommands.afterApply(viewCommand)
    }

    override fun hideKeyboard() {
        val viewCommand = HideKeyboardCommand()
        viewCommands.beforeApply(viewCommand)
        if (hasNotView()) return

        views.forEach { view ->
            view.hideKeyboard()
        }

        viewCommands.afterApply(viewCommand)
    }

    override fun startKeepingScreenOn() {
        val viewCommand = StartKeepingScreenOnCommand()
        viewCommands.beforeApply(viewCommand)
        if (hasNotView()) return

        views.forEach { view ->
            view.startKeepingScreenOn()
        }

        viewCommands.afterApply(viewCommand)
    }

    override fun stopKeepingScreenOn() {
        val viewCommand = StopKeepingScreenOnCommand()
        viewCommands.beforeApply(viewCommand)
        if (hasNotView()) return

        views.forEach { view ->
            view.stopKeepingScreenOn()
        }

        viewCommands.afterApply(viewCommand)
    }

    /**
     * Each command stores the view method name as its tag, together with the strategy class that
     * the queue consults for it.
     */
    inner class StopKeepingScreenOnCommand :
        ViewCommand<RegistrationFinishView>("stopKeepingScreenOn", OneExecutionStateStrategy::class.java) {

        override fun apply(mvpView: RegistrationFinishView) {
            mvpView.stopKeepingScreenOn()
        }
    }

    inner class StartKeepingScreenOnCommand :
        ViewCommand<RegistrationFinishView>("startKeepingScreenOn", OneExecutionStateStrategy::class.java) {

        override fun apply(mvpView: RegistrationFinishView) {
            mvpView.startKeepingScreenOn()
        }
    }

    inner class HideKeyboardCommand :
        ViewCommand<RegistrationFinishView>("hideKeyboard", OneExecutionStateStrategy::class.java) {

        override fun apply(mvpView: RegistrationFinishView) {
            mvpView.hideKeyboard()
        }
    }

    /**
     * Holds the requested visibility, so a later view gets the same true or false.
     */
    inner class ShowProgressCommand(val show: Boolean) :
        ViewCommand<RegistrationFinishView>("showProgress", OneExecutionStateStrategy::class.java) {

        override fun apply(mvpView: RegistrationFinishView) {
            mvpView.showProgress(show)
        }
    }

    inner class HideErrorCommand :
        ViewCommand<RegistrationFinishView>("hideError", SkipStrategy::class.java) {

        override fun apply(mvpView: RegistrationFinishView) {
            mvpView.hideError()
        }
    }

    inner class ShowErrorCommand(val errorType: ErrorType, val onActivity: Boolean, val action: (() -> Unit)?) :
        ViewCommand<RegistrationFinishView>("showError", SkipStrategy::class.java) {

        override fun apply(mvpView: RegistrationFinishView) {
            mvpView.showError(errorType, onActivity, action)
        }
    }

    inner class ShowMessage1Command(val resId: Int) :
        ViewCommand<RegistrationFinishView>("showMessage", SkipStrategy::class.java) {

        override fun apply(mvpView: RegistrationFinishView) {
            mvpView.showMessage(resId)
        }
    }

    inner class ShowMessageCommand(val message: String?) :
        ViewCommand<RegistrationFinishView>("showMessage", SkipStrategy::class.java) {

        override fun apply(mvpView: RegistrationFinishView) {
            mvpView.showMessage(message)
        }
    }

    /**
     * Every countdown tick creates one of these, and AddToEnd keeps them all, so a view
     * reattaching after 300 ticks replays 300 timer updates, ending with the current one.
     */
    inner class SetTimerStateCommand(val timeString: String?) :
        ViewCommand<RegistrationFinishView>("setTimerState", AddToEndStrategy::class.java) {

        override fun apply(mvpView: RegistrationFinishView) {
            mvpView.setTimerState(timeString)
        }
    }

    /**
     * AddToEndSingle keeps one initScreen in the queue, so a reattached view is set up once rather
     * than once per call.
     */
    inner class InitScreenCommand :
        ViewCommand<RegistrationFinishView>("initScreen", AddToEndSingleStrategy::class.java) {

        override fun apply(mvpView: RegistrationFinishView) {
            mvpView.initScreen()
        }
    }
}
