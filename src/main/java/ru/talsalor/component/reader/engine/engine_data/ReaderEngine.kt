/*
 * Keeps one reader engine per book and drives reading through it: progress (chapter plus percent
 * inside it), navigation, a three-slot window of chapter metadata, chapter loading, WebView
 * scripts for layout and positioning, notes, bookmarks and audio. getInstance builds or reuses the
 * engine by itemId and then calls loadSavedData. loadSavedData calls loadChapter, which rebuilds
 * chaptersMetaData and starts LoadChapterService for the current chapter and its neighbours. Once
 * a page view holds a chapter, postInitializeChapter passes position, font scale, theme, audio
 * element and anchor into it, then draws bookmarks and notes. Page turns come back through
 * onPageChanged, which updates itemProgressModel and asks a ChangePageCallback to switch chapters
 * at the edges. Audio methods act only after setAudioService has supplied a service with an audio
 * handler.
 */
package ru.talsalor.component.reader.engine.engine_data

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.os.Handler
import android.webkit.WebView

import androidx.core.content.ContextCompat

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

import ru.talsalor.TalsalorApp
import ru.talsalor.component.reader.engine.audio.AudioEventListener
import ru.talsalor.component.reader.engine.audio.AudioState
import ru.talsalor.component.reader.engine.bookmarks.BookmarksHolder
import ru.talsalor.component.reader.engine.command.ReadFileCommand
import ru.talsalor.component.reader.engine.history.HistoryHandler
import ru.talsalor.component.reader.engine.model.BookData
import ru.talsalor.component.reader.engine.model.ChapterMetaData
import ru.talsalor.component.reader.engine.model.ChapterPosition
import ru.talsalor.component.reader.engine.model.EngineSettings
import ru.talsalor.component.reader.engine.model.NavigationItem
import ru.talsalor.component.reader.engine.notes.NotesHolder
import ru.talsalor.component.reader.engine.other.CommandExecutor
import ru.talsalor.component.reader.engine.other.DetachableResultReceiver
import ru.talsalor.component.reader.engine.other.EpubUtil
import ru.talsalor.component.reader.engine.other.StringUtil
import ru.talsalor.component.reader.engine.service.AudioService
import ru.talsalor.component.reader.engine.service.LoadChapterService
import ru.talsalor.component.reader.engine.tasks.CommonAsyncTask
import ru.talsalor.component.reader.engine.tasks.CommonAsyncTaskCallback
import ru.talsalor.component.reader.engine.tasks.CommonAsyncTaskState
import ru.talsalor.component.reader.engine.views.BookPageWebView
import ru.talsalor.component.reader.engine.views.BookmarkView
import ru.talsalor.data.model.domain.BookmarkModel
import ru.talsalor.data.model.domain.ItemProgressModel
import ru.talsalor.data.model.domain.NoteModel
import ru.talsalor.data.model.domain.exception.WrongStructureException
import ru.talsalor.domain.common.ItemType
import ru.talsalor.domain.interactors.interfaces.BookmarkInteractor
import ru.talsalor.domain.interactors.interfaces.NoteInteractor
import ru.talsalor.domain.interactors.interfaces.ProgressInteractor
import ru.talsalor.environment.Settings
import ru.talsalor.extension.addTo
import ru.talsalor.extension.convertMillisToDateString
import ru.talsalor.other.ItemFilesUtils
import ru.talsalor.other.rx.DisposableManager
import ru.talsalor.other.util.DebugUtil
import ru.talsalor.other.util.DisplayUtil
import ru.talsalor.component.reader.engine.other.ConstsUtil

/**
 * The constructor is private, so instances come only from getInstance, which makes sure
 * itemProgressModel is non-null; the init block dereferences it at once.
 */
