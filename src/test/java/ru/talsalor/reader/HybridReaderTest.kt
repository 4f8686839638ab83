package ru.talsalor.reader

import android.app.Activity
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.os.SystemClock
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.Base64
import org.junit.After
import org.junit.FixMethodOrder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import ru.talsalor.AppLauncher
import ru.talsalor.R
import ru.talsalor.RecordingWebView
import ru.talsalor.auth.AuthApp
import ru.talsalor.catalog.CatalogTestSupport
import ru.talsalor.component.reader.engine.activities.BookmarksActivity
import ru.talsalor.component.reader.engine.activities.ChaptersActivity
import ru.talsalor.component.reader.engine.activities.NotesActivity
import ru.talsalor.component.reader.engine.activities.PhotoBrowserActivity
import ru.talsalor.component.reader.engine.activities.ReadHybridBookActivity
import ru.talsalor.component.reader.engine.audio.AudioState
import ru.talsalor.component.reader.engine.engine_data.ReaderEngine
import ru.talsalor.component.reader.engine.other.EpubUtil
import ru.talsalor.component.reader.engine.service.AudioService
import ru.talsalor.component.reader.engine.service.LoadChapterService
import ru.talsalor.component.reader.engine.views.BookPageWebView
import ru.talsalor.domain.common.ItemType
import ru.talsalor.environment.Settings
import ru.talsalor.other.ItemFilesUtils
import ru.talsalor.other.util.ColorUtil
import stubserver.BookFiles

/**
 * The hybrid reader on the stand-in's hybrid book 201 ("The Lighthouse Keeper", three chapters
 * with audio), downloaded and opened the way the item card does it. No page script runs under
 * Robolectric: the tests answer for the page through the views' own "Android" bridge and check
 * what the app loads into the views, asks of the page, saves and sends.
 */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the reading place that the text-settings test leaves stays on the server
@Config(shadows = [RecordingWebView::class])
class HybridReaderTest {

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var controller: ActivityController<ReadHybridBookActivity>
    private val reader get() = controller.get()
    private lateinit var audioService: AudioService

    @After
    fun tearDown() {
        // The engine is a process-wide singleton per book; the next test's app starts afresh.
        resetEngine()
        AppLauncher.reset()
    }

    @Test
    fun opensTheDownloadedBookAndTurnsPagesAndChapters() {
        openBook()
        val current = view(1)
        assertEquals(0, current.chapterIndex)
        assertTrue(html(current).contains("At dusk the keeper climbed the hundred steps."))
        assertTrue(shadowOf(current).lastLoadDataWithBaseURL.baseUrl, shadowOf(current).lastLoadDataWithBaseURL.baseUrl.contains("item_201/zip/zip/OEBPS/Text"))
        assertEquals(1, view(2).chapterIndex)
        assertTrue(html(view(2)).contains("The lamp turned slowly"))

        // The page script reports it is laid out: the reader initialises it at the saved place.
        render(current)
        assertTrue(script(current, "postInit").startsWith("javascript:postInit(false,0.0,"))

        // Paging past the last page of chapter 1 rotates the views: chapter 2 becomes current.
        bridge(current).onPageChanged(3, 1f, 3, false, "/html/body/p[2]")
        AppLauncher.settle(600)
        assertEquals(1, engine().currentChapterIndex)
        assertEquals(1, view(1).chapterIndex)
        assertEquals(0, view(0).chapterIndex)

        // The table of contents opens the chapter tapped.
        menu(R.id.action_chapter_list)
        val chapters = startedActivity(ChaptersActivity::class.java)
        val toc = Robolectric.buildActivity(ChaptersActivity::class.java, chapters).setup().get()
        val list = toc.findViewById<ListView>(R.id.chapters_listview)
        assertEquals(listOf("Dusk", "The Lamp", "Morning"), (0 until list.adapter.count).map { list.adapter.getView(it, null, list).findViewById<TextView>(R.id.chapter_item_text).text.toString() })
        list.performItemClick(list, 2, 2)
        returnResult(toc, chapters)
        runServices()
        assertEquals(2, engine().currentChapterIndex)
        assertEquals(2, view(1).chapterIndex)
        assertTrue(html(view(1)).contains("By morning the ships were safe"))

        // Back returns to where the jump started.
        reader.findViewById<View>(R.id.book_bottom_back_text).performClick()
        AppLauncher.settle(600)
        runServices()
        assertEquals(1, engine().currentChapterIndex)
        assertEquals(1, view(1).chapterIndex)
    }

