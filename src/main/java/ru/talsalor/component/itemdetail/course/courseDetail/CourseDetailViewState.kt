/*
 * Routes each CourseDetailView call through Moxy's command queue so that attached views run it now
 * and views attached later can replay it. Every override wraps its arguments in a matching inner
 * command and lets viewCommands apply that command's strategy to the queue. Only when a view is
 * attached does it call every view and then report completion with afterApply. The inner commands
 * hold the arguments, a tag and a strategy, and their apply repeats the same call on a given view.
 * The queue is the shared state, and which commands stay in it depends on each command's strategy.
 */
package ru.talsalor.component.itemdetail.course.courseDetail

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.AddToEndStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.SkipStrategy

import ru.talsalor.data.model.domain.ItemProgressModel
import ru.talsalor.data.model.presentation.ItemViewModel
import ru.talsalor.presentation.global.ErrorType

// Class name follows the Moxy convention so the generated view state is found by name
class `CourseDetailView$$State` : MvpViewState<CourseDetailView>(), CourseDetailView {

    /**
     * beforeApply runs first so the command is queued under its strategy even when no view is
     * attached; returning early then leaves it for replay, and afterApply is reached only after
     * views have run it.
     */
    override fun initScreen(itemModel: ItemViewModel) {
        val command = InitScreenCommand(itemModel)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach { it.initScreen(itemModel) }
        // afterApply lets strategies that discard after execution, such as
        // OneExecutionStateStrategy, remove the command once the attached views have run it.
        viewCommands.afterApply(command)
    }

    /**
     * With AddToEndStrategy nothing is replaced, so three progress updates made while detached are
     * replayed as three calls, in call order, on attach.
     */
    override fun updateVideoProgress(progressModel: ItemProgressModel) {
        val command = UpdateVideoProgressCommand(progressModel)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach { it.updateVideoProgress(progressModel) }
        viewCommands.afterApply(command)
    }

    override fun showInternetNotAvailableScreen(show: Boolean) {
        val command = ShowInternetNotAvailableScreenCommand(show)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach { it.showInternetNotAvailableScreen(show) }
        viewCommands.afterApply(command)
    }

    /**
     * AddToEndSingleStrategy keeps only the latest of its kind, so showRefreshProgress(true)
     * followed by showRefreshProgress(false) leaves just the false command to replay.
     */
    override fun showRefreshProgress(visible: Boolean) {
        val command = ShowRefreshProgressCommand(visible)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach { it.showRefreshProgress(visible) }
        viewCommands.afterApply(command)
    }

    override fun shareItem(url: String) {
        val command = ShareItemCommand(url)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach { it.shareItem(url) }
        viewCommands.afterApply(command)
    }

    /**
     * SkipStrategy keeps nothing in the queue, so a message sent while no view is attached is lost
     * and never replayed.
     */
    override fun showMessage(message: String?) {
        val command = ShowMessageCommand(message)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach { it.showMessage(message) }
        viewCommands.afterApply(command)
    }

    /**
     * Overload of showMessage by resource id; its command class name differs from the String
     * version by a suffix, while both use the showMessage tag.
     */
    override fun showMessage(resId: Int) {
        val command = ShowMessage1Command(resId)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach { it.showMessage(resId) }
        viewCommands.afterApply(command)
    }

    /**
     * The action callback is stored in the command, so with SkipStrategy an error raised while
     * detached is dropped together with its callback.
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
     * The progress command uses OneExecutionStateStrategy, so a call made while detached waits in
     * the queue, runs once on the next attach and is then removed.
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

    /**
     * Start and stop are separate one-shot commands; if both are queued while detached they replay
     * in call order, so the last call decides the final screen-on state.
     */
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
     * The string passed to ViewCommand is the command's tag, and the class reference names the
     * strategy the queue applies in beforeApply and afterApply.
     */
    inner class InitScreenCommand(val itemModel: ItemViewModel) : ViewCommand<CourseDetailView>("initScreen", AddToEndStrategy::class.java) {

        /**
         * apply is what the queue calls when replaying to a newly attached view; it repeats the
         * original call with the stored argument.
         */
        override fun apply(mvpView: CourseDetailView) {
            mvpView.initScreen(itemModel)
        }
    }