class ReaderEngine @Throws(WrongStructureException::class) private constructor(
        var bookData: BookData?,
        var itemProgressModel: ItemProgressModel?,
        var bookmarks: List<BookmarkModel>,
        var notes: List<NoteModel>,
        val progressInteractor: ProgressInteractor,
        val noteInteractor: NoteInteractor,
        bookmarkInteractor: BookmarkInteractor,
        val settings: Settings,
        private val disposableManager: DisposableManager
) {

    /**
     * Implemented by the caller of onPageChanged, which gets the index of the chapter to switch to
     * when the reader pages past either edge of the current one.
     */
    interface ChangePageCallback {
        fun changeChapter(index: Int)
    }

    companion object {
        /**
         * The one shared engine; it is replaced only when none exists, it has no bookData, or a
         * different itemId is requested.
         */
        private var readerEngine: ReaderEngine? = null
        /**
         * Values for pagingDirection; they choose which neighbouring chapters loadChapter queues
         * for loading.
         */
        const val PAGING_FORWARD = 1
        const val PAGING_BACKWARD = 2

        /**
         * When the held engine already serves the same itemId, the progress, bookmarks, notes and
         * interactors passed here are ignored and the existing engine is returned.
         */
        @Throws(WrongStructureException::class)
        fun getInstance(context: Context,
                        bookData: BookData?,
                        itemProgressModel: ItemProgressModel?,
                        bookmarks: List<BookmarkModel>,
                        notes: List<NoteModel>,
                        progressInteractor: ProgressInteractor,
                        noteInteractor: NoteInteractor,
                        bookmarkInteractor: BookmarkInteractor,
                        settings: Settings,
                        disposableManager: DisposableManager
        ): ReaderEngine {
            // This is also true when no engine exists yet, since readerEngine?.bookData is then
            // null.
            if(readerEngine?.bookData == null || readerEngine?.bookData?.itemId != bookData?.itemId) {
                var itemProgressModel: ItemProgressModel? = itemProgressModel
                if(itemProgressModel == null) {
                    // Default progress for a book with none saved: the itemId (-1 without
                    // bookData), HYBRID type, zero numbers, a null field, an empty list and the
                    // current time in seconds (milliseconds divided by 1000).
                    itemProgressModel = ItemProgressModel(
                        bookData?.itemId ?: -1,
                        ItemType.HYBRID.value,
                        0.0,
                        0.0,
                        0,
                        null,
                        listOf(),
                        System.currentTimeMillis().div(1000)
                    )
                }
                readerEngine = ReaderEngine(
                    bookData,
                    itemProgressModel,
                    bookmarks,
                    notes,
                    progressInteractor,
                    noteInteractor,
                    bookmarkInteractor,
                    settings,
                    disposableManager
                )
            }
            // Runs on reuse as well, so every getInstance call reloads the chapter at the held
            // position and restarts chapter loading.
            readerEngine?.loadSavedData(context)
            return readerEngine!!
        }
    }

    /**
     * Null until setAudioService is called; every audio method checks for it, either directly or
     * through audioActionsEnabled.
     */
    private var audioService: AudioService? = null
    /**
     * Set by loadChapterOrFile when a link leads outside the chapter list; while it is non-null,
     * isCurrentChapterValid is false. loadChapter clears it.
     */
    var externalChapterPath: String? = null
    var previousProgress = 0
    /**
     * Chooses the preload order in loadChapter; calculatePosition,
     * returnToReadingToChapterWithIndex and loadChapterOrFile force it forward before they jump.
     */
    private var pagingDirection = PAGING_FORWARD
    /**
     * Audio element to hand to the current chapter's postInit after audio moved reading to another
     * chapter; it is reset to -1 once used.
     */
    private var audioElementId: Int = -1

    /**
     * For hybrid books the text sits one folder deeper: with bookFilesPath ".../zip/" this gives
     * ".../zip/zip/".
     */
    private val bookTextContentPath: String
        get() = "${bookFilesPath}${if(bookData?.isHybrid == true) "zip/" else "" }"

    /**
     * The item's files folder plus "zip/"; setAudioService passes it to the audio service, so
     * audio for hybrid books is looked up one level above the text.
     */
    private val bookFilesPath: String
        get() = "${ItemFilesUtils.getItemFilesFolderPath(bookData?.itemId?: -1)}/zip/"

    /**
     * Stays 0 until navigation exists, which makes every chapter range check fail.
     */
    private val chaptersCount: Int
        get() = navigation?.chaptersCount?: 0

    private var bookFilePath: String? = null
    private var navigation: Navigation? = null
    private var engineSettings: EngineSettings? = null

    /**
     * Volatile so that any thread reading it sees the latest array; the array is replaced as a
     * whole, and only fields of its entries are edited in place.
     */
    @Volatile
    private var chaptersMetaData: Array<ChapterMetaData?>? = null

    private var bookmarksHolder: BookmarksHolder? = null
    var notesHolder: NotesHolder? = null
    var historyHandler: HistoryHandler? = null

    private var resultReceiver: DetachableResultReceiver? = null
    /**
     * Runs the ReadFileCommand tasks for loadFile; detach() detaches it.
     */
    private var state: CommonAsyncTaskState? = null

    /**
     * Also true while an external file is shown, not only at chapter 0.
     */
    val isFirstChapter: Boolean
        get() = itemProgressModel?.chapter == 0 || !isCurrentChapterValid

    val isLastChapter: Boolean
        get() {
            // Last chapter means index chaptersCount-1; an external file counts as last as well.
            return itemProgressModel?.chapter == chaptersCount-1 || !isCurrentChapterValid
        }

    /**
     * Reads the current window slot (index 1), not itemProgressModel. It returns -1 when that slot
     * is empty and 0 without navigation, and it needs chaptersMetaData to be built first.
     */
    val currentChapterPosition: Int
        get() {
            val chapterMetaData = chaptersMetaData!![1] ?: return -1
            return navigation?.getChapterPercentInBook(chapterMetaData.chapterIndex, chapterMetaData.percentInChapter)?: 0
        }

    /**
     * The whole-book percent as a Float, derived from the current chapter and the percent inside
     * it.
     */
    val currentPercent: Float
        get() {
            return navigation?.getFloatChapterPercentInBook(itemProgressModel!!.chapter, itemProgressModel!!.percent)?: 0f
        }

    val isCurrentChapterValid: Boolean
        get() = externalChapterPath == null

    val bookTitle: String
        get() = bookData?.bookName ?: ""

    val currentChapterIndex: Int?
        get() = itemProgressModel?.chapter

    val percentInCurrentChapter: Double?
        get() = itemProgressModel?.percent

    val chapterPercentInBook: Int
        get() {
            return navigation?.getChapterPercentInBook(itemProgressModel!!.chapter, itemProgressModel!!.percent)?: 0
        }

    private val currentChapterTitle: String?
        get() {
            return navigation?.getChapterTitle(itemProgressModel!!.chapter)
        }

    private val topElementXpath: String?
        get() = itemProgressModel?.cfi

    val textContentPath: String
        get() = navigation?.textPath ?: ""

    val colorTheme: Int
        get() = settings.colorTheme

    /**
     * Null when the chapter title or the top element xpath (cfi) is unknown. totalPercent is the
     * integer whole-book percent, and both time fields come from the same clock.
     */
    private val bookmarkModelForCurrentPosition: BookmarkModel?
        get() {
            if(currentChapterTitle == null || topElementXpath == null) {
                return null
            }
            return BookmarkModel(
                itemId = bookData?.itemId?: 0,
                chapterIndex = itemProgressModel?.chapter ?: 0,
                chapterPercent = itemProgressModel?.percent ?: 0.0,
                totalPercent = chapterPercentInBook.toDouble(),
                chapterName = currentChapterTitle ?: "",
                startXPath = topElementXpath ?: "",
                createdTime = System.currentTimeMillis(),
                date = System.currentTimeMillis().convertMillisToDateString()
            )
        }

    val isBookmarked: Boolean
        get() = bookmarksHolder!!.isBookmarked

    val navigationItems: ArrayList<NavigationItem>?
        get() {
            return navigation?.navigationItems
        }

    /**
     * Overwrites each bookmark's chapterName in place with the title navigation gives for its
     * chapterIndex, keeping the old name when that title is null; it returns the holder's own
     * list.
     */
    val bookmarkModels: List<BookmarkModel>?
        get() {
            bookmarksHolder ?: return null
            return bookmarksHolder?.bookmarks!!.apply {
                forEach { bookmarkModel ->
                    bookmarkModel.chapterName = navigation?.getChapterTitle(bookmarkModel.chapterIndex) ?: return@forEach
                }
            }
        }

    var currentXpath: String?
        get() = itemProgressModel?.cfi
        set(value) {
            itemProgressModel?.cfi = value
        }

    /**
     * Order matters: bookFilePath must be set before Navigation is built from it, and navigation
     * must exist before the saved whole-book percent is turned into a chapter and a percent inside
     * it.
     */
    init {
        bookFilePath = bookTextContentPath ?: throw WrongStructureException()
        navigation = Navigation(bookFilePath!!)
        // Saved progress carries the percent of the whole book, as it is sent to the server; the
        // engine keeps the chapter and the percent inside it.
        navigation!!.getChapterByPercentage(itemProgressModel!!.percent).let {
            itemProgressModel?.chapter = it.chapterIndex
            itemProgressModel?.percent = it.percentInChapter
        }
        engineSettings = EngineSettings(settings)
        bookmarksHolder = BookmarksHolder(ArrayList(bookmarks), bookmarkInteractor, disposableManager)
        notesHolder = NotesHolder().apply {
            refreshNotes(ArrayList(notes))
        }
        historyHandler = HistoryHandler()
        // Handler() without arguments binds to the Looper of the thread building the engine, so
        // the engine has to be created on a thread that has one.
        resultReceiver = DetachableResultReceiver(Handler())
        state = CommonAsyncTaskState()
        // For chapter 0 the window stays null here; getInstance builds it right afterwards through
        // loadSavedData and loadChapter.
        if(itemProgressModel?.chapter!! > 0) {
            init(itemProgressModel?.chapter!!, itemProgressModel?.percent!!, settings.fontSize, settings.colorTheme)
        }
    }

    /**
     * False when there is no audio handler; true for both PAUSED and PAUSED_BY_SYSTEM.
     * playAudio(WebView) uses it to resume instead of searching the page again.
     */
    private val isAudioPaused: Boolean
        get() {
            if(!audioActionsEnabled()) {
                return false
            }
            return audioService?.audioHandler?.state?.stateValue == AudioState.StateValue.PAUSED
            ||  audioService?.audioHandler?.state?.stateValue == AudioState.StateValue.PAUSED_BY_SYSTEM
        }

    /**
     * While audio is playing or paused, calculatePosition first moves reading to the audio
     * position, which may load another chapter, so the returned chapter index and whole-book
     * percent reflect where the audio stopped.
     */
    fun getCurrentListeningOrReadingPosition(context: Context, pageWebView: BookPageWebView): Pair<Int?, Float> {
        when(audioService?.audioHandler?.state?.stateValue) {
            AudioState.StateValue.PAUSED,
            AudioState.StateValue.PLAYING,
            AudioState.StateValue.PAUSED_BY_SYSTEM -> calculatePosition(context, pageWebView)
            else -> {}
        }
        return Pair(currentChapterIndex, currentPercent)
    }

    private fun loadSavedData(context: Context) {
        loadChapter(context, itemProgressModel!!.chapter, itemProgressModel!!.percent, null)
    }

    /**
     * Applies the font modifier and theme and rebuilds the window, but starts no chapter loading.
     */
    fun init(chapterIndex: Int, percentInChapter: Double, fontSizeModifier: Int, colorTheme: Int) {
        engineSettings?.fontSizeModifier = fontSizeModifier
        engineSettings?.colorTheme = colorTheme

        chaptersMetaData = initChaptersMetaData(chapterIndex, percentInChapter)
    }

    // Previous, current and next chapter at queue indexes 0, 1 and 2
    private fun initChaptersMetaData(chapterIndex: Int, percentInChapter: Double): Array<ChapterMetaData?> {
        val cx = chapterIndex
        val chapterFilePath1 = navigation!!.getChapterFilePath(cx)
        val cmd1 = ChapterMetaData(cx, percentInChapter, chapterFilePath1, 1)
        val prev = cx > 0
        val px = if(prev) cx-1 else cx
        val chapterFilePath0 = if(prev) navigation?.getChapterFilePath(px) else null
        val cmd0 = if(prev) ChapterMetaData(px, 1.0, chapterFilePath0, 0) else null
        val nxt = cx < chaptersCount-1
        val nx = if(nxt) cx+1 else cx
        val chapterFilePath2 = if(nxt) navigation?.getChapterFilePath(nx) else null
        val cmd2 = if(nxt) ChapterMetaData(nx, 0.0, chapterFilePath2, 2) else null
        return arrayOf(cmd0, cmd1, cmd2)
    }

    /**
     * Disconnects async results from the departing UI; the singleton engine and its state remain.
     */
    fun detach() {
        state?.detach()
        resultReceiver?.clearReceiver()
    }

    /**
     * Ignored when the view's chapter is not in the current window. It must run after the view has
     * content, since it reads the view's top element xpath and viewport size.
     */
    fun postInitializeChapter(pageWebView: BookPageWebView?) {
        pageWebView?: return

        val chapterMetaData = getUsingChapterMetaDataForChapterIndex(pageWebView.chapterIndex)?: return
        val isPrevious = chapterMetaData === chaptersMetaData!![0]
        val topElementXpath = pageWebView.topElementXPath
        // The flag is true for the previous slot and for any entry positioned at exactly 1.0.
        val percentInPrevious = if(chapterMetaData.percentInChapter == 1.0) true else isPrevious
        val playingElementId = if(chapterMetaData.isCurrent) audioElementId else -1
        // Arguments in order: that flag, percent in chapter, font scale (1 + CHANGE_FONT_STEP ×
        // modifier, so modifier 0 gives 1.0), theme, audio element id (-1 for none), escaped
        // anchor and escaped top xpath.
        pageWebView.loadUrl("javascript:postInit(${percentInPrevious},${chapterMetaData.percentInChapter},${1f + ConstsUtil.CHANGE_FONT_STEP * engineSettings?.fontSizeModifier!!},${settings.colorTheme},$playingElementId,${StringUtil.escapeJsParameter(chapterMetaData.anchor)}, ${StringUtil.escapeJsParameter(topElementXpath)});")
        // The audio element and the anchor are used once, so a later postInit of the same chapter
        // does not jump again.
        if(chapterMetaData.isCurrent) audioElementId = -1
        chapterMetaData.anchor = null

        updateBookmarks(pageWebView)

        // Рисуем заметки из памяти (из notes Holder)
        notesHolder?.showNotes(chapterMetaData.chapterIndex, pageWebView)

        // Only the current view records the viewport, which webViewToDevicePoint uses to scale
        // coordinates.
        if(pageWebView.isCurrent) {
            saveViewportSize(pageWebView.viewportWidth, pageWebView.viewportHeight)
        }
    }

    /**
     * Moves the modifier by one step without checking limits; callers check canIncreaseFontSize
     * and canReduceFontSize. Bookmarks are redrawn because the layout changes, and the new
     * modifier is saved to settings.
     */
    fun changeFont(pageWebViews: Array<BookPageWebView?>?, increase: Boolean) {
        engineSettings?.let {
            it.fontSizeModifier += if(increase) 1 else -1
        }
        pageWebViews?.forEach { pageWebView ->
            pageWebView?: return@forEach
            pageWebView.loadUrl("javascript:changeFontSize(${1f + ConstsUtil.CHANGE_FONT_STEP * engineSettings?.fontSizeModifier!!});")
            updateBookmarks(pageWebView)
        }
        settings.putFontSize(engineSettings?.fontSizeModifier!!)
    }

    /**
     * Sets the theme on every non-null view and saves it to settings.
     */
    fun changeBackgroundColor(pageWebViews: Array<BookPageWebView?>?, colorTheme: Int) {
        engineSettings?.colorTheme = colorTheme
        pageWebViews?.forEach { pageWebView ->
            pageWebView?: return@forEach
            pageWebView.loadUrl("javascript:setColorTheme($colorTheme);")
        }
        settings.putColorTheme(colorTheme)
    }

    /**
     * Out-of-range indexes are ignored. Forward order is current, next, previous, +2, +3; backward
     * order is current, -1, -2, -3. Example: index 0 going forward starts loads for 0, 1, 2 and 3,
     * and -1 is dropped. Any other pagingDirection value starts no loading.
     */
    fun loadChapter(context: Context, index: Int, progress: Double, anchor: String?) {
        if(index < 0 || index > navigation!!.chaptersCount - 1) {
            return
        }
        // A chapter replaces any external file shown before it.
        externalChapterPath = null
        itemProgressModel?.chapter = index
        itemProgressModel?.percent = progress
        navigation?.setSelectedNavigationItem(index)
        chaptersMetaData = initChaptersMetaData(index, progress)
        chaptersMetaData!![1]?.anchor = anchor
        if(pagingDirection == PAGING_FORWARD) startChaptersLoadingQueue(context, intArrayOf(index, index+1, index-1, index+2, index+3))
        if(pagingDirection == PAGING_BACKWARD) startChaptersLoadingQueue(context, intArrayOf(index, index-1, index-2, index-3))
    }

    /**
     * Unlike loadChapter, it does not reload the current chapter, clears the anchor, leaves
     * externalChapterPath as it is, and always uses a forward-style queue whatever pagingDirection
     * is.
     */
    fun backToLoadedChapter(context: Context, index: Int, progress: Double) {
        if(index < 0 || index > navigation!!.chaptersCount - 1) {
            return
        }
        itemProgressModel?.chapter = index
        itemProgressModel?.percent = progress
        navigation?.setSelectedNavigationItem(index)
        chaptersMetaData = initChaptersMetaData(index, progress)
        chaptersMetaData!![1]?.anchor = null
        startChaptersLoadingQueue(context, intArrayOf(index+1, index-1, index+2, index+3))
    }

    private fun startChaptersLoadingQueue(context: Context, ixs: IntArray) {
        ixs.forEach { index ->
            startChapterLoading(context, index)
        }
    }

    /**
     * Indexes outside 0..chaptersCount-1 are skipped. IS_FOR_CACHE is false only for the chapter
     * in the current slot; if that slot is null, `it` is null and the flag is true. Since this is
     * started as a foreground service, the service must call startForeground soon after it starts.
     */
    private fun startChapterLoading(context: Context, chapterIndex: Int) {
        if(chapterIndex >= 0 && chapterIndex <= chaptersCount-1) {
            val intent = Intent(TalsalorApp.getInstance(), LoadChapterService::class.java)
            intent.putExtra("IS_FOR_CACHE", chaptersMetaData!![1]?.chapterIndex.let { chapterIndex != it })
            intent.putExtra("FILE_PASSWORD", bookData!!.fileKey)
            intent.putExtra("FILE_PATH", "${bookFilePath!!}${navigation!!.getChapterFilePath(chapterIndex)!!}")
            ContextCompat.startForegroundService(context, intent)
        }
    }

    /**
     * Drops an "#anchor" suffix and every "file:/" occurrence, so "file:/a/b.html#x" becomes
     * "a/b.html". It does nothing when state is null, and the result arrives in ReadFileCallback.
     */
    fun loadFile(context: Context, filePath: String, webView: WebView) {
        var path = filePath
        val indexOfAnchor = path.indexOf("#")
        if(indexOfAnchor > -1) {
            path = path.substring(0, indexOfAnchor)
        }
        path = path.replace("file:/", "")
        if(state != null) {
            state?.addTaskAndExecute(CommonAsyncTask(ReadFileCommand(path, bookData!!.fileKey)), ReadFileCallback(webView))
        }
    }

    /**
     * Uses navigation.textPath as the base URL so relative links and images resolve against the
     * book's text folder; a null result leaves the view unchanged.
     */
    private inner class ReadFileCallback(private val webView: WebView): CommonAsyncTaskCallback() {
        override fun onPostExecute(resultData: Bundle?) {
            super.onPostExecute(resultData)
            val html = resultData?.getString(CommandExecutor.EXTRA_RESULT)
            if(html != null) {
                webView.loadDataWithBaseURL(navigation!!.textPath, html, null, "UTF-8", null)
            }
        }
    }

    /**
     * A path that navigation maps to a chapter opens that chapter at 0.0 with its URL anchor; any
     * other path is shown as an external file.
     */
    fun loadChapterOrFile(context: Context, filePath: String, webView: WebView) {
        val chapterIndex = navigation!!.getChapterIndex(filePath)
        if(chapterIndex != -1) {
            pagingDirection = PAGING_FORWARD
            loadChapter(context, chapterIndex, 0.0, EpubUtil.getAnchorFromUrl(filePath))
        } else {
            externalChapterPath = filePath
            loadFile(context, filePath, webView)
        }
    }

    /**
     * Example with pageCount 10: page 10 in chapter 2 of 5 sets percent to -1.0 and calls
     * changeChapter(3), and page 0 in chapter 2 calls changeChapter(1). Otherwise only the percent
     * is stored. In every branch the bookmark check uses the chapter held before the switch, and
     * topElementXPath must not be null.
     */
    fun onPageChanged(currentPage: Int, currentPercent: Float, pageCount: Int, callback: ChangePageCallback, topElementXPath: String?) {
        itemProgressModel?.percent = currentPercent.toDouble()
        if(currentPage == 0 && itemProgressModel?.chapter!! > 0) {
            callback.changeChapter(itemProgressModel?.chapter!!-1)
            bookmarksHolder?.checkBookmark(topElementXPath!!, itemProgressModel?.chapter!!)
        } else if(currentPage == pageCount && itemProgressModel?.chapter!! < chaptersCount - 1) {
            itemProgressModel?.percent = -1.0
            callback.changeChapter(itemProgressModel?.chapter!!+1)
            bookmarksHolder?.checkBookmark(topElementXPath!!, itemProgressModel?.chapter!!)
        } else {
            itemProgressModel?.percent = currentPercent.toDouble()
            bookmarksHolder?.checkBookmark(topElementXPath!!, itemProgressModel?.chapter!!)
        }
    }

    /**
     * The modifier stays strictly between -CHANGE_FONT_THRESHOLD and CHANGE_FONT_THRESHOLD before
     * a step; engineSettings must exist.
     */
    fun canIncreaseFontSize(): Boolean {
        return engineSettings?.fontSizeModifier!! < ConstsUtil.CHANGE_FONT_THRESHOLD
    }

    fun canReduceFontSize(): Boolean {
        return engineSettings?.fontSizeModifier!! > -ConstsUtil.CHANGE_FONT_THRESHOLD
    }

    fun saveViewportSize(width: Int, height: Int) {
        engineSettings?.saveViewportSize(width, height)
    }

    /**
     * Scales page coordinates to screen pixels with integer division: display width 1080, viewport
     * width 360 and x 100 give 300. The height uses the display height minus the status bar, and
     * the viewport must already be saved by postInitializeChapter.
     */
    fun webViewToDevicePoint(activity: Activity, x: Int, y: Int): Point {
        val width = DisplayUtil.getDisplayWidth(activity) * x / engineSettings?.viewportWidth!!
        val height = (DisplayUtil.getDisplayHeight(activity) - DisplayUtil.getStatusBarHeight(activity)) * y / engineSettings?.viewportHeight!!
        return Point(width, height)
    }

    fun getChapterByPosition(position: Int): ChapterPosition {
        return navigation!!.getChapterByPosition(position)
    }

    fun getChapterFloatPercent(bookPercent: Double): ChapterPosition {
        return navigation!!.getChapterByPercentage(bookPercent)
    }

    /**
     * Rebuilds the window so that the current slot carries the new percent for a later postInit;
     * no chapter loading starts.
     */
    fun goToPercentInCurrentChapter(webView: WebView, percentInChapter: Double) {
        webView.loadUrl("javascript:goToPercent($percentInChapter);")
        itemProgressModel?.percent = percentInChapter
        chaptersMetaData = initChaptersMetaData(itemProgressModel!!.chapter, itemProgressModel!!.percent)
    }

    /**
     * Does nothing when the xpath equals the stored cfi; otherwise stores it and asks the page to
     * scroll to it.
     */
    fun goToXPath(webView: WebView, xpath: String) {
        if(itemProgressModel?.cfi == xpath) {
            return
        }
        itemProgressModel?.cfi = xpath
        webView.loadUrl("javascript:goToXPath(\"$xpath\");")
    }

    fun getCurrentChapterTitlebyIndex(chapterIndex: Int): String? {
        return navigation!!.getChapterTitle(chapterIndex)
    }

    fun setPagingDirection(pagingDirection: Int) {
        this.pagingDirection = pagingDirection
    }

    /**
     * Returns null when the book, progress, navigation, name or cfi is missing. location is the
     * integer whole-book percent, and the chapter title must exist. The note is only built here;
     * it is not stored or added to notesHolder.
     */
    fun createNote(selectionRange: BookPageWebView.SelectionRange,
                   name: String?,
                   color: Int): NoteModel? {
        if(bookData == null) return null
        if(itemProgressModel == null) return null
        if(navigation == null) return null
        if(name == null) return null

        if(itemProgressModel!!.chapter == null || itemProgressModel!!.cfi == null) return null

        val chapterPercentInBook = navigation!!.getChapterPercentInBook(itemProgressModel!!.chapter!!, itemProgressModel!!.percent)
        return NoteModel(
            itemId = bookData!!.itemId,
            chapterNumber = itemProgressModel!!.chapter!!,
            location = chapterPercentInBook.toDouble(),
            chapterName = navigation!!.getChapterTitle(itemProgressModel!!.chapter!!)!!,
            text = selectionRange.selectedText,
            createdTime = System.currentTimeMillis(),
            date = System.currentTimeMillis().convertMillisToDateString(),
            chapterPercent = itemProgressModel!!.percent,
            topElementXPath = itemProgressModel!!.cfi!!,
            startContainerXPath = selectionRange.startContainerXPath,
            startOffset = selectionRange.startOffset,
            endContainerXPath = selectionRange.endContainerXPath,
            endOffset = selectionRange.endOffset,
            highlightColor = color,
            name = name
        )
    }

    /**
     * Fetches on the io scheduler and replaces the holder's notes on the main thread; errors are
     * only printed. Pages are not redrawn here; refreshNotesHighlight does that.
     */
    fun refreshBookNotes() {
        noteInteractor.getNotes(bookData!!.itemId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { noteModels ->
                    notesHolder?.refreshNotes(ArrayList(noteModels))
                },
                { exception -> DebugUtil.printStackTrace(exception) }
            )
            .addTo(disposableManager)
    }

    fun refreshNotesHighlight(pageWebView: BookPageWebView) {
        notesHolder?.showNotes(pageWebView.chapterIndex, pageWebView)
    }

    /**
     * Stores the note's top element xpath as the current cfi, then passes the start container
     * xpath and note id to the page script.
     */
    fun goToNote(webView: WebView, noteModel: NoteModel) {
        itemProgressModel?.cfi = noteModel.topElementXPath
        webView.loadUrl(
            String.format(
                "javascript:goToNote(\"%1\$s\", %2\$d);",
                noteModel.startContainerXPath, noteModel.id
            )
        )
    }

    /**
     * Matches by substring, checking slots in order 0, 1, 2 and returning the first entry whose
     * chapterFilePath occurs in path; it returns null before the window is built.
     */
    fun getUsingChapterMetaDataForContentPath(path: String): ChapterMetaData? {
        if (chaptersMetaData == null) {
            return null
        }
        for (chapterMetaData in chaptersMetaData!!) {
            if (chapterMetaData == null) {
                continue
            }
            if (path.contains(chapterMetaData.chapterFilePath)) {
                return chapterMetaData
            }
        }
        return null
    }

    /**
     * Needs the window to be built; it returns the first entry with that chapter index.
     */
    private fun getUsingChapterMetaDataForChapterIndex(index: Int): ChapterMetaData? {
        for (chapterMetaData in chaptersMetaData!!) {
            if(chapterMetaData?.chapterIndex == index) {
                return chapterMetaData
            }
        }
        return null
    }

    /**
     * Returns the slot index (0 previous, 1 current, 2 next) of the chapter, or -1 when it is not
     * in the window; chapterIsNext and chapterIsPrevious compare against this.
     */
    private fun getChapterQueueIndex(index: Int): Int {
        chaptersMetaData!!.forEach {
            if(it?.chapterIndex == index) {
                return it.indexInQueue
            }
        }
        return -1
    }

    fun chapterIsNext(chapterIndex: Int): Boolean {
        return getChapterQueueIndex(chapterIndex) == 2
    }

    fun chapterIsPrevious(chapterIndex: Int): Boolean {
        return getChapterQueueIndex(chapterIndex) == 0
    }

    fun getNote(noteId: Int): NoteModel? {
        return notesHolder?.findNoteById(noteId)
    }

    /**
     * Does nothing without a cfi or a chapter title; otherwise the holder receives the bookmark
     * along with the views to mark.
     */
    fun createBookmarkForCurrentPosition(pageWebView: BookPageWebView, bookmarkView: BookmarkView) {
        topElementXpath?: return

        val currentBookmark = bookmarkModelForCurrentPosition?: return
        bookmarksHolder?.setCurrentBookmark(currentBookmark, pageWebView, bookmarkView)
    }

    /**
     * Skipped until the page reports it is ready.
     */
    fun updateBookmarks(pageWebView: BookPageWebView) {
        if(pageWebView.isReady) {
            bookmarksHolder?.updateBookmarks(pageWebView)
        }
    }

    fun deleteCurrentBookmark() {
        bookmarksHolder?.deleteCurrentBookmark()
    }

    fun deleteBookmarksById(removedIds: ArrayList<Int>) {
        bookmarksHolder?.deleteBookmarksById(removedIds)
    }

    /**
     * Bounds-checked slot access; it returns null for a bad index, an unbuilt window or an empty
     * slot.
     */
    fun getChapterMetaData(chapterQueueIndex: Int): ChapterMetaData? {
        if(chaptersMetaData != null && (chapterQueueIndex >= 0 && chapterQueueIndex <= chaptersMetaData!!.size-1)) {
            return chaptersMetaData!![chapterQueueIndex]
        }
        return null
    }

    fun getChapterIndex(filePath: String): Int {
        return navigation!!.getChapterIndex(filePath)
    }

    /**
     * Clears startParentParagraphXPath on every entry in the window.
     */
    fun resetTopElementXpaths() {
        chaptersMetaData!!.forEach {
            it?.startParentParagraphXPath = null
        }
    }

    /**
     * Passing null detaches audio. With bookData present, the service is initialised with
     * bookFilesPath and the book's id, name and author.
     */
    fun setAudioService(audioService: AudioService?) {
        this.audioService = audioService
        if(this.audioService == null) {
            return
        }
        if(bookData != null) {
            val path = bookFilesPath
            this.audioService?.init(path, bookData!!.itemId, bookData!!.bookName, bookData!!.bookAuthor)
        }
    }

    /**
     * Registers the listener only when a handler exists, so call it after setAudioService.
     */
    fun setAudioEventListener(audioEventListener: AudioEventListener) {
        if(!audioActionsEnabled()) {
            return
        }
        audioService?.audioHandler?.setAudioEvensListener(audioEventListener)
    }

    /**
     * Plays the current reading chapter (0 when progress is missing) from the given position.
     */
    fun playAudio(positionInChapter: Int) {
        if(audioService == null) {
            return
        }
        audioService!!.audioHandler?.let {
            it.play(itemProgressModel?.chapter?: 0, positionInChapter, true)
        }
    }

    /**
     * Unless audio is paused (no audio counts as not paused), the page is asked to find an audio
     * element on the visible page; otherwise playback resumes.
     */
    fun playAudio(webView: WebView) {
        if(!isAudioPaused) {
            webView.loadUrl("javascript:searchAudioElementOnThisPage();")
        } else {
            audioService?.audioHandler?.resumePlayback()
        }
    }

    fun pauseAudio() {
        if(!audioActionsEnabled()) {
            return
        }
        audioService?.audioHandler?.pausePlayback(false)
    }

    fun backAudio30sec() {
        if(!audioActionsEnabled()) {
            return
        }
        audioService?.audioHandler?.goBack30sec()
    }

    fun forwardAudio30sec() {
        if(!audioActionsEnabled()) {
            return
        }
        audioService?.audioHandler?.goForward30sec()
    }

    /**
     * Stops audio and takes the element index. If audio was in another chapter, that chapter is
     * loaded at -1.0 with the element saved for postInit, and the audio chapter is returned.
     * Otherwise the scroll script is posted to the view, the calling thread waits 500 ms, and the
     * view's chapter is returned. Without an audio handler it returns the view's chapter
     * unchanged.
     */
    fun calculatePosition(context: Context, pageWebView: BookPageWebView): Int {
        if(!audioActionsEnabled()) { return pageWebView.chapterIndex}
        val chapterIndex = audioService?.audioHandler?.state?.currentPlayingChapter?: 0
        val elementId = audioService?.audioHandler?.stopAndGetCurrentIndex(false)?: 0

        if(chapterIndex != itemProgressModel?.chapter) {
            audioElementId = elementId
            pagingDirection = PAGING_FORWARD
            loadChapter(context, chapterIndex, -1.0, null)
            return chapterIndex
        } else {
            pageWebView.post {
                pageWebView.loadUrl("javascript:goToAudioElement($elementId);")
            }
            Thread.sleep(500)
            return pageWebView.chapterIndex
        }
    }

    /**
     * Same as calculatePosition except that the stop call gets true, the chapter load is delayed
     * 50 ms on the current Looper, and the script is loaded directly without posting or waiting.
     */
    fun returnToReadingToChapterWithIndex(context: Context, pageWebView: BookPageWebView): Int {
        if(!audioActionsEnabled()) { return pageWebView.chapterIndex }
        val chapterIndex = audioService?.audioHandler?.state?.currentPlayingChapter?: 0
        val audioElementId = audioService?.audioHandler?.stopAndGetCurrentIndex(true)?: 0

        if(chapterIndex != itemProgressModel?.chapter) {
            this.audioElementId = audioElementId
            pagingDirection = PAGING_FORWARD
            Handler().postDelayed({ loadChapter(context, chapterIndex, -1.0, null)}, 50)
            return chapterIndex
        } else {
            pageWebView.loadUrl("javascript:goToAudioElement($audioElementId);")
            return pageWebView.chapterIndex
        }
    }

    /**
     * When the audio chapter differs from the reading chapter, audio stops and its chapter and
     * percent become the progress without loading anything; otherwise the page is moved to the
     * playing element.
     */
    fun stopAudioAndSaveBookProgress(context: Context, pageWebView: BookPageWebView) {
        if(!audioActionsEnabled()) {
            return
        }
        val chapterIndex = audioService?.audioHandler?.currentChapterIndex?: 0
        if(itemProgressModel?.chapter != chapterIndex) {
            val percentInChapter = audioService?.audioHandler?.stopAndGetPercentInChapter()?: 0f
            itemProgressModel?.chapter = chapterIndex
            itemProgressModel?.percent = percentInChapter.toDouble()
        } else {
            returnToReadingToChapterWithIndex(context, pageWebView)
        }
    }

    /**
     * Audio actions need both a service and its audio handler.
     */
    private fun audioActionsEnabled(): Boolean {
        return audioService?.audioHandler != null
    }
}