    @Test
    fun bookmarksAndNotesAreAddedListedAndRemovedOnTheServer() {
        openBook()
        val current = view(1)
        render(current)

        // A swipe down asks the page to bookmark its top element; the page answers through the bridge.
        reader.setBookmarked(true, current)
        assertEquals("javascript:createBookmarkIfNotExist('/html/body/p[1]');", script(current, "createBookmarkIfNotExist"))
        bridge(current).createBookmarkForCurrentPosition()
        AppLauncher.waitUntil("bookmark on the server") { serverList("v2/books/$BOOK/bookmarks").size() == 1 }
        assertTrue(engine().isBookmarked)

        // The bookmarks screen lists it; swiped away and left, it is gone from the server too.
        menu(R.id.action_bookmarks)
        val bookmarksIntent = startedActivity(BookmarksActivity::class.java)
        val bookmarks = Robolectric.buildActivity(BookmarksActivity::class.java, bookmarksIntent).setup().get()
        val bookmarkList = bookmarks.findViewById<ListView>(R.id.bookmarks_listview)
        AppLauncher.waitUntil("bookmark listed") { bookmarkList.adapter?.count == 1 }
        assertEquals("Dusk", row(bookmarkList, 0).findViewById<TextView>(R.id.bookmark_item_chapter_name).text.toString())
        swipeAway(bookmarkList, 0)
        bookmarks.onBackPressed()
        AppLauncher.waitUntil("bookmark deleted on the server") { serverList("v2/books/$BOOK/bookmarks").size() == 0 }
        returnResult(bookmarks, bookmarksIntent)
        assertFalse(engine().isBookmarked)

        // A selection's menu offers colours; the picked one highlights the text and names the note.
        bridge(current).onTextSelected("At dusk the keeper", "/html/body/p[1]", 0, "/html/body/p[1]", 18)
        AppLauncher.settle(200)
        val mode = current.startActionMode(object : ActionMode.Callback {
            override fun onCreateActionMode(mode: ActionMode, menu: Menu) = true
            override fun onPrepareActionMode(mode: ActionMode, menu: Menu) = false
            override fun onActionItemClicked(mode: ActionMode, item: MenuItem) = false
            override fun onDestroyActionMode(mode: ActionMode) {}
        })!!
        assertTrue(mode.menu.performIdentifierAction(R.id.action_choose_color, 0))
        AppLauncher.settle(200)
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.color_picker_button2).performClick()
        AppLauncher.settle(600)
        val green = ColorUtil.intToHex(ContextCompat.getColor(app, R.color.highlight_green))
        assertEquals("javascript:highlightText(\"/html/body/p[1]\", 0, \"/html/body/p[1]\", 18, \"$green\", 1);", script(current, "highlightText"))
        val nameDialog = reader.supportFragmentManager.findFragmentByTag("NameDialog") as DialogFragment
        nameDialog.dialog!!.findViewById<EditText>(R.id.dialog_name).setText("The climb")
        (nameDialog.dialog as android.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppLauncher.waitUntil("note on the server") { serverList("v2/books/$BOOK/notes").size() == 1 }
        val posted = serverList("v2/books/$BOOK/notes")[0].asJsonObject
        assertEquals("The climb", posted["name"].asString)
        assertTrue(posted["style"].asString.contains(green, ignoreCase = true))

        // The notes screen lists it, renames it and, swiped away, deletes it.
        menu(R.id.action_notes)
        val notesIntent = startedActivity(NotesActivity::class.java)
        val notes = Robolectric.buildActivity(NotesActivity::class.java, notesIntent).setup().get()
        val noteList = notes.findViewById<ListView>(R.id.notes_listview)
        AppLauncher.waitUntil("note listed") { noteList.adapter?.count == 1 }
        val noteRow = row(noteList, 0)
        assertEquals("At dusk the keeper", noteRow.findViewById<TextView>(R.id.note_item_text).text.toString())
        noteRow.findViewById<View>(R.id.note_comment_layout).performClick()
        AppLauncher.settle(300)
        val editDialog = notes.supportFragmentManager.findFragmentByTag("note_name") as DialogFragment
        editDialog.dialog!!.findViewById<EditText>(R.id.dialog_name).setText("The hundred steps")
        (editDialog.dialog as android.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppLauncher.waitUntil("note renamed on the server") {
            serverList("v2/books/$BOOK/notes").map { it.asJsonObject["name"].asString } == listOf("The hundred steps")
        }
        swipeAway(noteList, 0)
        notes.onBackPressed()
        AppLauncher.waitUntil("note deleted on the server") { serverList("v2/books/$BOOK/notes").size() == 0 }
        returnResult(notes, notesIntent)
    }

    @Test
    fun textSettingsImagesAndTheReadingPlaceAreKeptForTheNextOpening() {
        openBook()
        render(view(1))
        val settings = CatalogTestSupport.koin().get<Settings>()

        menu(R.id.action_text_settings)
        val panel = shadowOf(app).latestPopupWindow.contentView
        panel.findViewById<View>(R.id.text_settings_increase_button).performClick()
        assertEquals("javascript:changeFontSize(1.15);", script(view(1), "changeFontSize"))
        panel.findViewById<View>(R.id.text_settings_dark_background_button).performClick()
        assertEquals("javascript:setColorTheme(2);", script(view(1), "setColorTheme"))
        panel.findViewById<SeekBar>(R.id.text_settings_brightness_bar).progress = 40
        assertEquals(1, settings.fontSize)
        assertEquals(2, settings.colorTheme)
        assertEquals(40, settings.brightness)
        assertEquals(40 / 255f, reader.window.attributes.screenBrightness, 0.001f)

        // An image tapped in the text opens full screen on the theme's background.
        bridge(view(1)).onImageClick("../Images/cover.png")
        AppLauncher.settle(200)
        val photoIntent = startedActivity(PhotoBrowserActivity::class.java)
        assertTrue(photoIntent.getStringExtra("extra_photo")!!.endsWith("item_201/zip/zip/OEBPS/Images/cover.png"))
        val photo = Robolectric.buildActivity(PhotoBrowserActivity::class.java, photoIntent).setup().get()
        val photoView = photo.findViewById<ImageView>(R.id.activity_photo_browser_photo_view)
        assertNotNull((photoView.drawable as BitmapDrawable).bitmap)
        assertEquals(ContextCompat.getColor(app, R.color.book_bg_dark), (photoView.background as ColorDrawable).color)

        // Opened again in a new process, the book opens at the place left, in the reader's font and theme.
        AppLauncher.settle(6000) // reading time worth counting
        bridge(view(1)).onPageChanged(2, 0.5f, 3, false, "/html/body/p[2]")
        AppLauncher.settle(300)
        val placeBefore = serverList("v2/items/$BOOK/statistics/progress").toString()
        controller.pause().stop().destroy()
        AppLauncher.waitUntil("reading place on the server") { serverList("v2/items/$BOOK/statistics/progress").toString() != placeBefore }
        resetEngine()
        controller = Robolectric.buildActivity(ReadHybridBookActivity::class.java, Intent(app, ReadHybridBookActivity::class.java).putExtra("EXTRA_BOOK_ID", BOOK)).setup()
        AppLauncher.waitUntil("chapter 1 shown again", 60_000) { runServices(); view(1).chapterIndex == 0 }
        render(view(1))
        assertTrue(script(view(1), "postInit"), Regex("""javascript:postInit\(false,0\.50\d*,1\.15,2,.*""").matches(script(view(1), "postInit")))

        // The reading time kept on leaving reaches the server when the main screen starts next.
        AppLauncher.launch()
        AppLauncher.waitUntil("reading time on the server") { AppLauncher.server.account(AuthApp.ANNA)!!.events.any { it.first == BOOK } }
    }

    @Test
    fun playsTheChaptersAudioInStepWithTheText() {
        openBook()
        val current = view(1)
        render(current)
        val folder = ItemFilesUtils.getItemFilesFolderPath(BOOK)
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("$folder/zip/audio/chapter_1.mp3"), ShadowMediaPlayer.MediaInfo(2000, 0))

        // The play button asks the page for the audio element on screen; the page answers its index.
        reader.findViewById<View>(R.id.book_bottom_play_button).performClick()
        assertEquals("javascript:searchAudioElementOnThisPage();", script(current, "searchAudioElementOnThisPage"))
        bridge(current).playAudio(1)
        AppLauncher.settle(300)
        val audio = audioService.audioHandler!!
        assertEquals(AudioState.StateValue.PLAYING, audio.state.stateValue)
        assertEquals(0, audio.state.currentPlayingChapter)
        assertEquals(1, audio.state.currentPlayingIndex)
        assertEquals(View.VISIBLE, reader.findViewById<View>(R.id.read_book_play_audio_view).visibility)
        // Stopping brings the text to the paragraph the audio reached.
        reader.findViewById<View>(R.id.play_audio_stop_button).performClick()
        AppLauncher.settle(300)
        assertEquals(AudioState.StateValue.STOPPED, audio.state.stateValue)
        assertEquals("javascript:goToAudioElement(1);", script(current, "goToAudioElement"))
        assertEquals(View.GONE, reader.findViewById<View>(R.id.read_book_play_audio_view).visibility)

        // A press on a paragraph offers a button that plays from that paragraph.
        bridge(current).playAudio(0, 100, 200)
        AppLauncher.settle(300)
        ((shadowOf(app).latestPopupWindow.contentView as ViewGroup).getChildAt(0)).performClick()
        assertEquals(AudioState.StateValue.PLAYING, audio.state.stateValue)
        assertEquals(0, audio.state.currentPlayingIndex)

        reader.findViewById<View>(R.id.play_audio_pause_button).performClick()
        assertEquals(AudioState.StateValue.PAUSED, audio.state.stateValue)
    }

