/*
 * Shows the bookmarks of the book passed in the "book" extra, lets the user swipe them away with
 * undo, and hands the outcome back to the calling activity. onCreate loads bookmarks off the main
 * thread, then initAdaper fills bookmarkModels and wires the tap and swipe handlers. Swipes record
 * ids in removedBookmarksIds, and undo takes them back out. Back or home deletes the recorded ids
 * through the interactor, then returns RESULT_CANCELED. A tap returns RESULT_OK with the chapter
 * and bookmark, and both results carry the removed ids.
 */
package ru.talsalor.component.reader.engine.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.AdapterView
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_bookmarks.*
import org.koin.android.ext.android.inject
import ru.talsalor.R
import ru.talsalor.component.reader.engine.bookmarks.BookmarkAdapter
import ru.talsalor.component.reader.engine.views.EnhancedListView
import ru.talsalor.data.model.domain.BookmarkModel
import ru.talsalor.domain.common.SourceType
import ru.talsalor.domain.interactors.interfaces.BookmarkInteractor
import ru.talsalor.environment.Settings
import ru.talsalor.environment.receivers.NetworkStateReceiver
import ru.talsalor.extension.addTo
import ru.talsalor.other.rx.DisposableManager
import ru.talsalor.other.util.DebugUtil
import ru.talsalor.other.util.DisplayUtil
import ru.talsalor.component.reader.engine.other.ConstsUtil

class BookmarksActivity : FullScreenActivity() {

    /* Dependencies */
    val bookmarkInteractor: BookmarkInteractor by inject()
    val settings: Settings by inject()
    val networkStateReceiver: NetworkStateReceiver by inject()

    /* Locals */
    private var adapter: BookmarkAdapter? = null
    /**
     * Handed to BookmarkAdapter. The tap handler reads from this list and addBookmark inserts into
     * it, both by row position.
     */
    private val bookmarkModels = mutableListOf<BookmarkModel>()
    /**
     * Ids of bookmarks swiped away and not undone. They are sent back in every result, and deleted
     * only on back or home.
     */
    private val removedBookmarksIds = arrayListOf<Int>()
    /**
     * Book id from the "book" extra, or -1 when the extra is missing.
     */
    var itemId: Int = -1

