/*
 * Sits between the presenter and any attached ItemsSubCategoriesView. Each method wraps its call
 * in a command, lets the command queue record it according to the command's strategy, and forwards
 * it to every attached view. Afterwards the strategy drops anything it should not keep. With no
 * view attached, the call stops after being recorded, so only the AddToEnd and OneExecution
 * commands here reach views that attach later. Each command is an inner class that stores its
 * arguments and replays them in apply.
 */
package ru.talsalor.component.itemslist.subcategories

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.SkipStrategy

import ru.talsalor.data.model.presentation.CategoryModel
import ru.talsalor.presentation.global.ErrorType

class `ItemsSubCategoriesView$$State` : MvpViewState<ItemsSubCategoriesView>(), ItemsSubCategoriesView {

    /**
     * The list is recorded before the view check, so a call made while no view is attached is
     * still replayed when one attaches.
     */
    override fun showSubCategories(categories: List<CategoryModel>) {
        val command = ShowSubCategoriesCommand(categories)
        this.viewCommands.beforeApply(command)
        if (this.hasNotView()) {
            return
        } else {
            // Every attached view receives the same call. views is iterated untyped, and each
            // element is cast to the view type.
            val viewsIterator: Iterator<*> = this.views.iterator()

            while (viewsIterator.hasNext()) {
                val view = viewsIterator.next() as ItemsSubCategoriesView
                view.showSubCategories(categories)
            }

            // afterApply runs only after a real delivery. For AddToEnd it keeps the command, so
            // views that attach later also get the list.
            this.viewCommands.afterApply(command)
        }
    }

    /**
     * Uses SkipStrategy, so a message sent while no view is attached is lost and never replayed.
     */
    override fun showMessage(message: String?) {
        val command = ShowMessageCommand(message)
        this.viewCommands.beforeApply(command)
        if (this.hasNotView()) {
            return
        } else {
            val viewsIterator: Iterator<*> = this.views.iterator()

            while (viewsIterator.hasNext()) {
                val view = viewsIterator.next() as ItemsSubCategoriesView
                view.showMessage(message)
            }

            this.viewCommands.afterApply(command)
        }
    }

    /**
     * Works like the String overload but carries a resource id. Its command is named
     * ShowMessage1Command to tell the two overloads apart, while both share the showMessage tag.
     */
    override fun showMessage(resId: Int) {
        val command = ShowMessage1Command(resId)
        this.viewCommands.beforeApply(command)
        if (this.hasNotView()) {
            return
        } else {
            val viewsIterator: Iterator<*> = this.views.iterator()

            while (viewsIterator.hasNext()) {
                val view = viewsIterator.next() as ItemsSubCategoriesView
                view.showMessage(resId)
            }

            this.viewCommands.afterApply(command)
        }
    }

    /**
     * The optional action lambda is passed through unchanged, and the command holds a reference to
     * it while the command exists.
     */
    override fun showError(errorType: ErrorType, onActivity: Boolean, action: (() -> Unit)?) {
        val command = ShowErrorCommand(errorType, onActivity, action)
        this.viewCommands.beforeApply(command)
        if (this.hasNotView()) {
            return
        } else {
            val viewsIterator: Iterator<*> = this.views.iterator()

            while (viewsIterator.hasNext()) {
                val view = viewsIterator.next() as ItemsSubCategoriesView
                view.showError(errorType, onActivity, action)
            }

            this.viewCommands.afterApply(command)
        }
    }

    /**
     * Also skipped, so an error shown and then hidden while no view is attached leaves nothing to
     * replay.
     */
    override fun hideError() {
        val command = HideErrorCommand()
        this.viewCommands.beforeApply(command)
        if (this.hasNotView()) {
            return
        } else {
            val viewsIterator: Iterator<*> = this.views.iterator()

            while (viewsIterator.hasNext()) {
                val view = viewsIterator.next() as ItemsSubCategoriesView
                view.hideError()
            }

            this.viewCommands.afterApply(command)
        }
    }

    /**
     * OneExecutionStateStrategy queues the call and drops it in afterApply once it has been
     * delivered. A view that attaches later sees the progress flag only if it was set while no
     * view was present.
     */
    override fun showProgress(show: Boolean) {
        val command = ShowProgressCommand(show)
        this.viewCommands.beforeApply(command)
        if (this.hasNotView()) {
            return
        } else {
            val viewsIterator: Iterator<*> = this.views.iterator()

            while (viewsIterator.hasNext()) {
                val view = viewsIterator.next() as ItemsSubCategoriesView
                view.showProgress(show)
            }

            this.viewCommands.afterApply(command)
        }
    }