    @Test
    fun aChapterIsReadWithTheBooksKeyOnlyAndOneThatFailsToDecryptYieldsNoPage() {
        val key = "6c69676874686f7573652d6b65792d31"
        val chapter = File(app.filesDir, "chapter_1.xhtml")
        chapter.writeBytes(Base64.getEncoder().encode(BookFiles.encrypt(key, "<html><body><p>At dusk</p></body></html>".toByteArray(), "seed")))
        assertTrue(EpubUtil.prepareHtmlFromFile(false, 0, chapter.path, key)!!.contains("<p>At dusk</p>"))
        assertNull(EpubUtil.prepareHtmlFromFile(false, 0, chapter.path, "736d616c6c2d67617264656e732d6b32"))
        chapter.writeText("not Base64 at all")
        assertNull(EpubUtil.prepareHtmlFromFile(false, 0, chapter.path, key))
    }

    // ------------------------------------------------------------------------------------------

    /** Signs in, downloads the book through its item card and opens it with the card's button. */
    private fun openBook() {
        CatalogTestSupport.signIn()
        ReaderTestSupport.download(BOOK, ItemType.HYBRID, opensWith = R.string.listen_button)
        assertTrue(File(ItemFilesUtils.getItemFilesFolderPath(BOOK), "zip/zip/META-INF/container.xml").exists())

        // Android binds the reader to its audio service.
        audioService = Robolectric.buildService(AudioService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, AudioService::class.java), audioService.onBind(Intent(app, AudioService::class.java))
        )
        val intent = ReaderTestSupport.openFromCard()
        assertEquals(ReadHybridBookActivity::class.java.name, intent.component!!.className)
        controller = Robolectric.buildActivity(ReadHybridBookActivity::class.java, intent).setup()
        AppLauncher.waitUntil("chapter 1 shown", 60_000) { runServices(); view(1).chapterIndex == 0 }
    }

    /** Android's one chapter service, created at the first start and kept, as Android keeps it while it has starts. */
    private val chapterService by lazy { Robolectric.buildService(LoadChapterService::class.java).create() }
    private var chapterStarts = 0

    /** Runs the chapter-loading services the reader started, as Android would: one instance takes every start. */
    private fun runServices() {
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: break
            if (intent.component?.className == LoadChapterService::class.java.name) {
                chapterService.withIntent(intent).startCommand(0, ++chapterStarts)
            }
        }
        AppLauncher.settle(300)
    }

    private fun resetEngine() =
        ReaderEngine::class.java.getDeclaredField("readerEngine").apply { isAccessible = true }.set(null, null)

    /** The server's list at [path], as the signed-in user sees it. */
    private fun serverList(path: String): JsonArray {
        val connection = URL(AppLauncher.server.baseUrl + path).openConnection() as HttpURLConnection
        connection.setRequestProperty("x-auth-token", CatalogTestSupport.koin().get<Settings>().accountUser!!.token)
        return JsonParser.parseString(connection.inputStream.reader().readText()).asJsonArray
    }

    private fun row(list: ListView, position: Int): View {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)
        return list.getChildAt(position - list.firstVisiblePosition)
    }

    /** A finger drags the row across most of the list. */
    private fun swipeAway(list: ListView, position: Int) {
        val row = row(list, position)
        val y = row.top + row.height / 2f
        val time = SystemClock.uptimeMillis()
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 20f, y, 0))
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, 200f, y, 0))
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_MOVE, 400f, y, 0))
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 150, MotionEvent.ACTION_UP, 400f, y, 0))
        AppLauncher.settle(800)
    }

    private fun engine(): ReaderEngine =
        ReaderEngine::class.java.getDeclaredField("readerEngine").apply { isAccessible = true }.get(null) as ReaderEngine

    @Suppress("UNCHECKED_CAST")
    private fun view(slot: Int): BookPageWebView =
        (ReadHybridBookActivity::class.java.getDeclaredField("pageWebViews").apply { isAccessible = true }.get(reader) as Array<BookPageWebView?>)[slot]!!

    /** The scripts the app asked the page in [view] to run, from the newest. */
    private fun scripts(view: BookPageWebView): List<String> = Shadow.extract<RecordingWebView>(view).loadedUrls.filter { it.startsWith("javascript:") }.reversed()

    private fun script(view: BookPageWebView, function: String): String =
        scripts(view).first { it.startsWith("javascript:$function") || it.startsWith("javascript: $function") }

    private fun html(view: BookPageWebView): String = shadowOf(view).lastLoadDataWithBaseURL.data

    private fun bridge(view: BookPageWebView) = shadowOf(view).getJavascriptInterface("Android") as BookPageWebView.WebAppInterface

    /** What the page script does once a chapter is in: reports its size, then that it is ready. */
    private fun render(view: BookPageWebView) {
        bridge(view).onContentIsRendered(360, 640)
        AppLauncher.settle(200)
        bridge(view).saveTopElementXPath("/html/body/p[1]")
        bridge(view).onReadyToUse()
        AppLauncher.settle(600)
    }

    private fun menu(id: Int) {
        AppLauncher.settle(200)
        reader.findViewById<Toolbar>(R.id.toolbar_r).menu.performIdentifierAction(id, 0)
    }

    private fun startedActivity(type: Class<*>): Intent {
        val intent = shadowOf(reader).nextStartedActivity
        assertNotNull("no activity started", intent)
        assertEquals(type.name, intent.component!!.className)
        return intent
    }

    /** Hands the finished screen's result back to the reader, as Android does. */
    private fun returnResult(finished: Activity, started: Intent) {
        AppLauncher.waitUntil("${finished.javaClass.simpleName} finished") { finished.isFinishing }
        val result = shadowOf(finished)
        shadowOf(reader).receiveResult(started, result.resultCode, result.resultIntent)
        AppLauncher.settle(600)
    }

    private companion object {
        const val BOOK = 201
    }
}
