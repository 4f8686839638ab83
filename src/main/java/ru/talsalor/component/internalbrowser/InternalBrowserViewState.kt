/*
 * Records each InternalBrowserView call as a Moxy command so that views attached later replay it,
 * and forwards the call to every view attached now. Every method follows the same order: build a
 * command, hand it to viewCommands.beforeApply so its strategy can queue it, return early when no
 * view is attached, and otherwise call each view and then afterApply. The strategy passed to each
 * command class decides what survives: AddToEnd keeps every call, AddToEndSingle only the last one
 * per tag, OneExecution drops the command after one delivery, and Skip never stores it.
 */
package ru.talsalor.component.internalbrowser

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.AddToEndStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.SkipStrategy
import ru.talsalor.presentation.global.ErrorType

class `InternalBrowserView$$State` : MvpViewState<InternalBrowserView>(), InternalBrowserView {

    /**
     * Every title is appended by AddToEndStrategy, so a view that attaches after calls with titles
     * A and B gets both replayed in that order and ends up showing B.
     */
    override fun initActionBar(title: String) {
        val command = InitActionBarCommand(title)
        viewCommands.beforeApply(command)
        // Returning here skips afterApply, so a queued command stays in viewCommands until a view
        // attaches and receives it; this is what keeps a OneExecution command alive while no view
        // is present.
        if (hasNotView()) {
            return
        }
        for (view in views) {
            view!!.initActionBar(title)
        }
        viewCommands.afterApply(command)
    }

    /**
     * AddToEndSingleStrategy removes any earlier initScreen command before queueing this one, so
     * after urls X and then Y only Y is replayed to a newly attached view.
     */
    override fun initScreen(url: String) {
        val command = InitScreenCommand(url)
        viewCommands.beforeApply(command)
        if (hasNotView()) {
            return
        }

        for (view in views) {
            view!!.initScreen(url)
        }

        viewCommands.afterApply(command)
    }

    /**
     * Both showMessage overloads share the tag showMessage, but under SkipStrategy neither is ever
     * stored, so a message sent while no view is attached is lost rather than replayed.
     */
    override fun showMessage(message: String?) {
        val command = ShowMessageCommand(message)
        viewCommands.beforeApply(command)
        if (hasNotView()) {
            return
        }

        for (view in views) {
            view!!.showMessage(message)
        }

        viewCommands.afterApply(command)
    }

    override fun showMessage(resId: Int) {
        val command = ShowMessage1Command(resId)
        viewCommands.beforeApply(command)
        if (hasNotView()) {
            return
        }

        for (view in views) {
            view!!.showMessage(resId)
        }

        viewCommands.afterApply(command)
    }

    /**
     * The action lambda is held by ShowErrorCommand only for the length of this call, since
     * SkipStrategy does not queue the command.
     */
    override fun showError(errorType: ErrorType, onActivity: Boolean, action: (() -> Unit)?) {
        val command = ShowErrorCommand(errorType, onActivity, action)
        viewCommands.beforeApply(command)
        if (hasNotView()) {
            return
        }

        for (view in views) {
            view!!.showError(errorType, onActivity, action)
        }

        viewCommands.afterApply(command)
    }

    override fun hideError() {
        val command = HideErrorCommand()
        viewCommands.beforeApply(command)
        if (hasNotView()) {
            return
        }

        for (view in views) {
            view!!.hideError()
        }

        viewCommands.afterApply(command)
    }

    /**
     * OneExecutionStateStrategy queues the command until its first delivery and afterApply then
     * removes it, so a progress state set while detached is shown once on the next attach, not on
     * every later one.
     */
    override fun showProgress(show: Boolean) {
        val command = ShowProgressCommand(show)
        viewCommands.beforeApply(command)
        if (hasNotView()) {
            return
        }

        for (view in views) {
            view!!.showProgress(show)
        }

        viewCommands.afterApply(command)
    }