    private val disposableManager = DisposableManager()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bookmarks)

        itemId = intent.getIntExtra("book", -1)

        // Network state picks the source of the first load only. The rows always come from the DB
        // read that follows it.
        val sourceType: SourceType = if (networkStateReceiver.isInternetAvailable()) SourceType.NET else SourceType.DB

        // Only the first emission is used; a stream that completes empty yields an empty list.
        // On an error the screen is set up with an empty list.
        val disposable = bookmarkInteractor.getBookmarks(itemId, sourceType)
            .first(emptyList())
            // The server's bookmarks carry server ids and are stored as they load; the list shows
            // the stored ones, whose local ids the deletions take.
            .flatMap { bookmarkInteractor.getBookmarks(itemId, SourceType.DB).first(emptyList()) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    initAdaper(it)
                },
                {
                    DebugUtil.printStackTrace(
                        it,
                        hashMapOf(
                            "from" to "BookmarksActivity::onCreate()"
                        )
                    )
                    initAdaper(emptyList())
                })
        // Registered so that onDestroy cancels a load still in flight.
        disposable.addTo(disposableManager)
    }

    private fun initAdaper(bookmarks: List<BookmarkModel>) {
        // Replaces any earlier contents instead of appending to them.
        bookmarkModels.clear()
        bookmarkModels.addAll(bookmarks)
        adapter = BookmarkAdapter(this, R.layout.bookmark_item, bookmarkModels)
        bookmarks_listview.adapter = adapter

        // Tapping a row returns that row's chapter and bookmark, together with the ids swiped so
        // far.
        bookmarks_listview.setOnItemClickListener(AdapterView.OnItemClickListener { adapterView, view, i, l ->
            val returnIntent = Intent()
            val model = bookmarkModels[i]
            returnIntent.putExtra("chapter", model.chapterIndex)
            returnIntent.putExtra("bookmark", model)
            returnIntent.putIntegerArrayListExtra("removed_bookmarks", removedBookmarksIds)
            setResult(Activity.RESULT_OK, returnIntent)
            finish()
        })

        // A swipe removes the row and records its id at once. The returned Undoable puts the same
        // model back at its old position; undoing row 2, for example, reinserts it at index 2 and
        // drops its id again.
        bookmarks_listview.setDismissCallback(EnhancedListView.OnDismissCallback { listView, selectedItem ->
            val model = adapter?.getItem(selectedItem)
            removeBookmark(model)
            val item: EnhancedListView.Undoable = object : EnhancedListView.Undoable() {
                override fun undo() {
                    if (model != null) {
                        addBookmark(selectedItem, model)
                    }
                }
            }
            item
        })
        bookmarks_listview.setUndoStyle(EnhancedListView.UndoStyle.COLLAPSED_POPUP)
        bookmarks_listview.enableSwipeToDismiss()

        val layout = bookmarks_listview_empty as LinearLayout
        bookmarks_listview.emptyView = layout
        bookmarks_listview.setItemDeletedMessage(R.string.hybrid_reader_bookmark_deleted)
        bookmarks_listview.setNItemsDeletedMessage(R.string.hybrid_reader_bookmarks_deleted)

        initToolBar()

        // A non-negative stored brightness is applied to this screen. A negative value leaves the
        // system level as it is.
        val brightnessSystem = settings.brightness
        if (brightnessSystem >= 0) {
            DisplayUtil.changeBrightness(this, brightnessSystem)
        }
    }

    private fun addBookmark(position: Int, item: BookmarkModel) {
        bookmarkModels.add(position, item)
        adapter?.notifyDataSetChanged()
        // Removes by value, so a swipe followed by an undo leaves no id behind.
        removedBookmarksIds.remove(item.id)
    }

    private fun removeBookmark(item: BookmarkModel?) {
        adapter?.remove(item)
        removedBookmarksIds.add(item!!.id)
    }

    // region Menu
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            persistChangesAndCloseActivity()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Back takes the same path as the home button, so pending deletions are carried out before the
     * screen finishes.
     */
    override fun onBackPressed() {
        persistChangesAndCloseActivity()
    }

    // endregion

    override fun onDestroy() {
        super.onDestroy()
        disposableManager.dispose()
    }

    /**
     * With nothing removed, the screen closes at once. Otherwise every recorded id is deleted on
     * the io thread, and the screen closes after they all complete or after the first error.
     */
    private fun persistChangesAndCloseActivity() {
        if (removedBookmarksIds.size == 0) {
            closeActivity()
            return
        }

        // flatMapCompletable subscribes to each delete as its id is emitted and completes only
        // when every delete has completed.
        Observable.fromIterable(removedBookmarksIds)
            .subscribeOn(Schedulers.io())
            .flatMapCompletable { id ->
                bookmarkInteractor.deleteBookmark(id)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                closeActivity()
            }, {
                DebugUtil.printStackTrace(
                    it,
                    hashMapOf(
                        "from" to "BookmarksActivity::persistChangesAndCloseActivity()"
                    )
                )
                // The screen closes even when a delete fails, so the user is never kept on it.
                closeActivity()
            }).addTo(disposableManager)

    }

    /**
     * Result for the back and home paths: RESULT_CANCELED with no chapter, carrying only the
     * removed ids.
     */
    private fun closeActivity() {
        val returnIntent = Intent()
        returnIntent.putIntegerArrayListExtra("removed_bookmarks", removedBookmarksIds)
        setResult(Activity.RESULT_CANCELED, returnIntent)
        finish()
    }

    private fun initToolBar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar_bm)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(R.string.hybrid_reader_bookmarks_title)
    }

    companion object {

        /**
         * The result comes back to the caller's onActivityResult under
         * ConstsUtil.REQUEST_CODE_SELECT_BOOKMARK. itemId becomes the "book" extra that onCreate
         * reads.
         */
        fun startActivityForResult(from: Activity, itemId: Int) {
            val intent = Intent(from, BookmarksActivity::class.java)
            intent.putExtra("book", itemId)
            from.startActivityForResult(intent, ConstsUtil.REQUEST_CODE_SELECT_BOOKMARK)
        }
    }

}
