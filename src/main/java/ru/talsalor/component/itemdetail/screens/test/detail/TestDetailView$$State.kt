/*
 * Stands in as the presenter's view: each TestDetailView call is wrapped in a command object,
 * recorded in the command queue under that command's strategy, and forwarded to every attached
 * view. When a view attaches later, Moxy replays what the queue kept, so toolbar and screen
 * content survive view recreation while one-shot commands follow their own strategies. The command
 * classes are inner and are created per call, holding the arguments needed for replay.
 */
package ru.talsalor.component.itemdetail.screens.test.detail

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.SkipStrategy
import ru.talsalor.presentation.global.ErrorType

class `TestDetailView$$State` : MvpViewState<TestDetailView>(), TestDetailView {

    /**
     * Every method here follows one order. beforeApply first lets the strategy add the command to
     * the queue, then the call reaches each attached view. afterApply runs last, so strategies
     * such as OneExecutionStateStrategy can drop a command once it has been delivered.
     */
    override fun initToolbar(title: String) {
        val command = InitToolbarCommand(title)
        this.viewCommands.beforeApply(command)
        // With no view attached the method stops after queuing, so afterApply never runs and the
        // command waits for the next attached view if its strategy kept it.
        if (this.hasNotView()) return
        val iterator: Iterator<TestDetailView> = this.views.iterator()
        while(iterator.hasNext()) {
            val it = iterator.next()
            it.initToolbar(title)
        }
        this.viewCommands.afterApply(command)
    }

    override fun initScreen(
        testName: String,
        topTitle: String,
        imageUrl: String,
        bottomTitle: String
    ) {
        // All four strings are stored in the command so the same screen content can be replayed to
        // a recreated view.
        val command = InitScreenCommand(testName, topTitle, imageUrl, bottomTitle)
        this.viewCommands.beforeApply(command)
        if (this.hasNotView()) return
        val iterator: Iterator<TestDetailView> = this.views.iterator()
        while(iterator.hasNext()) {
            val it = iterator.next()
            it.initScreen(testName, topTitle, imageUrl, bottomTitle)
        }
        this.viewCommands.afterApply(command)
    }

    override fun showMessage(message: String?) {
        // Queued with SkipStrategy, so a message sent while no view is attached is lost rather
        // than shown later.
        val command = ShowMessageCommand(message)
        this.viewCommands.beforeApply(command)
        if (this.hasNotView()) return
        val iterator: Iterator<TestDetailView> = this.views.iterator()
        while(iterator.hasNext()) {
            val it = iterator.next()
            it.showMessage(message)
        }
        this.viewCommands.afterApply(command)
    }

    override fun showMessage(resId: Int) {
        // The resource-id overload uses its own command class but the same showMessage tag as the
        // string overload.
        val command = ShowMessage1Command(resId)
        this.viewCommands.beforeApply(command)
        if (this.hasNotView()) return
        val iterator: Iterator<TestDetailView> = this.views.iterator()
        while(iterator.hasNext()) {
            val it = iterator.next()
            it.showMessage(resId)
        }
        this.viewCommands.afterApply(command)
    }

    override fun showError(errorType: ErrorType, onActivity: Boolean, action: Function0<Unit>?) {
        // The action callback travels inside the command; under SkipStrategy it is not kept for
        // views that attach later.
        val command = ShowErrorCommand(errorType, onActivity, action)
        this.viewCommands.beforeApply(command)
        if (hasNotView()) {
            return
        }
        for (it in views) {
            it.showError(errorType, onActivity, action)
        }
        viewCommands.afterApply(command)
    }

    override fun hideError() {
        val command = HideErrorCommand()
        this.viewCommands.beforeApply(command)
        if (this.hasNotView()) return
        val iterator: Iterator<TestDetailView> = this.views.iterator()
        while(iterator.hasNext()) {
            val it = iterator.next()
            it.hideError()
        }
        this.viewCommands.afterApply(command)
    }

    override fun showProgress(show: Boolean) {
        // OneExecutionStateStrategy keeps this command until a view has received it, so a progress
        // change made while detached is applied once on the next attach.
        val command = ShowProgressCommand(show)
        this.viewCommands.beforeApply(command)
        if (this.hasNotView()) return
        val iterator: Iterator<TestDetailView> = this.views.iterator()
        while (iterator.hasNext()) {
            val it = iterator.next()
            it.showProgress(show)
        }

        this.viewCommands.afterApply(command)
    }

