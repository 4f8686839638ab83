/*
 * Moves the reader's data between storage and the embedded reader, one step per event. The first
 * attach loads the saved state off the main thread into notes, bookmarks and location, marks it
 * loaded, and only then asks the view to show the reader with props built from those fields. Each
 * add or delete callback changes storage first, then replaces the matching list and resends both
 * lists through updateReader. Location callbacks overwrite location and save it straight away.
 * Subscriptions added to disposableManager are cleared in onDestroy.
 */
package ru.talsalor.component.reader.react.readBook

import android.os.Bundle

import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

import moxy.InjectViewState
import moxy.MvpPresenter

import ru.talsalor.component.reader.react.reactEvents.EventsCallback
import ru.talsalor.component.reader.react.reactEvents.LocationModel
import ru.talsalor.data.model.db.StatBundleDbModel
import ru.talsalor.data.model.domain.BookmarkModel
import ru.talsalor.data.model.domain.ItemProgressModel
import ru.talsalor.data.model.domain.NoteModel
import ru.talsalor.domain.common.ItemType
import ru.talsalor.domain.interactors.interfaces.ProgressInteractor
import ru.talsalor.domain.interactors.interfaces.ReadBookInteractor
import ru.talsalor.domain.usecases.statistics.SetStatisticsUseCase
import ru.talsalor.extension.addTo
import ru.talsalor.other.ItemFilesUtils
import ru.talsalor.other.rx.DisposableManager
import ru.talsalor.other.util.DebugUtil

/**
 * Drives the React Native EPUB reader of one BOOK item: loads its notes, bookmarks and progress,
 * starts the "EpubReader" app with them and keeps them in step with the events the reader sends:
 * each location is saved as the book's progress, and the reading time the reader reports is sent
 * as statistics.
 */
