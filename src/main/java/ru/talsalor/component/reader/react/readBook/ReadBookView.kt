package ru.talsalor.component.reader.react.readBook

import android.os.Bundle

import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategyType

/**
 * Unless annotated otherwise, each command keeps only its latest call in the queue, and that call is
 * replayed whenever a view attaches.
 */
@StateStrategyType(AddToEndSingleStrategy::class)
interface ReadBookView : MvpView {
    fun updateBookmarksAndNotes(itemId: Int, notes: String, bookmarks: String, location: Double, cfi: String, bookFilesFolder: String)
    fun showReactView(itemId: Int, bundle: Bundle)
    fun close()
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun startActivityOnTapLink(src: String)
}