    override fun hideKeyboard() {
        val command = HideKeyboardCommand()
        viewCommands.beforeApply(command)
        if (hasNotView()) {
            return
        }

        for (view in views) {
            view!!.hideKeyboard()
        }

        viewCommands.afterApply(command)
    }

    override fun startKeepingScreenOn() {
        val command = StartKeepingScreenOnCommand()
        viewCommands.beforeApply(command)
        if (hasNotView()) {
            return
        }

        for (view in views) {
            view!!.startKeepingScreenOn()
        }

        viewCommands.afterApply(command)
    }

    override fun stopKeepingScreenOn() {
        val command = StopKeepingScreenOnCommand()
        viewCommands.beforeApply(command)
        if (hasNotView()) {
            return
        }

        for (view in views) {
            view!!.stopKeepingScreenOn()
        }

        viewCommands.afterApply(command)
    }

    /**
     * Each command class stores the call's arguments and replays them through apply; the tag and
     * strategy class given to ViewCommand decide how viewCommands queues it.
     */
    inner class StopKeepingScreenOnCommand : ViewCommand<InternalBrowserView>(
            "stopKeepingScreenOn", OneExecutionStateStrategy::class.java
    ) {

        override fun apply(mvpView: InternalBrowserView) {
            mvpView.stopKeepingScreenOn()
        }
    }

    inner class StartKeepingScreenOnCommand : ViewCommand<InternalBrowserView>(
            "startKeepingScreenOn", OneExecutionStateStrategy::class.java
    ) {

        override fun apply(mvpView: InternalBrowserView) {
            mvpView.startKeepingScreenOn()
        }
    }

    inner class HideKeyboardCommand : ViewCommand<InternalBrowserView>(
            "hideKeyboard", OneExecutionStateStrategy::class.java
    ) {

        override fun apply(mvpView: InternalBrowserView) {
            mvpView.hideKeyboard()
        }
    }

    inner class ShowProgressCommand(val show: Boolean) : ViewCommand<InternalBrowserView>(
            "showProgress", OneExecutionStateStrategy::class.java
    ) {

        override fun apply(mvpView: InternalBrowserView) {
            mvpView.showProgress(show)
        }
    }

    inner class HideErrorCommand : ViewCommand<InternalBrowserView>(
            "hideError", SkipStrategy::class.java
    ) {

        override fun apply(mvpView: InternalBrowserView) {
            mvpView.hideError()
        }
    }

    inner class ShowErrorCommand(val errorType: ErrorType, val onActivity: Boolean, val action: (() -> Unit)?) : ViewCommand<InternalBrowserView>(
            "showError", SkipStrategy::class.java
    ) {

        override fun apply(mvpView: InternalBrowserView) {
            mvpView.showError(errorType, onActivity, action)
        }
    }

    inner class ShowMessage1Command(val resId: Int) : ViewCommand<InternalBrowserView>(
            "showMessage", SkipStrategy::class.java
    ) {

        override fun apply(mvpView: InternalBrowserView) {
            mvpView.showMessage(resId)
        }
    }

    inner class ShowMessageCommand(val message: String?) : ViewCommand<InternalBrowserView>(
            "showMessage", SkipStrategy::class.java
    ) {

        override fun apply(mvpView: InternalBrowserView) {
            mvpView.showMessage(message)
        }
    }

    inner class InitScreenCommand(val url: String) : ViewCommand<InternalBrowserView>(
            "initScreen", AddToEndSingleStrategy::class.java
    ) {

        override fun apply(mvpView: InternalBrowserView) {
            mvpView.initScreen(url)
        }
    }

    inner class InitActionBarCommand(val title: String) : ViewCommand<InternalBrowserView>(
            "initActionBar", AddToEndStrategy::class.java
    ) {

        override fun apply(mvpView: InternalBrowserView) {
            mvpView.initActionBar(title)
        }
    }
}
