/*
 * Exercises the React Native EPUB reader activity end to end. Each test calls openBook, which
 * signs in, optionally stores data through the app's interactors, builds ReadBookActivity from the
 * downloaded item's intent and waits for its ReactRootView. Page events are pushed into the React
 * context. Their effects are then read back from the server API, local progress, started
 * activities, toasts, emitted events and broadcasts. openBook sets the shared controller, so it
 * must run before any helper, and tearDown resets the launcher after each test.
 */
package ru.talsalor.reader

import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.view.KeyEvent
import android.view.ViewGroup
import com.facebook.react.ReactRootView
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import ru.talsalor.AppLauncher
import ru.talsalor.R
import ru.talsalor.catalog.CatalogTestSupport
import ru.talsalor.component.reader.react.readBook.ReadBookActivity
import ru.talsalor.data.model.domain.BookmarkModel
import ru.talsalor.data.model.domain.ItemProgressModel
import ru.talsalor.data.model.domain.NoteModel
import ru.talsalor.domain.common.ItemType
import ru.talsalor.domain.interactors.interfaces.BookmarkInteractor
import ru.talsalor.domain.interactors.interfaces.NoteInteractor
import ru.talsalor.domain.interactors.interfaces.ProgressInteractor
import ru.talsalor.environment.net.api.TalsalorApiInterface

/**
 * The EPUB of book 101 (anna's), downloaded from the stand-in server through its item card and
 * opened there in the React Native reader; the page's events are sent through the "SendEvent" module as its JavaScript
 * would.
 */
@RunWith(RobolectricTestRunner::class)
class EpubReaderTest {

    private lateinit var controller: ActivityController<ReadBookActivity>

    @After
    fun tearDown() = AppLauncher.reset()

    /**
     * beforeOpening runs after sign-in but before the activity is built, so anything stored there
     * is already present when the reader assembles its launch properties.
     */
    private fun openBook(beforeOpening: () -> Unit = {}) {
        CatalogTestSupport.signIn()
        beforeOpening()
        val intent = ReaderTestSupport.openDownloaded(BOOK, ItemType.BOOK)
        assertEquals(ReadBookActivity::class.java.name, intent.component!!.className)
        controller = Robolectric.buildActivity(ReadBookActivity::class.java, intent).setup()
        // The React root may not be attached when setup() returns. Waiting for it keeps the
        // non-null assertions in rootView() and reactContext() from failing later.
        AppLauncher.waitUntil("the reader's root view") { rootView() != null }
    }

    /**
     * The safe cast yields null while the content frame is empty or holds another view, and
     * openBook's wait loop relies on that null.
     */
    private fun rootView() = controller.get().findViewById<ViewGroup>(android.R.id.content)?.getChildAt(0) as? ReactRootView

    private fun reactContext() = rootView()!!.instanceManager.currentReactContext

    private fun sendEvent(method: String, vararg args: Any) = reactContext().callFromJs("SendEvent", method, *args)

    /**
     * This reads from the API rather than the local interactor, so a wait on it proves the save
     * reached the server. It returns null when the server returns no progress entries.
     */
    private fun serverProgress(): Double? =
        ReaderTestSupport.koin().get<TalsalorApiInterface>().getProgress(BOOK).blockingGet().firstOrNull()?.position?.percent

