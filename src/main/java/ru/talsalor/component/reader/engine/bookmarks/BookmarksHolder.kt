/*
 * Keeps the in-memory list of a book's bookmarks and the bookmark at the current reading position.
 * It saves and deletes through BookmarkInteractor on the io scheduler and applies the results on
 * the main thread. checkBookmark picks the current bookmark by chapter index and top element
 * XPath, while setCurrentBookmark assigns it before saving. updateBookmarks sends the current
 * chapter's XPaths to the page through a JavaScript call. The list changes only after the
 * interactor succeeds, and every subscription is added to the DisposableManager.
 */
package ru.talsalor.component.reader.engine.bookmarks

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import org.json.JSONArray
import ru.talsalor.component.reader.engine.views.BookPageWebView
import ru.talsalor.component.reader.engine.views.BookmarkView
import ru.talsalor.data.model.domain.BookmarkModel
import ru.talsalor.domain.interactors.interfaces.BookmarkInteractor
import ru.talsalor.extension.addTo
import ru.talsalor.other.rx.DisposableManager

class BookmarksHolder(
    var bookmarks: MutableList<BookmarkModel> = mutableListOf(),
    private val bookmarkInteractor: BookmarkInteractor,
    private val disposableManager: DisposableManager
) {
	var currentBookmarkModel: BookmarkModel? = null
		private set

	val isBookmarked: Boolean
		get() = currentBookmarkModel != null

	fun updateBookmarks(pageWebView: BookPageWebView) {
		val list = filterBookmarksByChapter(bookmarks, pageWebView.chapterIndex)
		val jsonList = JSONArray()
		for (bookmark in list) jsonList.put(bookmark.startXPath)

		// The JSON array text is embedded as a single-quoted string literal, so the page script
		// receives a string rather than an array.
		pageWebView.loadUrl("javascript:updateBookmarks('" + jsonList.toString() + "');")
	}

	fun deleteBookmarksById(removedIds: ArrayList<Int>) {
		// The current bookmark is cleared at once, before the asynchronous deletions finish, so
		// isBookmarked turns false immediately.
		if (removedIds.contains(currentBookmarkModel?.id)) {
			currentBookmarkModel = null
		}
		for (id in removedIds) deleteBookmark(id)
	}

	fun deleteCurrentBookmark() {
		deleteBookmark(currentBookmarkModel?.id ?: -1)
		currentBookmarkModel = null
	}

	private fun deleteBookmark(bookmarkId: Int) {
		// -1 is the fallback from deleteCurrentBookmark when there is no current bookmark, so
		// nothing is sent to the interactor.
		if (bookmarkId == -1) return

		bookmarkInteractor.deleteBookmark(bookmarkId)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe({
					bookmarks.removeAll { it.id == bookmarkId }
				}) { }.addTo(disposableManager)
	}

	fun setCurrentBookmark(bookmarkModel: BookmarkModel, pageWebView: BookPageWebView, bookmarkView: BookmarkView) {
		currentBookmarkModel = bookmarkModel
		bookmarkInteractor.getLastId()
				.subscribeOn(Schedulers.io())
				.flatMap { ints ->
					bookmarkModel.id = (ints.firstOrNull() ?: 0) + 1
					bookmarkInteractor.addBookmark(bookmarkModel)
				}
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe({ ints ->
							   bookmarks.add(bookmarkModel)
							   updateBookmarks(pageWebView)
							   bookmarkView.show(true)
						   }
				) {
					// On failure, the current bookmark is dropped only if no later call has
					// replaced it, and the view is shown as not bookmarked.
					if (currentBookmarkModel === bookmarkModel) currentBookmarkModel = null
					updateBookmarks(pageWebView)
					bookmarkView.show(false)
				}.addTo(disposableManager)
	}

	fun checkBookmark(topElementXPath: String, currentChapterIndex: Int) {
		currentBookmarkModel = getBookmarkFromList(bookmarks, currentChapterIndex, topElementXPath)
	}

	private fun filterBookmarksByChapter(bookmarkModelList: List<BookmarkModel>, chapterIndex: Int): List<BookmarkModel> {
		return bookmarkModelList.filterTo(mutableListOf()) {
			it.chapterIndex == chapterIndex
		}
	}

	private fun getBookmarkFromList(bookmarkModelList: List<BookmarkModel>, chapterIndex: Int, topElementXPath: String): BookmarkModel? {
		for (b in bookmarkModelList)
			if (b.isTheSamePosition(chapterIndex, topElementXPath))
				return b
		return null
	}
}