    override fun hideKeyboard() {
        val command = HideKeyboardCommand()
        this.viewCommands.beforeApply(command)
        if (this.hasNotView()) return
        val iterator: Iterator<TestDetailView> = this.views.iterator()
        while (iterator.hasNext()) {
            val it = iterator.next()
            it.hideKeyboard()
        }

        this.viewCommands.afterApply(command)
    }

    override fun startKeepingScreenOn() {
        val command = StartKeepingScreenOnCommand()
        this.viewCommands.beforeApply(command)
        if (this.hasNotView()) return
        val iterator: Iterator<TestDetailView> = this.views.iterator()

        while (iterator.hasNext()) {
            val it = iterator.next()
            it.startKeepingScreenOn()
        }

        this.viewCommands.afterApply(command)
    }

    override fun stopKeepingScreenOn() {
        val command = StopKeepingScreenOnCommand()
        this.viewCommands.beforeApply(command)
        if (this.hasNotView()) return
        val iterator: Iterator<TestDetailView> = this.views.iterator()

        while (iterator.hasNext()) {
            val it = iterator.next()
            it.stopKeepingScreenOn()
        }

        this.viewCommands.afterApply(command)
    }

    /**
     * AddToEndSingleStrategy removes any earlier command with the initToolbar tag before adding
     * this one, so only the latest title is replayed.
     */
    inner class InitToolbarCommand(val title: String) : ViewCommand<TestDetailView>("initToolbar", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: TestDetailView) {
            mvpView.initToolbar(title)
        }
    }

    /**
     * As with the toolbar, only the latest initScreen command stays queued: two calls in a row
     * leave just the second set of strings for a newly attached view.
     */
    inner class InitScreenCommand(
            val testName: String,
            val topTitle: String,
            val imageUrl: String,
            val bottomTitle: String
    ) : ViewCommand<TestDetailView>("initScreen", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: TestDetailView) {
            mvpView.initScreen(testName, topTitle, imageUrl, bottomTitle)
        }
    }


    inner class ShowMessageCommand(val message: String?) : ViewCommand<TestDetailView>("showMessage", SkipStrategy::class.java) {
        override fun apply(mvpView: TestDetailView) {
            mvpView.showMessage(message)
        }
    }

    inner class ShowMessage1Command(val resId: Int) : ViewCommand<TestDetailView>("showMessage", SkipStrategy::class.java) {
        override fun apply(mvpView: TestDetailView) {
            mvpView.showMessage(resId)
        }
    }

    inner class ShowErrorCommand(val errorType: ErrorType, val onActivity: Boolean, val action: Function0<Unit>?) : ViewCommand<TestDetailView>("showError", SkipStrategy::class.java) {
        override fun apply(mvpView: TestDetailView) {
            mvpView.showError(errorType, onActivity, action)
        }
    }

    /**
     * Skipped when no view is attached, so a view attaching later never receives it.
     */
    inner class HideErrorCommand : ViewCommand<TestDetailView>("hideError", SkipStrategy::class.java) {
        override fun apply(mvpView: TestDetailView) {
            mvpView.hideError()
        }
    }

    inner class ShowProgressCommand(val show: Boolean) : ViewCommand<TestDetailView>("showProgress", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: TestDetailView) {
            mvpView.showProgress(show)
        }
    }

    inner class HideKeyboardCommand : ViewCommand<TestDetailView>("hideKeyboard", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: TestDetailView) {
            mvpView.hideKeyboard()
        }
    }

    /**
     * Start and stop keep-screen-on each run once on the next view. They have different tags, so a
     * queued start and a queued stop are both delivered in call order.
     */
    inner class StartKeepingScreenOnCommand : ViewCommand<TestDetailView>("startKeepingScreenOn", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: TestDetailView) {
            mvpView.startKeepingScreenOn()
        }
    }

    inner class StopKeepingScreenOnCommand : ViewCommand<TestDetailView>("stopKeepingScreenOn", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: TestDetailView) {
            mvpView.stopKeepingScreenOn()
        }
    }
}
