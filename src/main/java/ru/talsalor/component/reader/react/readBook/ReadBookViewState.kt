/*
 * Buffers each ReadBookView call as a command object, so a view that attaches later still receives
 * it, and passes the call to the views already attached. Each override builds its command, passes
 * it to viewCommands.beforeApply so its strategy can queue it or replace an earlier one, and
 * returns early when no view is attached. Otherwise it calls every view and then
 * viewCommands.afterApply.
 */
package ru.talsalor.component.reader.react.readBook

import android.os.Bundle

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy

// Records view commands and forwards them to every attached view
class `ReadBookView$$State` : MvpViewState<ReadBookView>(), ReadBookView {
    
    /**
     * A tapped link is delivered at most once. If no view is attached, the command waits in the
     * queue and runs on the next attach.
     */
    inner class StartActivityOnTapLinkCommand(val src: String) : ViewCommand<ReadBookView>("startActivityOnTapLink", OneExecutionStateStrategy::class.java) {
        override fun apply(mvpView: ReadBookView) {
            mvpView.startActivityOnTapLink(src)
        }
    }

    inner class CloseCommand : ViewCommand<ReadBookView>("close", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: ReadBookView) {
            mvpView.close()
        }
    }

    /**
     * The Bundle is held by reference in this command until a newer showReactView call replaces it
     * in the queue.
     */
    inner class ShowReactViewCommand(val itemId: Int, val bundle: Bundle) : ViewCommand<ReadBookView>("showReactView", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: ReadBookView) {
            mvpView.showReactView(itemId, bundle)
        }
    }

    inner class UpdateBookmarksAndNotesCommand(val itemId: Int, val notes: String, val bookmarks: String, val location: Double, val cfi: String, val bookFilesFolder: String)
        : ViewCommand<ReadBookView>("updateBookmarksAndNotes", AddToEndSingleStrategy::class.java) {
        override fun apply(mvpView: ReadBookView) {
            mvpView.updateBookmarksAndNotes(itemId, notes, bookmarks, location, cfi, bookFilesFolder)
        }
    }

    override fun updateBookmarksAndNotes(itemId: Int, notes: String, bookmarks: String, location: Double, cfi: String, bookFilesFolder: String) {
        val command = UpdateBookmarksAndNotesCommand(itemId, notes, bookmarks, location, cfi, bookFilesFolder)
        // Queuing comes before the view check, so a call made while no view is attached is kept
        // for replay instead of being lost.
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach { it.updateBookmarksAndNotes(itemId, notes, bookmarks, location, cfi, bookFilesFolder) }

        viewCommands.afterApply(command)
    }

    override fun showReactView(itemId: Int, bundle: Bundle) {
        val command = ShowReactViewCommand(itemId, bundle)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach { it.showReactView(itemId, bundle) }

        viewCommands.afterApply(command)
    }

    override fun close() {
        val command = CloseCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach { it.close() }

        viewCommands.afterApply(command)
    }

    override fun startActivityOnTapLink(src: String) {
        val command = StartActivityOnTapLinkCommand(src)
        viewCommands.beforeApply(command)

        if (hasNotView()) return

        views.forEach { it.startActivityOnTapLink(src) }

        // For this one-shot command, afterApply removes it from the queue once the attached views
        // have handled the link, so a view that attaches later does not open the link again.
        viewCommands.afterApply(command)
    }
}