    inner class UpdateVideoProgressCommand(val progressModel: ItemProgressModel) : ViewCommand<CourseDetailView>("updateVideoProgress", AddToEndStrategy::class.java) {

        override fun apply(mvpView: CourseDetailView) {
            mvpView.updateVideoProgress(progressModel)
        }
    }

    inner class ShowInternetNotAvailableScreenCommand(val show: Boolean) : ViewCommand<CourseDetailView>("showInternetNotAvailableScreen", AddToEndSingleStrategy::class.java) {

        override fun apply(mvpView: CourseDetailView) {
            mvpView.showInternetNotAvailableScreen(show)
        }
    }

    inner class ShowRefreshProgressCommand(val visible: Boolean) : ViewCommand<CourseDetailView>("showRefreshProgress", AddToEndSingleStrategy::class.java) {

        override fun apply(mvpView: CourseDetailView) {
            mvpView.showRefreshProgress(visible)
        }
    }

    /**
     * The share command is kept only until a view has run it, so it is delivered once and not
     * replayed on reattach.
     */
    inner class ShareItemCommand(val url: String) : ViewCommand<CourseDetailView>("shareItem", OneExecutionStateStrategy::class.java) {

        override fun apply(mvpView: CourseDetailView) {
            mvpView.shareItem(url)
        }
    }

    inner class ShowMessageCommand(val message: String?) : ViewCommand<CourseDetailView>("showMessage", SkipStrategy::class.java) {

        override fun apply(mvpView: CourseDetailView) {
            mvpView.showMessage(message)
        }
    }

    inner class ShowMessage1Command(val resId: Int) : ViewCommand<CourseDetailView>("showMessage", SkipStrategy::class.java) {

        override fun apply(mvpView: CourseDetailView) {
            mvpView.showMessage(resId)
        }
    }

    inner class ShowErrorCommand(
        val errorType: ErrorType,
        val onActivity: Boolean, val action: (() -> Unit)?
    ) : ViewCommand<CourseDetailView>("showError", SkipStrategy::class.java) {

        override fun apply(mvpView: CourseDetailView) {
            mvpView.showError(errorType, onActivity, action)
        }
    }

    /**
     * Carries no arguments, so every instance replays the same call.
     */
    inner class HideErrorCommand : ViewCommand<CourseDetailView>("hideError", SkipStrategy::class.java) {

        override fun apply(mvpView: CourseDetailView) {
            mvpView.hideError()
        }
    }
    inner class ShowProgressCommand(val show: Boolean) : ViewCommand<CourseDetailView>("showProgress", OneExecutionStateStrategy::class.java) {

        override fun apply(mvpView: CourseDetailView) {
            mvpView.showProgress(show)
        }
    }

    inner class HideKeyboardCommand : ViewCommand<CourseDetailView>("hideKeyboard", OneExecutionStateStrategy::class.java) {

        override fun apply(mvpView: CourseDetailView) {
            mvpView.hideKeyboard()
        }
    }
    inner class StartKeepingScreenOnCommand : ViewCommand<CourseDetailView>("startKeepingScreenOn", OneExecutionStateStrategy::class.java) {

        override fun apply(mvpView: CourseDetailView) {
            mvpView.startKeepingScreenOn()
        }
    }
    inner class StopKeepingScreenOnCommand : ViewCommand<CourseDetailView>("stopKeepingScreenOn", OneExecutionStateStrategy::class.java) {

        override fun apply(mvpView: CourseDetailView) {
            mvpView.stopKeepingScreenOn()
        }
    }
}