    /**
     * Uses the same one-shot queuing as showProgress.
     */
    override fun hideKeyboard() {
        val command = HideKeyboardCommand()
        this.viewCommands.beforeApply(command)
        if (this.hasNotView()) {
            return
        } else {
            val viewsIterator: Iterator<*> = this.views.iterator()

            while (viewsIterator.hasNext()) {
                val view = viewsIterator.next() as ItemsSubCategoriesView
                view.hideKeyboard()
            }

            this.viewCommands.afterApply(command)
        }
    }

    /**
     * The start and stop calls are separate one-shot commands, so if both arrive while no view is
     * attached, both replay in the order they were called.
     */
    override fun startKeepingScreenOn() {
        val command = StartKeepingScreenOnCommand()
        this.viewCommands.beforeApply(command)
        if (this.hasNotView()) {
            return
        } else {
            val viewsIterator: Iterator<*> = this.views.iterator()

            while (viewsIterator.hasNext()) {
                val view = viewsIterator.next() as ItemsSubCategoriesView
                view.startKeepingScreenOn()
            }

            this.viewCommands.afterApply(command)
        }
    }

    override fun stopKeepingScreenOn() {
        val command = StopKeepingScreenOnCommand()
        this.viewCommands.beforeApply(command)
        if (this.hasNotView()) {
            return
        } else {
            val viewsIterator: Iterator<*> = this.views.iterator()

            while (viewsIterator.hasNext()) {
                val view = viewsIterator.next() as ItemsSubCategoriesView
                view.stopKeepingScreenOn()
            }

            this.viewCommands.afterApply(command)
        }
    }

    /**
     * The showSubCategories tag and AddToEnd strategy match the annotation on
     * ItemsSubCategoriesView.showSubCategories. apply serves replay, while direct delivery calls
     * the view method itself.
     */
    inner class ShowSubCategoriesCommand(val categories: List<CategoryModel>) : ViewCommand<ItemsSubCategoriesView>("showSubCategories", (AddToEndStrategy::class.java)) {
        override fun apply(mvpView: ItemsSubCategoriesView) {
            mvpView.showSubCategories(this.categories)
        }
    }


    /**
     * A SkipStrategy command is not stored in the queue, so this apply has nothing to replay.
     */
    inner class ShowMessageCommand(val message: String?) : ViewCommand<ItemsSubCategoriesView>("showMessage", SkipStrategy::class.java) {
        override fun apply(mvpView: ItemsSubCategoriesView) {
            mvpView.showMessage(this.message)
        }
    }

    inner class ShowMessage1Command(val resId: Int) : ViewCommand<ItemsSubCategoriesView>("showMessage", SkipStrategy::class.java) {
        override fun apply(mvpView: ItemsSubCategoriesView) {
            mvpView.showMessage(this.resId)
        }
    }

    inner class ShowErrorCommand(val errorType: ErrorType, val onActivity: Boolean, val action: (() -> Unit)?) : ViewCommand<ItemsSubCategoriesView>("showError", SkipStrategy::class.java) {
        override fun apply(mvpView: ItemsSubCategoriesView) {
            mvpView.showError(this.errorType, this.onActivity, action)
        }
    }

    inner class HideErrorCommand : ViewCommand<ItemsSubCategoriesView>("hideError", SkipStrategy::class.java) {
        override fun apply(mvpView: ItemsSubCategoriesView) {
            mvpView.hideError()
        }
    }

    /**
     * On replay, apply hands the saved flag to the newly attached view, and the strategy then
     * removes the command.
     */
    inner class ShowProgressCommand(val show: Boolean) : ViewCommand<ItemsSubCategoriesView>("showProgress", (OneExecutionStateStrategy::class.java)) {
        override fun apply(mvpView: ItemsSubCategoriesView) {
            mvpView.showProgress(this.show)
        }
    }

    inner class HideKeyboardCommand : ViewCommand<ItemsSubCategoriesView>("hideKeyboard", (OneExecutionStateStrategy::class.java)) {
        override fun apply(mvpView: ItemsSubCategoriesView) {
            mvpView.hideKeyboard()
        }
    }

    inner class StartKeepingScreenOnCommand : ViewCommand<ItemsSubCategoriesView>("startKeepingScreenOn", (OneExecutionStateStrategy::class.java)) {
        override fun apply(mvpView: ItemsSubCategoriesView) {
            mvpView.startKeepingScreenOn()
        }
    }

    inner class StopKeepingScreenOnCommand : ViewCommand<ItemsSubCategoriesView>("stopKeepingScreenOn", (OneExecutionStateStrategy::class.java)) {
        override fun apply(mvpView: ItemsSubCategoriesView) {
            mvpView.stopKeepingScreenOn()
        }
    }
}