    @Test
    fun opensTheDownloadedBookWithItsLocationNotesAndBookmarksAndSavesTheLocationItIsGiven() {
        // The same CFI is stored as the progress location, the bookmark position and the note
        // position, so the "location" property can be compared against it directly.
        val cfi = "epubcfi(/6/4!/4/2/1:0)"
        openBook {
            val koin = ReaderTestSupport.koin()
            koin.get<ProgressInteractor>().saveProgressForItem(
                ItemProgressModel(BOOK, ItemType.BOOK.value, percent = 12.5, location = 12.5, cfi = cfi, updatedAt = System.currentTimeMillis() / 1000)
            ).blockingAwait()
            koin.get<BookmarkInteractor>().addBookmark(BookmarkModel(itemId = BOOK, chapterName = "The harbour", cfi = cfi)).blockingGet()
            koin.get<NoteInteractor>().addNote(NoteModel(itemId = BOOK, text = "Remember the lantern", cfi = cfi)).blockingGet()
        }

        val root = rootView()!!
        assertEquals("EpubReader", root.jsModuleName)
        val props = root.appProperties!!
        val path = props.getString("path")!!
        // For BOOK 101 the expected file is "item_101" in the app's external files directory.
        assertEquals(File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "item_$BOOK").path, path)
        assertTrue(File(path).isFile)
        assertEquals(cfi, props.getString("location"))
        assertEquals(BOOK, props.getInt("bookId"))
        // The notes and bookmarks properties are strings checked by substring. The message
        // argument prints the whole property when the check fails.
        assertTrue(props.getString("notes")!!, "Remember the lantern" in props.getString("notes")!!)
        assertTrue(props.getString("bookmarks")!!, "The harbour" in props.getString("bookmarks")!!)

        // The payload is a JSON string. Its location, 42.5, is the value serverProgress must
        // reach, and chapterNumber 3 is expected back as the saved chapter.
        sendEvent("onLocationChange", """{"location": 42.5, "cfi": "epubcfi(/6/8!/4/2/1:0)", "chapterNumber": 3}""")

        AppLauncher.waitUntil("the location saved on the server") { serverProgress() == 42.5 }
        // single() also asserts that exactly one local progress entry exists for the book.
        val saved = ReaderTestSupport.koin().get<ProgressInteractor>().getProgressForItem(BOOK, ItemType.BOOK).blockingGet().single()
        assertEquals("epubcfi(/6/8!/4/2/1:0)", saved.cfi)
        assertEquals(3, saved.chapter)
    }

    @Test
    fun readingTimeFromThePageIsSentAsStatistics() {
        openBook()
        val api = ReaderTestSupport.koin().get<TalsalorApiInterface>()
        // A null time_spent counts as 0, so the comparison also works when no time has been
        // recorded yet.
        fun timeSpent() = api.getItems(ids = listOf(BOOK)).blockingGet().single().time_spent ?: 0L
        val before = timeSpent()

        sendEvent("onSpentTime", """{"time": 75}""")

        // The server total must grow by exactly the event's 75 seconds over the value read before
        // it.
        AppLauncher.waitUntil("75 s more reading time on the server") { timeSpent() == before + 75 }
    }

    @Test
    fun aTappedLinkOpensAndAnErrorClosesTheReaderWithItsMessage() {
        openBook()
        sendEvent("onTapLink", """{"src": "https://northwind.example/glossary"}""")
        AppLauncher.settle(200)
        val opened = shadowOf(controller.get()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(Uri.parse("https://northwind.example/glossary"), opened.data)

        sendEvent("onError", """{"code": 404, "message": "chapter missing"}""")
        AppLauncher.settle(200)
        assertTrue(controller.get().isFinishing)
        assertEquals(controller.get().getString(R.string.hybrid_reader_error_opening_book_trouble), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun volumeKeysTurnThePagesAndARotationIsBroadcast() {
        openBook()
        val activity = controller.get()
        // Only the key-down events should produce page turns, so the volume-down release adds
        // nothing and the list holds two names.
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP))
        assertEquals(listOf("onNextPage", "onPreviousPage"), reactContext().emittedEvents)

        val landscape = Configuration(activity.resources.configuration).apply { orientation = Configuration.ORIENTATION_LANDSCAPE }
        controller.configurationChange(landscape)
        // The same instance must survive the change, meaning the activity is not recreated on
        // rotation.
        assertEquals(activity, controller.get())
        // last() picks the newest matching broadcast, so earlier ones with the same action do not
        // affect the check.
        val broadcast = shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents.last { it.action == "onConfigurationChanged" }
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, broadcast.getParcelableExtra<Configuration>("newConfig")!!.orientation)
    }

    private companion object {
        const val BOOK = 101
    }
}