@InjectViewState
class ReadBookPresenter(
    private val itemId: Int,
    private val readBookInteractor: ReadBookInteractor,
    private val progressInteractor: ProgressInteractor,
    private val setStatisticsUseCase: SetStatisticsUseCase
) : MvpPresenter<ReadBookView>(), EventsCallback {

    private val disposableManager = DisposableManager()
    /**
     * A single Moshi instance with Kotlin reflection support. The two list adapters below are
     * built from it once and turn the lists into the JSON strings that the reader receives as
     * props.
     */
    private val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
    private val notesAdapter = moshi.adapter<List<NoteModel>>(Types.newParameterizedType(List::class.java, NoteModel::class.java))
    private val bookmarksAdapter = moshi.adapter<List<BookmarkModel>>(Types.newParameterizedType(List::class.java, BookmarkModel::class.java))

    /**
     * Both lists are reassigned with new lists on each change rather than changed in place.
     */
    private var notes = listOf<NoteModel>()
    private var bookmarks = listOf<BookmarkModel>()
    /**
     * Stays the default LocationModel until the stored progress is loaded or the reader reports a
     * location.
     */
    private var location = LocationModel()
    /**
     * Set only after a successful load. onPause checks it so that the default location is not
     * saved as progress before the load has finished.
     */
    private var isStateLoaded = false

    /**
     * Recomputed from itemId on every read.
     */
    private val bookFilesFolder: String
        get() = ItemFilesUtils.getItemFilesFolderPath(itemId)

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        readBookInteractor.loadReactBookStateModel(itemId, ItemType.BOOK)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ state ->
                notes = state.notes
                bookmarks = state.bookmarks
                // Only the first stored progress is used. A null cfi becomes an empty string,
                // which makes readerProperties pass the numeric location instead.
                state.itemProgresses.firstOrNull()?.let {
                    location = LocationModel(it.location, it.cfi ?: "", it.chapter)
                }
                isStateLoaded = true
                // Runs only after the fields above are set, because readerProperties reads them.
                viewState.showReactView(itemId, readerProperties())
            }, {
                DebugUtil.printStackTrace(it, hashMapOf("from" to "ReadBookPresenter::onFirstViewAttach()"))
                // A failed load closes the screen instead of opening the reader with empty data.
                viewState.close()
            })
            .addTo(disposableManager)
    }

    /**
     * The props the "EpubReader" app starts with; updateBookmarksAndNotes sends the same set.
     */
    private fun readerProperties() = Bundle().apply {
        putString("path", bookFilesFolder)
        putBoolean("isTablet", false)
        // A non-empty cfi takes precedence and is sent as a string; otherwise the number is sent
        // as a double. For example, cfi "" with location 0.42 puts 0.42 under the same key.
        if (location.cfi.isNotEmpty()) putString("location", location.cfi) else putDouble("location", location.location)
        putInt("bookId", itemId)
        putString("notes", notesAdapter.toJson(notes))
        putString("bookmarks", bookmarksAdapter.toJson(bookmarks))
    }

    private fun updateReader() {
        // Sends the full current lists and both forms of the location, not only the change.
        viewState.updateBookmarksAndNotes(
            itemId,
            notesAdapter.toJson(notes),
            bookmarksAdapter.toJson(bookmarks),
            location.location,
            location.cfi,
            bookFilesFolder
        )
    }

    fun onResume() {
    }

    fun onPause() {
        if (isStateLoaded) saveProgress()
    }

    private fun saveProgress() {
        // updatedAt is in whole seconds, so 12,345 ms becomes 12. A failure is only logged;
        // nothing here waits for the save to finish.
        progressInteractor.saveProgressForItem(
            ItemProgressModel(
                itemId = itemId,
                itemType = ItemType.BOOK.value,
                percent = location.location,
                location = location.location,
                chapter = location.chapterNumber,
                cfi = location.cfi,
                updatedAt = System.currentTimeMillis() / 1000
            )
        )
            .subscribeOn(Schedulers.io())
            .subscribe({}, { DebugUtil.printStackTrace(it) })
    }

    override fun onError(message: String, code: Int) {
        DebugUtil.printStackTrace(Exception("EpubReader error $code: $message"))
        // The view call is scheduled on the main thread instead of run inline, so it works
        // whichever thread delivered the reader's callback.
        AndroidSchedulers.mainThread().scheduleDirect { viewState.close() }
    }

    override fun onDeleteBookmark(id: Int) {
        readBookInteractor.deleteBookmark(id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The local list changes only after the delete succeeds. Every entry with that id
                // is dropped, and an unknown id leaves the list as it was.
                bookmarks = bookmarks.filter { it.id != id }
                updateReader()
            }, { DebugUtil.printStackTrace(it) })
            .addTo(disposableManager)
    }

    override fun onAddBookmark(bookmarkModel: BookmarkModel) {
        // The item id is set on the incoming model before saving. The id returned by storage is
        // written to the model before it joins the list, so a later delete of that id matches it.
        bookmarkModel.itemId = itemId
        readBookInteractor.addBookmark(bookmarkModel)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ id ->
                bookmarkModel.id = id
                bookmarks = bookmarks + bookmarkModel
                updateReader()
            }, { DebugUtil.printStackTrace(it) })
            .addTo(disposableManager)
    }

    override fun onDeleteNote(id: Int) {
        readBookInteractor.deleteNote(id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                notes = notes.filter { it.id != id }
                updateReader()
            }, { DebugUtil.printStackTrace(it) })
            .addTo(disposableManager)
    }

    override fun onAddNote(noteModel: NoteModel) {
        // Same order as onAddBookmark: the item id is set before saving, and the storage id is set
        // before the model joins notes.
        noteModel.itemId = itemId
        readBookInteractor.addNote(noteModel)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ id ->
                noteModel.id = id
                notes = notes + noteModel
                updateReader()
            }, { DebugUtil.printStackTrace(it) })
            .addTo(disposableManager)
    }

    /**
     * The reader counts its reading time itself and reports it in seconds; it is stored and sent
     * as one statistics bundle at the current location.
     */
    override fun onSpentTime(time: Long) {
        // The statistics are recorded at the location held when the report arrives, and the
        // duration is passed as an Int.
        setStatisticsUseCase.execute(
            StatBundleDbModel(
                itemId = itemId,
                itemType = ItemType.BOOK.value,
                itemPercent = location.location,
                duration = time.toInt(),
                cfi = location.cfi,
                contentIndex = location.chapterNumber
            )
        )
            .subscribe({}, { DebugUtil.printStackTrace(it) })
            .addTo(disposableManager)
    }

    override fun onLocationChange(locationModel: LocationModel) {
        // Every location change is saved at once, even before isStateLoaded is set.
        location = locationModel
        saveProgress()
    }

    override fun onTapLink(src: String) {
        // Scheduled on the main thread in the same way as onError.
        AndroidSchedulers.mainThread().scheduleDirect { viewState.startActivityOnTapLink(src) }
    }

    override fun onDestroy() {
        disposableManager.dispose()
        super.onDestroy()
    }
}
