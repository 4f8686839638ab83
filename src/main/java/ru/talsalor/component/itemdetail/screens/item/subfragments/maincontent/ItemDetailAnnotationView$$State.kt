/*
 * Implements the view interface as a Moxy view state that sits between the presenter and any
 * attached views. Each method wraps its arguments in a command and lets the command queue apply
 * that command's strategy through beforeApply. It then forwards the call to every attached view
 * and lets afterApply finish the strategy's bookkeeping. Commands kept in the queue are replayed
 * through their apply methods when a view attaches later, so a recreated fragment gets the saved
 * screen setup without the presenter calling again.
 */
package ru.talsalor.component.itemdetail.screens.item.subfragments.maincontent

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.SkipStrategy
import ru.talsalor.data.model.presentation.CategoryModel
import ru.talsalor.data.model.presentation.ItemViewModel
import ru.talsalor.presentation.global.ErrorType

/**
 * The presenter's provider class creates this. views holds the currently attached views, and
 * viewCommands holds the saved command queue.
 */
open class `ItemDetailAnnotationView$$State` : MvpViewState<ItemDetailAnnotationView>(),
                                      ItemDetailAnnotationView {

    override fun initScreen(itemModel: ItemViewModel, categories: List<CategoryModel>) {
        val command = InitScreenCommand(itemModel, categories)
        // beforeApply runs before the attached check, so the command is queued even when no view
        // is attached. An initScreen call made while detached is therefore still shown on the next
        // attach.
        viewCommands.beforeApply(command)

        // With no view attached, the call survives only in the queue, and only if its strategy
        // kept it.
        if (hasNotView()) return

        for (view: ItemDetailAnnotationView in views) {
            view.initScreen(itemModel, categories)
        }

        // afterApply runs after delivery. For OneExecutionStateStrategy commands, this is where
        // the strategy removes a command that a view has already executed.
        viewCommands.afterApply(command)
    }

    /**
     * AddToEndStrategy keeps every initScreen call in order, so after two calls a newly attached
     * view receives both, oldest first. The command holds the same model and list references the
     * presenter passed.
     */
    inner class InitScreenCommand(
            val itemModel: ItemViewModel,
            val categories: List<CategoryModel>,
            ) :
        ViewCommand<ItemDetailAnnotationView>("initScreen", AddToEndStrategy::class.java) {

        override fun apply(mvpView: ItemDetailAnnotationView) {
            mvpView.initScreen(itemModel, categories)
        }
    }

    override fun showMessage(message: String?) {
        val command = ShowMessageCommand(message)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view: ItemDetailAnnotationView in views) {
            view.showMessage(message)
        }

        viewCommands.afterApply(command)
    }

    /**
     * SkipStrategy never saves the command, so a message sent while no view is attached is lost
     * and is not replayed later.
     */
    inner class ShowMessageCommand(val message: String?) :
        ViewCommand<ItemDetailAnnotationView>("showMessage", SkipStrategy::class.java) {

        override fun apply(mvpView: ItemDetailAnnotationView) {
            mvpView.showMessage(message)
        }
    }

    override fun showMessage(resId: Int) {
        val command = ShowMessage1Command(resId)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view: ItemDetailAnnotationView in views) {
            view.showMessage(resId)
        }

        viewCommands.afterApply(command)
    }

    /**
     * Uses the same showMessage tag as the String variant; the 1 in the name only keeps the two
     * overload commands apart.
     */
    inner class ShowMessage1Command(val resId: Int) :
        ViewCommand<ItemDetailAnnotationView>("showMessage", SkipStrategy::class.java) {

        override fun apply(mvpView: ItemDetailAnnotationView) {
            mvpView.showMessage(resId)
        }
    }

    override fun showError(errorType: ErrorType, onActivity: Boolean, action: (() -> Unit)?) {
        val command = ShowErrorCommand(errorType, onActivity, action)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view: ItemDetailAnnotationView in views) {
            view.showError(errorType, onActivity, action)
        }

        viewCommands.afterApply(command)
    }

    /**
     * The optional action lambda is passed through as given. Under SkipStrategy the command is
     * never stored, so an error raised while detached is not shown on reattach.
     */
    inner class ShowErrorCommand(
            val errorType: ErrorType,
            val onActivity: Boolean,
            val action: (() -> Unit)?,
            ) : ViewCommand<ItemDetailAnnotationView>("showError", SkipStrategy::class.java) {

        override fun apply(mvpView: ItemDetailAnnotationView) {
            mvpView.showError(errorType, onActivity, action)
        }
    }

    override fun hideError() {
        val command = HideErrorCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view: ItemDetailAnnotationView in views) {
            view.hideError()
        }

        viewCommands.afterApply(command)
    }

    inner class HideErrorCommand :
        ViewCommand<ItemDetailAnnotationView>("hideError", SkipStrategy::class.java) {

        override fun apply(mvpView: ItemDetailAnnotationView) {
            mvpView.hideError()
        }
    }

    override fun showProgress(show: Boolean) {
        val command = ShowProgressCommand(show)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view: ItemDetailAnnotationView in views) {
            view.showProgress(show)
        }

        viewCommands.afterApply(command)
    }

    /**
     * OneExecutionStateStrategy queues the command so that a view attaching later still receives
     * it, then removes it after one delivery. A progress call made while detached therefore runs
     * exactly once, on the next attach.
     */
    inner class ShowProgressCommand(val show: Boolean) :
        ViewCommand<ItemDetailAnnotationView>("showProgress", OneExecutionStateStrategy::class.java) {

        override fun apply(mvpView: ItemDetailAnnotationView) {
            mvpView.showProgress(show)
        }
    }

    override fun hideKeyboard() {
        val command = HideKeyboardCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view: ItemDetailAnnotationView in views) {
            view.hideKeyboard()
        }

        viewCommands.afterApply(command)
    }

    /**
     * Gets the same one-shot handling as progress: a view that attaches later hides the keyboard
     * once, and further reattaches do not repeat it.
     */
    inner class HideKeyboardCommand :
        ViewCommand<ItemDetailAnnotationView>("hideKeyboard", OneExecutionStateStrategy::class.java) {

        override fun apply(mvpView: ItemDetailAnnotationView) {
            mvpView.hideKeyboard()
        }
    }

    override fun startKeepingScreenOn() {
        val command = StartKeepingScreenOnCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view: ItemDetailAnnotationView in views) {
            view.startKeepingScreenOn()
        }

        viewCommands.afterApply(command)
    }

    /**
     * Start and stop use separate tags, so each is queued on its own. If both are issued while
     * detached, the next view receives them in call order.
     */
    inner class StartKeepingScreenOnCommand :
        ViewCommand<ItemDetailAnnotationView>("startKeepingScreenOn", OneExecutionStateStrategy::class.java) {

        override fun apply(mvpView: ItemDetailAnnotationView) {
            mvpView.startKeepingScreenOn()
        }
    }

    override fun stopKeepingScreenOn() {
        val command = StopKeepingScreenOnCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        for (view: ItemDetailAnnotationView in views) {
            view.stopKeepingScreenOn()
        }

        viewCommands.afterApply(command)
    }

    inner class StopKeepingScreenOnCommand :
        ViewCommand<ItemDetailAnnotationView>("stopKeepingScreenOn", OneExecutionStateStrategy::class.java) {

        override fun apply(mvpView: ItemDetailAnnotationView) {
            mvpView.stopKeepingScreenOn()
        }
    }

}
