package ru.talsalor.component.reader.engine.activities

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import android.text.TextUtils
import android.view.ActionMode
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.view.animation.TranslateAnimation
import android.webkit.WebView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.evernote.client.android.login.EvernoteLoginFragment
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.net.MalformedURLException
import java.net.URL
import java.util.ArrayList
import java.util.HashSet
import java.util.regex.Pattern
import org.koin.android.ext.android.inject
import ru.talsalor.R
import ru.talsalor.component.reader.engine.audio.AudioButtonsListener
import ru.talsalor.component.reader.engine.engine_data.ReaderEngine
import ru.talsalor.component.reader.engine.model.BookData
import ru.talsalor.component.reader.engine.model.ChapterMetaData
import ru.talsalor.component.reader.engine.model.HistoryEntry
import ru.talsalor.component.reader.engine.model.ReadBookActivityState
import ru.talsalor.component.reader.engine.notes.NoteManager
import ru.talsalor.component.reader.engine.other.TextDataCacheUtils
import ru.talsalor.component.reader.engine.service.AudioService
import ru.talsalor.component.reader.engine.views.BookBottomView
import ru.talsalor.component.reader.engine.views.BookPageWebView
import ru.talsalor.component.reader.engine.views.BookmarkView
import ru.talsalor.component.reader.engine.views.ColorPickerPopupWindow
import ru.talsalor.component.reader.engine.views.ColorPickerView
import ru.talsalor.component.reader.engine.views.NoteTitlePopupWindow
import ru.talsalor.component.reader.engine.views.PlayAudioPopupWindow
import ru.talsalor.component.reader.engine.views.PlayAudioView
import ru.talsalor.component.reader.engine.views.TextSettingsPopupWindow
import ru.talsalor.component.reader.engine.views.TextSettingsView
import ru.talsalor.component.reader.engine.views.UpdateReadingPlaceWindow
import ru.talsalor.data.model.db.StatBundleDbModel
import ru.talsalor.data.model.domain.BookmarkModel
import ru.talsalor.data.model.domain.ItemProgressModel
import ru.talsalor.data.model.domain.NoteModel
import ru.talsalor.domain.common.ItemType
import ru.talsalor.domain.interactors.interfaces.AnalyticsInteractor
import ru.talsalor.domain.interactors.interfaces.BookmarkInteractor
import ru.talsalor.domain.interactors.interfaces.NoteInteractor
import ru.talsalor.domain.interactors.interfaces.ProgressInteractor
import ru.talsalor.domain.interactors.interfaces.ReadBookInteractor
import ru.talsalor.domain.interactors.interfaces.StatisticsInteractor
import ru.talsalor.domain.usecases.items.interfaces.GetItemsByIdsUseCase
import ru.talsalor.environment.Settings
import ru.talsalor.environment.receivers.NetworkStateReceiver
import ru.talsalor.extension.addTo
import ru.talsalor.extension.safeLet
import ru.talsalor.extension.setVisible
import ru.talsalor.other.rx.DisposableManager
import ru.talsalor.other.util.DebugUtil
import ru.talsalor.other.util.DisplayUtil
import ru.talsalor.component.reader.engine.other.ConstsUtil

/**
 * Besides running the reader, the activity serves as the player-button listener for the bottom
 * panel and audio view, as the bookmark listener of every page view (through setBookmarked), and
 * as the login result callback, on whose success a note kept by the note manager is sent on
 * through createSavedEvernote.
 */
class ReadHybridBookActivity :
    FullScreenActivity(),
    AudioButtonsListener,
    BookPageWebView.BookmarkListener,
    EvernoteLoginFragment.ResultCallback {

    /**
     * Each of these is a lazy Koin delegate, so the instance is looked up on first access rather
     * than when the activity object is constructed.
     */
    val getItemsByIdsUseCase by inject<GetItemsByIdsUseCase>()
    val progressInteractor by inject<ProgressInteractor>()
    val analyticsInteractor by inject<AnalyticsInteractor>()
    val noteInteractor by inject<NoteInteractor>()
    val bookmarkInteractor by inject<BookmarkInteractor>()
    val statisticsInteractor by inject<StatisticsInteractor>()
    val networkStateReceiver by inject<NetworkStateReceiver>()
    val readBookInteractor by inject<ReadBookInteractor>()
    val settings by inject<Settings>()

    /**
     * Null until the book state has loaded in onCreate's subscription; onStart, initBottomToolbar
     * and sendBookProgressToServer check it, while several menu and popup handlers force it with
     * !!.
     */
    private var bookData: BookData? = null
    /**
     * Assigned only in AudioServiceConnection.onServiceConnected; as a lateinit property, reading
     * it before the service has bound throws.
     */
    internal lateinit var audioService: AudioService
    /**
     * Created by ReaderEngine.getInstance once the book state arrives; most calls below go through
     * ?. and do nothing while it is still null.
     */
    private var engine: ReaderEngine? = null
    private var colorPickerWindow: ColorPickerPopupWindow? = null
    private var playAudioWindow: PlayAudioPopupWindow? = null
    private var textSettingsMenuItem: MenuItem? = null
    private var textSettingsView: TextSettingsView? = null
    private var colorPickerView: ColorPickerView? = null
    /**
     * Set by onConfigurationChanged and consumed by the next onWebViewIsReadyToUse, which then
     * re-initialises all four views instead of doing its usual ready handling.
     */
    private var screenRotated: Boolean = false
    /**
     * Place to return to after a jump (contents, bookmark, note, link, seek bar); null hides the
     * back button in the bottom panel, see refreshBackToPositionButton.
     */
    private var backToPositionOptions: BackToPositionOptions? = null
    /**
     * Written by the page views' selection callbacks; the context menu reads the position to start
     * audio, and the color picker reads the range to build a note.
     */
    private var lastSelectionPositionInChapter: Int = 0
    private var lastSelectionRange: BookPageWebView.SelectionRange? = null
    /**
     * Status bar color saved when the selection action mode starts and put back when it ends.
     */
    private var mStartColor: Int = 0
    /**
     * Only the first action mode is adopted; while this is non-null, onActionModeStarted leaves
     * any further mode's menu untouched.
     */
    private var mActionMode: ActionMode? = null
    /**
     * Fade-out for the progress overlay, built in setUpHideAnimation; its end hides the overlay
     * and releases the orientation lock.
     */
    private var hideAnimation: AlphaAnimation? = null
    /**
     * Whether the toolbar slide last moved it into view; showToolbar and hideToolbar animate only
     * when this flag changes, so repeated calls do not replay the slide.
     */
    private var isShown = false
    /**
     * Orientation locked while pages rebuild after a rotation; it is applied again if another
     * configuration change arrives while the overlay is still visible.
     */
    private var currentScreenOrientation: Int = 0
    /**
     * One-shot flag for showProgressView: when set, the next overlay shows the chapter name and
     * the chapter-loading message, and the call clears it.
     */
    private var isNewChapter: Boolean = false
    private val disposableManager = DisposableManager()
    /**
     * True while a server progress request runs, so a second getProgressFromServer call returns
     * early instead of sending another request.
     */
    private var getReadingPlaceFromServerInProgress: Boolean = false
    private var progressFromServerUpdated: Boolean = false
    /**
     * Server progress waiting to be offered in UpdateReadingPlaceWindow; cleared when the reader
     * accepts it or chooses to stay on the current place.
     */
    private var loadedServerItemProgress: ItemProgressModel? = null
    private var textSettingsWindow: TextSettingsPopupWindow? = null
    private var noteTitlePopupWindow: NoteTitlePopupWindow? = null
    private var updateReadingPlaceWindow: UpdateReadingPlaceWindow? = null
    private var noteManager: NoteManager? = null
    private var audioServiceConnection: AudioServiceConnection? = null
    /**
     * True between onResume and onPause; statistics bundles are produced and volume keys turn
     * pages only while it is set.
     */
    private var activityIsActive: Boolean = false
    private var onContextMenuClickListener: BookPageWebView.OnContextMenuClickListenerInterface? = null
    /**
     * Note to scroll to once its chapter is ready; goToNote sets it when it has to open another
     * chapter, and onWebViewIsReadyToUse consumes it.
     */
    @Volatile
    private var toNoteModel: NoteModel? = null
    /**
     * Handle of the running statistics collection; onPause disposes it and onResume restarts
     * collection only if it has existed before.
     */
    private var statisticDisposable: Disposable? = null
    private var loadChapterReceiver: LoadChapterReceiver? = null
    /**
     * Set once the reader has chosen a place (any OK result from contents, bookmarks or notes) or
     * once the progress dialog path has run; from then on onResume also sends progress to the
     * server.
     */
    private var avoidGetProgressFromServer: Boolean = false
    private var webViewAnimationListener: Animation.AnimationListener? = null

    /**
     * Receives the callbacks of all four page views; most handlers ignore views that are not
     * flagged current, so neighbours can load in the background without touching the controls.
     */
    private val extendedPageWebViewListener = object : BookPageWebView.BookWebViewlistener {

        override fun setLastSelectedPositionInChapter(lastSelectedPositionInChapter: Int) {
            this@ReadHybridBookActivity.lastSelectionPositionInChapter =
                lastSelectedPositionInChapter
        }

        override fun setSelectionRange(selectionRange: BookPageWebView.SelectionRange) {
            this@ReadHybridBookActivity.lastSelectionRange = selectionRange
        }

        override fun onWebViewIsReadyToUse(pageWebView: BookPageWebView) {
            // After a rotation the first ready callback re-runs post-initialisation on all four
            // views, current slot first, and returns, so none of the ready handling below runs for
            // that call.
            if (screenRotated) {
                // экран был повернут
                screenRotated = false
                // pageWebViews stays an empty array until initBookWebViews fills it, so indexing
                // it earlier would throw.
                if (pageWebViews.isNotEmpty()) {
                    engine?.postInitializeChapter(pageWebViews[1])
                    engine?.postInitializeChapter(pageWebViews[0])
                    engine?.postInitializeChapter(pageWebViews[2])
                    engine?.postInitializeChapter(pageWebViews[3])
                }
                return
            }

            // Only the current view lifts the progress overlay and touch blocker and refreshes the
            // font buttons and bookmarks; neighbouring views finish loading silently.
            if (pageWebView.isCurrent) {
                showProgressView(false)
                activateTouchBlocker(false)
                refreshFontSizeButtonsState()
                engine?.updateBookmarks(pageWebView)
            }

            // A note the note manager still holds, with no dialog on screen, is highlighted again
            // and its dialog reopened on this view, and it is queued in toNoteModel so the step
            // below moves to it.
            if (noteManager?.savedNoteModel != null && noteManager?.dialogIsShown == false) {
                pageWebView.highlightText(noteManager!!.savedNoteModel)
                noteManager?.showDialog(pageWebView, this@ReadHybridBookActivity, this@ReadHybridBookActivity.supportFragmentManager)
                toNoteModel = noteManager?.savedNoteModel
            }
            // goToNote either scrolls within the current chapter or opens the note's chapter; the
            // pending note is cleared right after the call in both cases.
            if (toNoteModel != null) {
                goToNote(toNoteModel!!.chapterNumber, toNoteModel)
                toNoteModel = null
            }
        }

        override fun onWebViewContentIsRendered(pageWebView: BookPageWebView) {
            engine?.postInitializeChapter(pageWebView)
        }

        override fun onNeedToOpenImage(url: String) {
            var url = url
            if (!url.startsWith("file://")) {
                try {
                    val webViewUrl = URL(engine?.textContentPath)
                    val imageUrl = URL(webViewUrl, url)
                    url = imageUrl.toString()
                } catch (e: MalformedURLException) {
                    DebugUtil.printStackTrace(e)
                }

            }
            // The photo viewer receives the image address and the background color resource of the
            // current theme; the engine's colorTheme is forced with !!, so the engine must exist
            // here.
            val intent = Intent(this@ReadHybridBookActivity, PhotoBrowserActivity::class.java)
            intent.putExtra("extra_photo", url)
            intent.putExtra(
                "extra_bckg_color",
                getBackgroundColorRes(engine?.colorTheme!!)
            )
            startActivity(intent)
        }

        override fun onDocumentClick(pageWebView: BookPageWebView, pageXPercent: Long, pageYPercent: Long) {
            // The first matching case wins: a tap on the bookmark corner toggles the bookmark and
            // nothing else happens.
            if (checkIfBookmarkClicked(pageXPercent, pageYPercent)) {
                setBookmarked(!engine?.isBookmarked!!, pageWebView)
                return
            }

            // A cleared SYSTEM_UI_FLAG_HIDE_NAVIGATION means the system bars came back, so this
            // tap only hides them again.
            if ((mDecorView.systemUiVisibility and View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                hideSystemUI()
                return
            }
            // Open popups are closed in turn: the play-audio button first, then text settings;
            // only with neither open does the tap toggle the toolbars and close the color picker.
            if (playAudioWindow != null) {
                hidePlayAudioButton()
            } else if (textSettingsWindow != null) {
                showTextSettings(false)
            } else {
                showToolbars(!supportActionBar!!.isShowing)

                if (colorPickerWindow != null) {
                    showColorPicker(false)
                }
            }
            // Reached by every tap that was not a bookmark toggle or a system-bar hide, so any
            // note title popup closes.
            showNoteTitlePopup(false, null, 0.0, 0.0)
        }

        override fun onPageChangedInWebView(
            pageWebView: BookPageWebView,
            currentPage: Int,
            currentPercent: Float,
            pageCount: Int,
            hideControls: Boolean,
            bookmarkTopElementXPath: String?
        ) {
            // Page changes in neighbouring views are ignored so the seek bar and bookmark icon
            // follow only what is visible.
            if (!pageWebView.isCurrent) {
                // изменена страница не текущей WebView, можно ничего не делать
                return
            }

            showColorPicker(false)
            showNoteTitlePopup(false, null, 0.0, 0.0)

            // The engine gets the page data together with chapterSwitcher as its
            // ChangePageCallback; a null top-element XPath is passed on as an empty string.
            engine?.onPageChanged(currentPage, currentPercent, pageCount, chapterSwitcher, bookmarkTopElementXPath ?: "")
            if (hideControls) {
                hidePlayAudioButton()
                showTextSettings(false)
                showToolbars(false)
            }

            // While the engine reports the current chapter as invalid, the seek bar,
            // previousProgress and bookmark icon are left as they were.
            if (engine?.isCurrentChapterValid == false) {
                return
            }
            val seekBar = findViewById<BookBottomView>(R.id.read_book_bottom_view)?.seekBar
            // The seek bar is set only when its value differs from the chapter's percent in the
            // book, and previousProgress then records the current chapter position.
            if (seekBar?.progress != engine?.chapterPercentInBook) {
                refreshProgress(engine?.chapterPercentInBook!!)
            }
            engine?.previousProgress = engine?.currentChapterPosition!!
            refreshBookmarkIcon()
        }

        // The top element XPath of the current view becomes the engine's currentXpath, which is
        // also sent with the progress in sendBookProgressToServer.
        override fun onWebViewSavedTopElementXPath(pageWebView: BookPageWebView?, topElementXPath: String?) {
            if (pageWebView?.isCurrent == true) {
                engine?.currentXpath = topElementXPath
                refreshBookmarkIcon()
            }
        }

        // The bookmark is created for the current position and the corner bookmark view is passed
        // so the engine can update it; requests from other views are dropped.
        override fun onNeedToCreateBookmark(pageWebView: BookPageWebView) {
            if (pageWebView.isCurrent && engine != null) {
                engine!!.createBookmarkForCurrentPosition(
                    pageWebView,
                    findViewById(R.id.read_book_bookmark)!!
                )
            }
        }

        override fun onTextSelectedInWebView(selectedText: String) {
            hidePlayAudioButton()
        }

        // Any open title popup is closed first, so at most one exists; a note without a name gets
        // none. Percentages are scaled by the current view's size, e.g. 0.5 of a 1080 px width
        // places the popup at x = 540. Tapping the popup opens the notes screen for that note.
        override fun showNoteTitlePopup(
            show: Boolean, noteModel: NoteModel?,
            pageXPercent: Double, pageYPercent: Double
        ) {
            dismissNoteTitlePopup()
            if (show && noteModel != null && !TextUtils.isEmpty(noteModel.name)) {
                noteTitlePopupWindow = NoteTitlePopupWindow(
                    applicationContext,
                    noteModel
                ) {
                    NotesActivity.startActivityForResult(
                        this@ReadHybridBookActivity,
                        bookData!!.itemId,
                        noteModel
                    )
                }
                noteTitlePopupWindow?.show(
                    findViewById(R.id.content_view),
                    (pageXPercent * pageWebViews[1]!!.width).toInt(),
                    (pageYPercent * pageWebViews[1]!!.getHeight()).toInt()
                )
            }
        }

        // Starts playback from a position in the chapter directly, without the intermediate play
        // button.
        override fun onNeedToPlayAudioView(positionInChapter: Int) {
            showAudioView(positionInChapter)
        }

        // For hybrid books a paragraph press toggles the play button: an existing one is
        // dismissed, otherwise a new one is placed at the press point converted to screen
        // coordinates; other books ignore the press.
        override fun onNeedToPlayAudioView(pageWebView: BookPageWebView, positionInChapter: Int, pageX: Long, pageY: Long) {
            if (bookData?.isHybrid == true && playAudioWindow != null) {
                hidePlayAudioButton()
            } else if (bookData?.isHybrid == true) {
                // A press on a paragraph offers a button that plays the audio from it.
                playAudioWindow = PlayAudioPopupWindow(this@ReadHybridBookActivity) { showAudioView(positionInChapter) }
                playAudioWindow?.show(
                    this@ReadHybridBookActivity,
                    findViewById(R.id.content_view),
                    engine!!.webViewToDevicePoint(this@ReadHybridBookActivity, pageX.toInt(), pageY.toInt())
                )
            }
        }

        // The highlight's selector carries the note id as the word selection_<n>, e.g.
        // "span.selection_42" gives 42; a selector without it, or an id with no note in the
        // engine, is ignored.
        override fun onHighlightClick(selector: String, pageXPercent: Double, pageYPercent: Double) {
            val matcher = Pattern.compile("\\bselection_(\\d+)\\b").matcher(selector)

            if (!matcher.find()) {
                return
            }
            val selectionId: Int = Integer.parseInt(matcher.group(1) ?: "0")
            val noteModel: NoteModel = engine?.getNote(selectionId) ?: return

            // Named notes only show their title popup here; unnamed ones open the notes screen
            // straight away.
            if (noteModel.name.length > 0) {
                showNoteTitlePopup(true, noteModel, pageXPercent, pageYPercent)
            } else {
                NotesActivity.startActivityForResult(this@ReadHybridBookActivity, bookData!!.itemId, noteModel)
            }
        }

        // Simulates a page change on the current view at page 0 of 100 and 0% with paging
        // direction 2 and the previous view's top XPath, letting engine.onPageChanged perform the
        // move; hideControls is true so panels close.
        override fun goToPreviousChapter() {
            engine?.resetTopElementXpaths()
            engine?.setPagingDirection(2)
            onPageChangedInWebView(
                pageWebViews[1]!!, 0, 0f, 100, true,
                pageWebViews[0]?.topElementXPath
            )
        }

        // Mirror of goToPreviousChapter: page 100 of 100 at 1.0 with paging direction 1 and the
        // next view's top XPath.
        override fun goToNextChapter() {
            engine?.resetTopElementXpaths()
            engine?.setPagingDirection(1)
            onPageChangedInWebView(
                pageWebViews[1]!!, 100, 1f, 100, true,
                pageWebViews[2]?.topElementXPath
            )
        }

        override fun onWebViewShouldOverrideUrlLoading(webView: WebView, url: String) {
            if (url.startsWith("file://")) {
                resetBackToPositionOptions()
                refreshBackToPositionOptions()
                openChapter(engine?.getChapterIndex(url)!!, 0.0, true, url, null)
                refreshBackToPositionButton()
            } else {
                // Any other scheme goes to whichever app handles ACTION_VIEW; when no app can, the
                // exception is swallowed and nothing happens.
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                try {
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                }
            }
        }
    }

    /**
     * Called by the engine when reading moves to an adjacent chapter; it rotates the three visible
     * slots by one instead of reloading them.
     */
    internal var chapterSwitcher: ReaderEngine.ChangePageCallback = object : ReaderEngine.ChangePageCallback {

        // A chapter change drops any saved return place, so the back button is hidden before the
        // views move.
        override fun changeChapter(index: Int) {
            resetBackToPositionOptions()
            refreshBackToPositionButton()

            // The body rearranges views, so it runs through runOnUiThread, which executes at once
            // when already on the main thread.
            runOnUiThread {
                // Moving forward: the old previous view will be reused as the next slot, so it is
                // marked not ready and chapters now behind the reader leave chaptersOnScreen; the
                // slots then become old current → previous, old next → current, old previous →
                // next.
                if (engine?.chapterIsNext(index) == true) {
                    pageWebViews[0]?.isReady = false
                    val iterator = chaptersOnScreen.iterator()
                    while (iterator.hasNext()) {
                        if (engine?.chapterIsPrevious(iterator.next()) == true) {
                            iterator.remove()
                        }
                    }

                    setWebViewsPlaces(pageWebViews[1]!!, pageWebViews[2]!!, pageWebViews[0]!!)
                    loadChapter(index, -1.0, null)
                    // The reused view slides out to the left while the new current one slides in
                    // from the right; if the new current view is still loading, the progress
                    // overlay slides in with it.
                    makeViewAnimation(pageWebViews[0]!!, HIDE, TO_LEFT, null)
                    if (pageWebViews[1]?.isReady == false) {
                        showProgressView(true)
                        makeViewAnimation(
                            findViewById<RelativeLayout>(R.id.progress_view),
                            APPEAR,
                            TO_LEFT,
                            null
                        )
                    }
                    makeViewAnimation(pageWebViews[1]!!, APPEAR, TO_LEFT, webViewAnimationListener)
                } else if (engine?.chapterIsPrevious(index)!!) {
                    pageWebViews[2]?.isReady = false
                    val iterator = chaptersOnScreen.iterator()
                    while (iterator.hasNext()) {
                        if (engine?.chapterIsNext(iterator.next()) == true) {
                            iterator.remove()
                        }
                    }
                    setWebViewsPlaces(pageWebViews[2]!!, pageWebViews[0]!!, pageWebViews[1]!!)
                    loadChapter(index, 1.0, null)
                    makeViewAnimation(pageWebViews[2]!!, HIDE, TO_RIGHT, null)
                    if (pageWebViews[1]?.isReady == false) {
                        showProgressView(true)
                        makeViewAnimation(
                            findViewById<RelativeLayout>(R.id.progress_view)!!,
                            APPEAR,
                            TO_RIGHT,
                            null
                        )
                    }
                    makeViewAnimation(pageWebViews[1]!!, APPEAR, TO_RIGHT, webViewAnimationListener)
                }
            }
        }
    }

    /* ------------------- LIFECYCLE callbacks ------------------- */

    override fun onCreate(savedInstanceState: Bundle?) {
        // The chapter-loaded receiver is registered before the id check and before the engine
        // exists, so it is already listening when chapters start to load; onDestroy unregisters
        // it, also after the early finish below.
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_readbook_engine)
        loadChapterReceiver = LoadChapterReceiver()
        val filter = IntentFilter("ACTION_CHAPTER_LOADED")
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(loadChapterReceiver!!, filter)
        // -1 is the default for a missing extra; the screen then shows an error toast and closes.
        val bookId = intent.getIntExtra(EXTRA_BOOK_ID, -1)
        if (bookId == -1) {
            showTroubleMessage()
            finish()
            return
        }

        // Notes, bookmarks, progress and the item list load on the io scheduler and are handled on
        // the main thread; the subscription belongs to disposableManager, which onStop disposes
        // for hybrid books.
        readBookInteractor
            .loadHybridBookStateModel(bookId, ItemType.HYBRID)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                val (notes, bookmarks, progress, items) = it
                // An empty item list ends the handler without a message, leaving the screen open
                // with no engine.
                val bookItem = items.firstOrNull() ?: return@subscribe
                // The opened item is recorded as the last one under ItemType.BOOK, and BOOK is
                // saved as the last item type.
                settings.putLastOpenedItemIdForType(ItemType.BOOK, bookItem.id)
                settings.saveLastItemType(ItemType.BOOK)

                // блокировщик только перехватывает нажатия
                findViewById<View>(R.id.touch_blocker)
                    .setOnClickListener { }
                hideAnimation = setUpHideAnimation()
                backToPositionOptions = null
                activateTouchBlocker(true)

                // isHybrid comes from the item's type, and the key is read from the hybrid or book
                // sub-model matching that type, or is empty for any other type.
                bookData = BookData(
                    bookItem.id,
                    bookItem.type == ItemType.HYBRID,
                    when (bookItem.type) {
                        ItemType.HYBRID -> bookItem.hybrid?.key.orEmpty()
                        ItemType.BOOK -> bookItem.book?.key.orEmpty()
                        else -> ""
                    },
                    bookItem.name,
                    bookItem.creatorsString
                )

                // The engine receives the first progress record if there is one, all bookmarks and
                // notes, the interactors and settings, and shares disposableManager with this
                // screen.
                engine = ReaderEngine.getInstance(
                    this@ReadHybridBookActivity,
                    bookData,
                    progress.firstOrNull(),
                    bookmarks,
                    notes,
                    progressInteractor,
                    noteInteractor,
                    bookmarkInteractor,
                    settings,
                    disposableManager
                )

                // The views are wired only now because initBookWebView hands each of them the
                // engine, which did not exist before this point.
                initBookWebViews()

                noteManager = NoteManager(
                    engine,
                    noteInteractor,
                    disposableManager,
                    networkStateReceiver
                )

                // The default state starts with View.GONE and two false flags; after a recreation
                // the state written in onSaveInstanceState replaces it.
                var data = ReadBookActivityState(View.GONE, false, false)
                if (savedInstanceState != null) {
                    data = savedInstanceState.getSerializable("activity_state") as ReadBookActivityState
                }
                setActivityColorTheme(engine?.colorTheme)
                restoreHistory(savedInstanceState)
                // With an external chapter path the engine loads that file into the current view;
                // dispatchKeyEvent then ignores the back key.
                if (engine?.externalChapterPath != null) {
                    engine?.loadFile(
                        this,
                        (engine?.externalChapterPath)!!,
                        pageWebViews[1]!!
                    )
                }
                // The controls are built after the engine because the text settings and bottom
                // panel read font limits and the book percent from it.
                initBookControls()
                initToolBar()
                restoreVisibilityOfToolbars(data)
                showToolbars(data.toolbarsVisibility!!)

                // The service is started and bound here; onStart skips binding while this
                // connection is still null, so this is the first bind, and later starts bind again
                // for hybrid books.
                audioServiceConnection = AudioServiceConnection()
                audioServiceConnection!!.let {
                    val intent = Intent(this, AudioService::class.java)
                    startService(intent)
                    bindService(intent, it, Context.BIND_AUTO_CREATE)
                }

                webViewAnimationListener = initWebViewAnimationListener()
                currentScreenOrientation = DisplayUtil.getScreenOrientation(this)
                // The server progress is requested last, after the toolbars and touch blocker
                // exist, because its result can show the toolbars and a dialog.
                getProgressFromServer()
            }, {
                DebugUtil.printStackTrace(it)
                showTroubleMessage()
                finish()
            }
            )
            .addTo(disposableManager)
    }

    /**
     * Slides the toolbar down from one toolbar height above its place.
     */
    private fun showToolbar() {
        if (!isShown) {
            val bar = findViewById<Toolbar>(R.id.toolbar_r)
            animateToolbar(-bar.height, 0)
            isShown = true
        }
    }

    private fun hideToolbar() {
        if (isShown) {
            val bar = findViewById<Toolbar>(R.id.toolbar_r)
            animateToolbar(0, -bar.height)
            isShown = false
        }
    }

    /**
     * Vertical slide of 250 ms with deceleration; start and end are y offsets in pixels, e.g.
     * (-56, 0) brings a 56 px bar in from above. Without fillAfter the view is drawn at its layout
     * position once the animation ends.
     */
    private fun animateToolbar(start: Int, end: Int) {
        val translate = TranslateAnimation(0f, 0f, start.toFloat(), end.toFloat())
        translate.interpolator = DecelerateInterpolator(1.5f)
        translate.duration = 250
        val bar = findViewById<Toolbar>(R.id.toolbar_r)
        bar?.startAnimation(translate)
    }

    /**
     * 400 ms fade from opaque to transparent, kept at its end state; when it ends the overlay
     * becomes GONE and the orientation lock set in onConfigurationChanged is released.
     */
    private fun setUpHideAnimation(): AlphaAnimation {
        //Для анимации
        val hideAnimation = AlphaAnimation(1f, 0f)
        hideAnimation.duration = 400
        hideAnimation.fillAfter = true
        hideAnimation.interpolator = DecelerateInterpolator()
        hideAnimation.fillAfter = true
        hideAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
            }

            override fun onAnimationEnd(animation: Animation) {
                val progressView = findViewById<RelativeLayout>(R.id.progress_view)
                progressView.visibility = View.GONE
                requestedOrientation =
                    ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        return hideAnimation
    }

    /**
     * Attached to the current view's slide-in: when it ends, bookmarks are refreshed, the touch
     * blocker is lifted only if the view has finished loading (otherwise onWebViewIsReadyToUse
     * lifts it), and the view is raised above the others.
     */
    private fun initWebViewAnimationListener(): Animation.AnimationListener {
        return object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                // ничего не делает
            }

            override fun onAnimationEnd(animation: Animation) {
                val bookPageWebView = pageWebViews[1] ?: return

                // анимация просмотра окончена
                engine?.updateBookmarks(bookPageWebView)
                if (bookPageWebView.isReady) {
                    activateTouchBlocker(false)
                    refreshBookmarkIcon()
                }
                bookPageWebView.bringToFront()
            }

            override fun onAnimationRepeat(animation: Animation) {
                // ничего не делает
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Only hybrid books bind on start, and only once onCreate has created the connection;
        // onStop unbinds under the same hybrid condition.
        if (bookData != null && bookData!!.isHybrid) {
            if (audioServiceConnection != null) {
                val intent = Intent(this, AudioService::class.java)
                startService(intent)
                bindService(intent, audioServiceConnection!!, Context.BIND_AUTO_CREATE)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Collection restarts only if it ran before; the first start comes from the result of
        // getProgressFromServer.
        if (statisticDisposable != null) {
            startCollectStatistics()
        }
        activityIsActive = true
        // Once the reader has picked a place, progress is pushed on resume as well, not only on
        // pause.
        if (avoidGetProgressFromServer) {
            sendBookProgressToServer()
        }
    }

    private fun startCollectStatistics() {
        // Nothing starts while a live collection exists. The supplier builds a bundle from the
        // engine's current percent and chapter index, e.g. 37.5f in chapter 4 gives itemPercent
        // 37.5 and contentIndex 4, and returns null while the screen is inactive.
        if (statisticDisposable == null || statisticDisposable!!.isDisposed()) {
            safeLet(bookData, engine, { bookData, engine ->
                statisticDisposable = statisticsInteractor.startCollecting({
                    if (activityIsActive) StatBundleDbModel(itemId = bookData.itemId, itemType = ItemType.HYBRID.value,
                        itemPercent = engine.currentPercent.toDouble(), contentIndex = engine.currentChapterIndex ?: 0) else null
                }).subscribe({ }, { e -> DebugUtil.printStackTrace(e) })
            })
        }
    }

    /**
     * Запрашивает с сервера прогресс чтения книги
     */
    private fun getProgressFromServer() {
        // A running request or an already applied server value ends the call without a new
        // request.
        if (getReadingPlaceFromServerInProgress) {
            return
        }

        if (progressFromServerUpdated) {
            return
        }

        getReadingPlaceFromServerInProgress = true
        if (bookData != null) {
            progressInteractor
                .getProgressForItem(bookData!!.itemId, ItemType.HYBRID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Success and failure both clear the flag and start statistics, so collection
                    // begins whether or not the server answered; only the first progress record is
                    // considered.
                    getReadingPlaceFromServerInProgress = false
                    it?.firstOrNull()?.let { progress ->
                        processProgressFromServer(progress)
                    }
                    startCollectStatistics()
                }, {
                    DebugUtil.printStackTrace(it)
                    getReadingPlaceFromServerInProgress = false
                    startCollectStatistics()
                }).addTo(disposableManager)
        }
    }

    override fun onPause() {
        super.onPause()
        // The collection ends while the screen still counts as active, so the time read up to now
        // is saved from its last bundle.
        if (statisticDisposable != null) {
            statisticDisposable!!.dispose()
        }
        activityIsActive = false
        // Progress is sent on every pause, including when the reader is closed.
        sendBookProgressToServer()
    }

    private fun sendBookProgressToServer() {
        // Nothing is sent without book data, a current percent, or a signed-in account with an
        // offer id.
        if (bookData == null || engine?.currentPercent == null) {
            return
        }

        val offerId = settings.accountUser?.offerId ?: return
        val bookId = bookData?.itemId ?: return
        val currentPercent = engine?.currentPercent ?: return

        // The record holds the book percent, a fixed 0.0, the current chapter index and XPath, and
        // the time in seconds, e.g. 1234567890123 ms becomes 1234567890.
        progressInteractor.saveProgressForItem(
            ItemProgressModel(
                bookId,
                ItemType.HYBRID.value,
                (engine?.currentPercent ?: 0f).toDouble(),
                0.0,
                engine?.currentChapterIndex ?: 0,
                engine?.currentXpath ?: "",
                updatedAt = System.currentTimeMillis() / 1000
            )
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            // Not tied to disposableManager: onStop, which follows at once when the reader is
            // closed, would cancel the save before it reaches the server.
            .subscribe({ }, { e -> DebugUtil.printStackTrace(e) })
    }

    override fun onStop() {
        super.onStop()
        // Non-hybrid or unloaded books return here, so their service binding and disposableManager
        // are left as they are.
        if (bookData == null || !bookData!!.isHybrid) {
            return
        }

        if (audioServiceConnection != null) {
            unbindService(audioServiceConnection!!)
        }

        disposableManager.dispose()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The text settings popup and note title popup are closed and the engine is detached after
        // the receiver is removed.
        showTextSettings(false)
        if (loadChapterReceiver != null) {
            LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(loadChapterReceiver!!)
        }
        dismissNoteTitlePopup()
        engine?.detach()

        closeUpdateReadingPlaceWindow()
    }

    private fun closeUpdateReadingPlaceWindow() {
        // The window is dismissed only while it shows, so a never-created or already closed window
        // is skipped.
        if (updateReadingPlaceWindow != null && updateReadingPlaceWindow?.isShowing()!!) {
            updateReadingPlaceWindow?.dismiss()
        }
    }

    /**
     * Проверяет стоит ли перехватывать нажатие кнопок громкости
     */
    private fun needToHandleVolumeButtons(): Boolean {
        // Volume keys keep their usual role while the audio player is visible, while the loading
        // overlay is up behind the touch blocker, or when the screen is not active.
        val audioPlayerLayout = findViewById<PlayAudioView>(R.id.read_book_play_audio_view)
        if (audioPlayerLayout != null && audioPlayerLayout.visibility == View.VISIBLE) {
            return false
        }
        val touchBlockerView = findViewById<View>(R.id.touch_blocker)
        if (touchBlockerView != null && touchBlockerView.visibility == View.VISIBLE) {
            val progressView = findViewById<RelativeLayout>(R.id.progress_view)
            if (progressView != null && progressView.visibility == View.VISIBLE) {
                return false
            }
        }
        return if (activityIsActive) {
            true
        } else {
            false
        }
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Volume up calls the page script clickLeftSide and volume down calls clickRightSide on
        // the current view; both act on key down only but consume the key up too, and any open
        // text selection is dismissed first.
        val action = event.action
        val keyCode = event.keyCode
        when (keyCode) {
            KeyEvent.KEYCODE_VOLUME_UP -> {
                val progressView2 = findViewById<RelativeLayout>(R.id.progress_view)
                // While the loading overlay is visible both volume keys are swallowed, even before
                // needToHandleVolumeButtons is asked.
                if (progressView2 != null && progressView2.visibility == View.VISIBLE) {
                    return true
                }
                if (!needToHandleVolumeButtons()) {
                    return super.dispatchKeyEvent(event)
                }
                if (action == KeyEvent.ACTION_DOWN) {
                    if (pageWebViews[1]?.hasSelection() == true) {
                        pageWebViews[1]?.dismissActionMode()
                    }
                    pageWebViews[1]?.loadUrl("javascript: clickLeftSide();")
                }
                return true
            }
            KeyEvent.KEYCODE_VOLUME_DOWN -> {
                val progressView1 = findViewById<RelativeLayout>(R.id.progress_view)
                if (progressView1 != null && progressView1.visibility == View.VISIBLE) {
                    return true
                }
                if (!needToHandleVolumeButtons()) {
                    return super.dispatchKeyEvent(event)
                }
                if (action == KeyEvent.ACTION_DOWN) {
                    if (pageWebViews[1]?.hasSelection() == true) {
                        pageWebViews[1]?.dismissActionMode()
                    }
                    pageWebViews[1]?.loadUrl("javascript: clickRightSide();")
                }
                return true
            }
            KeyEvent.KEYCODE_BACK -> {
                // Back acts on key down only: external-file mode ignores it, an open play button
                // or text settings popup is closed first, and otherwise the reader closes through
                // onCloseActivityByUser.
                if (action != KeyEvent.ACTION_DOWN) {
                    return true
                }
                if (engine?.externalChapterPath != null) {
                    return true
                }
                if (playAudioWindow != null) {
                    hidePlayAudioButton()
                    return true
                }
                if (textSettingsWindow != null) {
                    showTextSettings(false)
                    return true
                }
                onCloseActivityByUser()
                return true
            }
            else -> return super.dispatchKeyEvent(event)
        }
    }

    /**
     * Показывает прогресс бар и блокирует касания, пока после поворота экрана перестраиваются страницы.
     *
     * @param newConfig - новая конфигурация устройства
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // A first change locks the new orientation and marks screenRotated; a change arriving
        // while the overlay is still visible re-applies the orientation locked before. The lock
        // ends when the overlay's fade finishes.
        val progressView = findViewById<RelativeLayout>(R.id.progress_view)
        if (progressView == null || progressView.visibility != View.VISIBLE) {
            currentScreenOrientation = DisplayUtil.getScreenOrientation(this)
            this.requestedOrientation = currentScreenOrientation
            screenRotated = true
            showProgressView(true)
            activateTouchBlocker(true)
        } else {
            this.requestedOrientation = currentScreenOrientation
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // The saved state is read back in onCreate: the audio player's visibility, whether the
        // action bar shows and whether text settings are open, plus the engine's history stack for
        // restoreHistory.
        val data = ReadBookActivityState()
        val audioPlayerLayout = findViewById<PlayAudioView>(R.id.read_book_play_audio_view)
        if (audioPlayerLayout != null) {
            data.audioViewVisibility = audioPlayerLayout.visibility
        }
        val actionBar = supportActionBar
        if (actionBar != null) {
            data.toolbarsVisibility = actionBar.isShowing
        }
        data.textSettingsVisibility = textSettingsWindow != null
        outState.putSerializable("activity_state", data)
        outState.putParcelableArrayList("history", engine?.historyHandler?.getStackAsList())
    }

    /* ------------------- MENU callbacks ------------------- */

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_read_book, menu)

        // Returning false from this listener leaves the click unconsumed, so Android's normal item
        // handling still follows the toggle.
        textSettingsMenuItem = menu.findItem(R.id.action_text_settings)
        if (textSettingsMenuItem != null) {
            textSettingsMenuItem!!.setOnMenuItemClickListener {
                showTextSettings(textSettingsWindow == null)
                false
            }
        }

        // The contents screen gets the engine's navigation items, forced with !!, and answers with
        // REQUEST_CODE_SELECT_CHAPTER.
        menu.findItem(R.id.action_chapter_list)
            .setOnMenuItemClickListener {
                ChaptersActivity.Companion.startActivityForResult(
                    this@ReadHybridBookActivity,
                    engine?.navigationItems!!
                )
                true
            }

        menu.findItem(R.id.action_bookmarks).setOnMenuItemClickListener {
            BookmarksActivity.Companion
                .startActivityForResult(this@ReadHybridBookActivity, bookData?.itemId!!)
            true
        }

        menu.findItem(R.id.action_notes).setOnMenuItemClickListener {
            // The notes item opens the notes screen only once the book has loaded; the bookmarks
            // item forces the id with !!.
            if (bookData != null) {
                NotesActivity.Companion.startActivityForResult(
                    this@ReadHybridBookActivity,
                    bookData?.itemId!!
                )
            }
            true
        }

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home arrow closes the reader the same way as the back key, stopping audio if the
        // player is shown.
        if (item.itemId == android.R.id.home) {
            onCloseActivityByUser()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any OK result counts as the reader choosing a place, so later resumes push progress, and
        // paging direction 1 is set before the jump.
        if (resultCode == Activity.RESULT_OK) {

            avoidGetProgressFromServer = true
            engine?.setPagingDirection(1)

            when (requestCode) {
                // оглавление
                ConstsUtil.REQUEST_CODE_SELECT_CHAPTER -> {
                    // Both extras are read as Serializable strings; the chapter name goes to the
                    // loading screen because isNewChapter makes the next overlay show it.
                    val xPath = data?.getSerializableExtra("EXTRA_NAVIGATION_ITEM_PATH") as String
                    val chapterName = data!!.getSerializableExtra("EXTRA_NAVIGATION_ITEM_TITLE") as String

                    findViewById<TextView>(R.id.chapter_name)
                        ?.text = chapterName
                    isNewChapter = true
                    // The return place is reset and then refreshed before the jump, so it still
                    // holds the place being left.
                    resetBackToPositionOptions()
                    refreshBackToPositionOptions()
                    val chapterIndex = engine?.getChapterIndex(xPath)!!
                    openChapter(chapterIndex, -1.0, true, null, null)
                    refreshProgress(engine?.chapterPercentInBook!!)
                    showToolbars(false)
                    refreshBackToPositionButton()
                }

                // закладки
                ConstsUtil.REQUEST_CODE_SELECT_BOOKMARK -> {
                    // Bookmark ids removed in the bookmarks screen are deleted from the engine
                    // whether the result was OK or cancelled.
                    val chapterIndex = data?.getIntExtra("chapter", 0) ?: return
                    val bookmark = data.getParcelableExtra<BookmarkModel>("bookmark")!!
                    resetBackToPositionOptions()
                    refreshBackToPositionOptions()
                    openBookmark(chapterIndex, bookmark)
                    refreshProgress(engine?.chapterPercentInBook!!)
                    val bookmarksById = data.getIntegerArrayListExtra("removed_bookmarks");
                    deleteBookmarksByIds(bookmarksById ?: ArrayList())
                    showToolbars(false)
                    refreshBackToPositionButton()
                }

                // заметки
                ConstsUtil.REQUEST_CODE_SELECT_NOTE -> {
                    dismissNoteTitlePopup()
                    val chapterIndex = data?.getIntExtra("chapter", 0) ?: return
                    // The note's chapter comes from the "chapter" extra; the notes are then
                    // reloaded from the engine so edits made in the notes screen show.
                    goToNote(chapterIndex, data.getParcelableExtra("note"))
                    refreshProgress(engine?.chapterPercentInBook!!)
                    engine?.refreshBookNotes()
                    showToolbars(false)
                    refreshBackToPositionButton()
                }
            }
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            when (requestCode) {
                ConstsUtil.REQUEST_CODE_SELECT_BOOKMARK -> {
                    val bookmarksById = data?.getIntegerArrayListExtra("removed_bookmarks")
                    deleteBookmarksByIds(bookmarksById ?: ArrayList())
                }
                ConstsUtil.REQUEST_CODE_SELECT_NOTE -> {
                    dismissNoteTitlePopup()
                    engine?.refreshBookNotes()
                }
            }
        }
        // After any result, highlights are redrawn in all four views and bookmarks refreshed on
        // the current one.
        updateNotes()
        if (pageWebViews[1] != null) {
            engine?.updateBookmarks(pageWebViews[1]!!)
        }
    }

    private fun updateNotes(){
        pageWebViews.forEach {
            it?.let {
                engine?.refreshNotesHighlight(it)
            }
        }
    }

    override fun onStartAudioClick() {
        // Playback starts from the current view's position; the engine is asked only once the view
        // exists.
        if (pageWebViews[1] != null) {
            engine?.playAudio(pageWebViews[1]!!)
        }
    }

    override fun onPauseAudioClick() {
        engine?.pauseAudio()
    }

    override fun onStopAudioClick() {
        // The engine moves reading back to where the audio got to and returns that chapter's
        // index; the player panel is hidden in any case.
        val chapterIndex = engine?.returnToReadingToChapterWithIndex(this, pageWebViews[1]!!)
        val audioPlayer = findViewById<PlayAudioView>(R.id.read_book_play_audio_view)
        audioPlayer?.visibility = View.GONE

        if (pageWebViews[1]?.chapterIndex == chapterIndex) {
            // если текст главы не меняется, то прогрес не надо сбрасывать
            return
        }
        // For another chapter every slot is marked empty with chapterIndex -1 and chaptersOnScreen
        // is cleared, so the next chapter broadcasts are accepted for every slot, with the overlay
        // shown meanwhile.
        chaptersOnScreen.clear()
        pageWebViews[0]?.isReady = false
        pageWebViews[0]?.chapterIndex = -1
        pageWebViews[2]?.isReady = false
        pageWebViews[2]?.chapterIndex = -1
        pageWebViews[1]?.isReady = false
        pageWebViews[1]?.chapterIndex = -1
        pageWebViews[3]?.isReady = false
        pageWebViews[3]?.chapterIndex = -1
        resetBackToPositionOptions()
        showProgressView(true)
    }

    override fun onBack30secButtonClick() {
        engine?.backAudio30sec()
    }

    override fun onForward30secButtonClick() {
        engine?.forwardAudio30sec()
    }

    override fun setBookmarked(needToSetBookmark: Boolean, pageWebView: BookPageWebView) {
        showToolbars(false)
        // A new bookmark goes through the page script createBookmarkIfNotExist with the top
        // element's XPath; removal is done by the engine, then bookmarks and icon are refreshed.
        if (needToSetBookmark) {
            pageWebView.loadUrl(
                "javascript:createBookmarkIfNotExist('" + pageWebView.topElementXPath + "');"
            )
        } else {
            engine?.deleteCurrentBookmark()
            engine?.updateBookmarks(pageWebView)
            refreshBookmarkIcon()
        }
    }

    private fun setWebViewsPlaces(
        preWebView: BookPageWebView,
        curWebView: BookPageWebView,
        nextWebView: BookPageWebView
    ) {
        // Exactly one of the three visible slots is flagged current; the BUFFER slot is left as it
        // was.
        pageWebViews[PREVIOUS] = preWebView
        pageWebViews[PREVIOUS]!!.isCurrent = false
        pageWebViews[CURRENT] = curWebView
        pageWebViews[CURRENT]!!.isCurrent = true
        pageWebViews[NEXT] = nextWebView
        pageWebViews[NEXT]!!.isCurrent = false
    }

    private fun switchBufferCurrent() {
        // The spare view becomes current and the old current becomes the spare, which is how
        // openChapter and backToChapter jump without reusing a neighbour.
        val tempWebView = pageWebViews[CURRENT]!!
        pageWebViews[CURRENT] = pageWebViews[BUFFER]!!
        pageWebViews[BUFFER] = tempWebView
        pageWebViews[CURRENT]?.isCurrent = true
        pageWebViews[BUFFER]?.isCurrent = false
    }

    /**
     * Indexes of chapters already loaded into a view; onChapterDataCached skips them, so every
     * rearrangement removes indexes whose view is about to be reused.
     */
    private val chaptersOnScreen: HashSet<Int> = HashSet()

    /**
     * Starts empty; initBookWebViews fills it with four views indexed by PREVIOUS, CURRENT, NEXT
     * and BUFFER.
     */
    private var pageWebViews: Array<BookPageWebView?> = arrayOfNulls(0)

    private fun initBookWebViews() {
        // Все созданные и используемые в процессе просмотра WebView
        val webViews = arrayOf<BookPageWebView?>(
            findViewById(R.id.webView_1),
            findViewById(R.id.webView_2),
            findViewById(R.id.webView_3),
            findViewById(R.id.webView_4)
        )
        pageWebViews = webViews
        for (webView in webViews) {
            initBookWebView(webView)
        }
        // Slots are assigned in a posted task after layout, and the current view is raised above
        // the others.
        findViewById<RelativeLayout>(R.id.content_view)?.post {
            setWebViewsPlaces(pageWebViews[PREVIOUS]!!, pageWebViews[CURRENT]!!, pageWebViews[NEXT]!!)
            pageWebViews[1]?.bringToFront()
        }
    }


    private fun initBookWebView(pageWebView: BookPageWebView?) {
        // Each view gets the shared page listener, the engine, and this activity as bookmark
        // listener; the context menu listener is recreated per call and the last one is kept.
        pageWebView?.setExtendedWebViewlistener(extendedPageWebViewListener)
        pageWebView?.setEngine(engine)
        pageWebView?.setBookmarkListener(this)
        onContextMenuClickListener =
            OnContextMenuClickListener()
    }

    private fun initBookControls() {
        initTextSettingsView()
        initBottomToolbar()
        initColorPickerView()
    }

    private fun initTextSettingsView() {
        textSettingsView = TextSettingsView(this)
        // Font buttons start enabled according to the engine's current limits, forced with !!, so
        // the engine must already exist.
        textSettingsView?.setup(
            this, engine?.canIncreaseFontSize()!!, engine?.canReduceFontSize()!!,
            settings
        )
        textSettingsView?.setOnChangeFontListeners(ChangeFontClickListener(true), ChangeFontClickListener(false))
        textSettingsView?.setOnChangeBrightnessListener( object : SeekBar.OnSeekBarChangeListener {
            // Brightness is applied to the window and stored in settings on every slider move, not
            // only on release.
            override fun onProgressChanged(seekBar: SeekBar, i: Int, b: Boolean) {
                DisplayUtil.changeBrightness(this@ReadHybridBookActivity, i)
                settings.putBrightness(i)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        // светлая, бежевая и тёмная темы
        textSettingsView?.setOnChangeColorThemeListeners(
            ChangeBackgroundColorListener(0),
            ChangeBackgroundColorListener(1),
            ChangeBackgroundColorListener(2)
        )
    }

    private fun initBottomToolbar() {
        if (bookData != null) {
            // The book name goes to the bottom panel once the book data exists.
            val bookBottomView = findViewById<BookBottomView>(R.id.read_book_bottom_view)
            bookBottomView?.setBookName(bookData?.bookName)
        }
        // Progress is shown only when slot 1's metadata names a chapter, i.e. its index is not -1.
        val chapterMetaData = engine?.getChapterMetaData(1)
        if (chapterMetaData != null && chapterMetaData.chapterIndex != -1) {
            refreshProgress(engine?.chapterPercentInBook!!)
            findViewById<BookBottomView>(R.id.read_book_bottom_view)?.updateProgress()
        }

        val bookBottomView = findViewById<BookBottomView>(R.id.read_book_bottom_view)
        bookBottomView?.seekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // Seek bar values are percents of the book: on release the engine maps the value
                // to a chapter and a percent within it, the old place is saved for back, and that
                // place opens with paging direction 1.
                val chapterPercentInBook = seekBar.progress
                val localNewPositionInBook = engine?.getChapterByPosition(chapterPercentInBook)
                resetBackToPositionOptions()
                refreshBackToPositionOptions()
                showToolbars(false)
                engine?.setPagingDirection(1)
                openChapter(
                    localNewPositionInBook?.chapterIndex!!,
                    localNewPositionInBook.percentInChapter, true,
                    null, null
                )
                refreshBackToPositionButton()
            }

            override fun onProgressChanged(seekBar: SeekBar, i: Int, b: Boolean) {
                val bookBottomView = findViewById<BookBottomView>(R.id.read_book_bottom_view)
                if (bookBottomView != null) {
                    bookBottomView.updateProgress()
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
        })
        bookBottomView?.setOnBackClickListener {
            // Back does nothing without a return place; otherwise the seek bar is set to the saved
            // book percent and the saved chapter is reopened at its saved position.
            if (backToPositionOptions == null) {
                return@setOnBackClickListener
            }
            refreshProgress(backToPositionOptions?.backBookPercent!!)
            val backChapterIndex = backToPositionOptions?.backChapterIndex!!
            backToChapter(
                backChapterIndex,
                backToPositionOptions?.backChapterProgress!!
            )
            showToolbars(false)
            showProgressView(false)
            activateTouchBlocker(false)
            resetBackToPositionOptions()
            // The place returned to leaves the history; the one before it becomes the next target.
            engine?.historyHandler?.pop()
            // The next return target is the new last history entry, or null when the history is
            // empty, which hides the button.
            backToPositionOptions = lastHistoryEntryOptions()
            refreshBackToPositionButton()
            // The return chapter is added to chaptersOnScreen after the jump, so a later broadcast
            // for it is skipped.
            chaptersOnScreen.add(backChapterIndex)
        }
    }

    private fun initColorPickerView() {
        colorPickerView = ColorPickerView(this) { color ->
            showColorPicker(false)
            // The chosen color is applied to all four views before the selection is checked, so it
            // is set even when no note results.
            for (webView in pageWebViews) {
                webView?.setHighlightColor(color)
            }
            // Blank selections and selections longer than MAX_QUOTE_LENGTH only show a toast, e.g.
            // with a limit of 500, a 501-character selection is refused; others become a local
            // note on the current view.
            if (lastSelectionRange?.selectedText != null && !lastSelectionRange?.selectedText!!.trim { it <= ' ' }.isEmpty()
            ) {
                if (lastSelectionRange?.selectedText?.length!! > ConstsUtil.MAX_QUOTE_LENGTH) {
                    val toast =
                        Toast.makeText(
                            this@ReadHybridBookActivity,
                            R.string.hybrid_reader_dialog_note_large_selection,
                            Toast.LENGTH_SHORT
                        )
                    toast.show()
                    return@ColorPickerView
                }
                if (pageWebViews[1] != null) {
                    noteManager?.createLocalNote(
                        pageWebViews[1]!!, this@ReadHybridBookActivity,
                        lastSelectionRange!!,
                        color, this@ReadHybridBookActivity.supportFragmentManager
                    )
                }
            } else {
                val toast =
                    Toast.makeText(
                        this@ReadHybridBookActivity,
                        R.string.hybrid_reader_dialog_note_empty_selection,
                        Toast.LENGTH_SHORT
                    )
                toast.show()

            }
        }
    }

    private fun restoreVisibilityOfToolbars(data: ReadBookActivityState) {
        val audioPlayerLayout = findViewById<PlayAudioView>(R.id.read_book_play_audio_view)
        // Both values are forced with !!, so the state must hold them; onCreate calls showToolbars
        // again with the same value right after.
        audioPlayerLayout?.visibility = data.audioViewVisibility!!
        showToolbars(data.toolbarsVisibility!!)
    }

    private fun initToolBar() {
        // The layout's toolbar becomes the action bar; the home arrow is handled in
        // onOptionsItemSelected.
        setSupportActionBar(findViewById(R.id.toolbar_r))
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * Показывает панель аудиоплеера
     *
     * @param positionInChapter - позиция в главе
     */
    private fun showAudioView(positionInChapter: Int) {
        // Playback starts before the play button is hidden and the player panel shown.
        engine?.playAudio(positionInChapter)
        hidePlayAudioButton()
        val audioPlayer = findViewById<PlayAudioView>(R.id.read_book_play_audio_view)
        audioPlayer?.visibility = View.VISIBLE
    }


    /** Обработка нажатий пунктов контекстного меню выделения */

    fun onContextualMenuItemClicked(item: MenuItem) {
        // Every item ends the action mode, which restores the status bar in onActionModeFinished;
        // play-audio starts from the last reported selection position and hides the toolbars
        // first.
        when (item.itemId) {
            R.id.action_choose_color ->
                onContextMenuClickListener?.onShowColorPickerClick(lastSelectionRange!!)
            R.id.action_share_text -> {
                onContextMenuClickListener?.onShareEvernoteClick(lastSelectionRange)
                if (mActionMode !== null) {
                    mActionMode!!.finish();
                }
            }
            R.id.action_play_audio -> {
                if (supportActionBar?.isShowing!!) {
                    showToolbars(false)
                }
                if (mActionMode !== null) {
                    mActionMode!!.finish();
                }
                showAudioView(lastSelectionPositionInChapter)
            }
        }
        if (mActionMode !== null) {
            mActionMode!!.finish();
        }

    }

    override fun onActionModeStarted(mode: ActionMode) {
        // The system selection menu is replaced by the reader's own items, each routed to
        // onContextualMenuItemClicked, which returns true to consume the click.
        if (mActionMode == null) {
            mActionMode = mode

            val menu = mode.menu
            menu.clear()
            menuInflater.inflate(R.menu.contextmenu_read_book, menu)
            for (i in 0 until menu.size()) {
                menu.getItem(i).setOnMenuItemClickListener { onContextualMenuItemClicked(it); true }
            }

            // Статус-бар становится прозрачным, прежний цвет запоминается
            mStartColor = window.statusBarColor
            window.statusBarColor = Color.TRANSPARENT
        }
        super.onActionModeStarted(mode)
    }

    override fun onActionModeFinished(mode: ActionMode) {
        // The saved color is restored only for the mode that was adopted; the field is cleared for
        // any finished mode.
        if (mActionMode != null) {
            window.statusBarColor = mStartColor
        }
        mActionMode = null
        super.onActionModeFinished(mode)
    }

    /******************************************************/

    /**
     * Показывает или скрывает окно с настройками текста.
     */
    private fun showTextSettings(show: Boolean) {
        // Each show builds a new popup, and callers toggle by checking the field for null; hiding
        // always clears it, which the tap, back and menu handlers read as closed.
        if (show) {
            textSettingsWindow = TextSettingsPopupWindow(this, textSettingsView)
            textSettingsWindow?.show(
                this@ReadHybridBookActivity,
                findViewById(R.id.content_view)
            )
        } else {
            if (textSettingsWindow != null) {
                textSettingsWindow?.dismiss()
            }
            textSettingsWindow = null
        }
    }

    private fun hidePlayAudioButton() {
        // The field is cleared even without a window, so callers can use null as the closed state.
        if (playAudioWindow != null) {
            playAudioWindow?.dismiss()
        }
        playAudioWindow = null
    }

    private fun setActivityColorTheme(colorTheme: Int?) {
        // The same theme color is applied to the page area and to the loading overlay.
        val backgroundColor = getBackgroundColorRes(colorTheme)
        val view = findViewById<RelativeLayout>(R.id.content_view)
        if (view != null) {
            view.setBackgroundResource(backgroundColor)
        }
        val view1 = findViewById<RelativeLayout>(R.id.progress_view)
        if (view1 != null) {
            view1.setBackgroundResource(backgroundColor)
        }
    }

    /**
     * Возвращает цвет фона для WebView, PhotoBrowserActivity и этого экрана
     *
     * @param colorTheme - цветовая тема: 0 - светлая, 1 - бежевая, 2 - тёмная
     * @return ID цвета для фона
     */
    private fun getBackgroundColorRes(colorTheme: Int?): Int {
        // Any value other than 0, 1 or 2, including null, falls back to the light background.
        var backgroundColorId = R.color.book_bg_light
        if (colorTheme == 0) {
            backgroundColorId = R.color.book_bg_light
        } else if (colorTheme == 1) {
            backgroundColorId = R.color.book_bg_beige
        } else if (colorTheme == 2) {
            backgroundColorId = R.color.book_bg_dark
        }
        return backgroundColorId
    }

    /* ------------------- CHANGE CHAPTER logic ------------------- */

    private fun loadChapter( index: Int, progress: Double, anchor: String?) {
        // Thin pass-through to the engine with this activity as context; progress and anchor are
        // passed unchanged.
        engine?.loadChapter(this, index, progress, anchor)
    }

    /**
     * Обновляет прогресс в нижней панели
     *
     * @param progress - текущий прогресс чтения по книге
     */
    private fun refreshProgress(progress: Int) {
        // Only the seek bar value is set here; its change listener updates the bottom panel's
        // text.
        findViewById<BookBottomView>(R.id.read_book_bottom_view)
            ?.seekBar
            ?.progress = progress
    }

    /**
     * Метод открывает заданную главу книги
     *
     * @param index              - индекс главы
     * @param percentInChapter   - процент от всей главы, на который следует перейти после загрузки
     * @param useBackOptions     - признак того, что надо сохранять возможность возврата на место до выбора
     * @param filePath           - адрес файла, который надо открыть
     * @param xPath              - путь к элементу, на который надо перейти
     */
    private fun openChapter(
        index: Int,
        percentInChapter: Double,
        useBackOptions: Boolean,
        filePath: String?,
        xPath: String?
    ) {
        // Negative indexes are ignored. The XPath is handed to the engine before loading, so the
        // new chapter can open at that element.
        if (index < 0) {
            return
        }
        engine?.currentXpath = xPath
        val chapterMetaData = engine?.getChapterMetaData(1)
        // A jump to another chapter with back options drops the neighbours from chaptersOnScreen,
        // swaps in the spare view, marks the visible slots empty, and slides the old view out and
        // the new one in; a higher index slides left, e.g. chapter 3 to 7 uses TO_LEFT.
        if (useBackOptions && chapterMetaData != null && index != chapterMetaData.chapterIndex) {
            removePrevAndNextFromChaptersOnScreen()
            val direction =
                if (index > chapterMetaData.chapterIndex) TO_LEFT else TO_RIGHT
            chaptersOnScreen.remove(pageWebViews[3]?.chapterIndex)
            switchBufferCurrent()
            pageWebViews[0]?.isReady = false
            pageWebViews[0]?.chapterIndex = -1
            pageWebViews[2]?.isReady = false
            pageWebViews[2]?.chapterIndex = -1
            pageWebViews[1]?.isReady = false
            pageWebViews[1]?.chapterIndex = -1
            if (pageWebViews[3] != null) {
                makeViewAnimation(pageWebViews[3]!!, HIDE, direction, null)
            }
            if (pageWebViews[1] != null) {
                makeViewAnimation(
                    pageWebViews[1]!!, APPEAR,
                    direction, webViewAnimationListener
                )
            }
            showProgressView(true)
            makeViewAnimation(
                findViewById<RelativeLayout>(R.id.progress_view),
                APPEAR, direction, null
            )
        }

        // Within the same chapter only the scroll position changes and nothing is reloaded.
        if (chapterMetaData != null && index == chapterMetaData.chapterIndex) {
            if (pageWebViews[1] != null) {
                engine?.goToPercentInCurrentChapter(pageWebViews[1]!!, percentInChapter)
            }
            return
        }

        // Loading shows the overlay, disables font buttons until the view is ready, and closes
        // text settings.
        showProgressView(true)
        disableFontSizeButtons()
        showTextSettings(false)

        // Without a file path the chapter is loaded by index at the given percent; with one, the
        // engine opens that file in the current view.
        if (filePath == null) {
            loadChapter(index, percentInChapter, null)
        } else {
            if (pageWebViews[1] != null) {
                engine?.loadChapterOrFile(
                    this, filePath,
                    pageWebViews[1]!!
                )
            }
        }
    }

    /**
     * метод загружает заданную главу книги
     *
     * @param index            - индекс главы
     * @param percentInChapter - процент от всей главы, на который следует перейти после загрузки
     */
    private fun backToChapter(index: Int, percentInChapter: Double) {
        // Unlike openChapter, the XPath is cleared, the engine's metadata is required, the spare
        // slot is emptied too, and loading goes through backToLoadedChapter; there is no path
        // without animation.
        if (index < 0) {
            return
        }

        engine?.currentXpath = null
        val chapterMetaData = engine?.getChapterMetaData(1) ?: return
        if (index == chapterMetaData.chapterIndex) {
            if (pageWebViews[1] != null) {
                engine?.goToPercentInCurrentChapter(pageWebViews[1]!!, percentInChapter)
            }
            return
        }

        removePrevAndNextFromChaptersOnScreen()

        val direction =
            if (index > chapterMetaData.chapterIndex) TO_LEFT else TO_RIGHT
        // Here the spare view is swapped in before its chapter leaves chaptersOnScreen, so the
        // index removed is that of the old current view.
        switchBufferCurrent()
        chaptersOnScreen.remove(pageWebViews[3]?.chapterIndex)
        pageWebViews[0]?.isReady = false
        pageWebViews[0]?.chapterIndex = -1
        pageWebViews[2]?.isReady = false
        pageWebViews[2]?.chapterIndex = -1
        pageWebViews[3]?.isReady = false
        pageWebViews[3]?.chapterIndex = -1
        pageWebViews[1]?.isReady = false
        if (pageWebViews[3] != null) {
            makeViewAnimation(pageWebViews[3]!!, HIDE, direction, null)
        }
        if (pageWebViews[1] != null) {
            makeViewAnimation(
                pageWebViews[1]!!, APPEAR,
                direction, webViewAnimationListener
            )
        }
        makeViewAnimation(
            findViewById<RelativeLayout>(R.id.progress_view),
            APPEAR, direction, null
        )

        disableFontSizeButtons()
        showTextSettings(false)
        engine?.backToLoadedChapter(this, index, percentInChapter)
    }

    /**
     * Удаляет из списка глав на экране предыдущую и следующую главы относительно текущей
     */
    private fun removePrevAndNextFromChaptersOnScreen() {
        // Chapters the engine sees as adjacent to the current one leave the set, so their views
        // can take new chapters.
        val iterator = chaptersOnScreen.iterator()
        while (iterator.hasNext()) {
            val chapterIndex = iterator.next()
            if ((engine?.chapterIsNext(chapterIndex) == true || engine?.chapterIsPrevious(chapterIndex) == true)) {
                iterator.remove()
            }
        }
    }

    /**
     * Открывает главу с закладкой
     */
    private fun openBookmark(index: Int, bookmarkModel: BookmarkModel) {
        // A bookmark in another chapter opens that chapter at the bookmark's percent and start
        // XPath; one in the current chapter only scrolls to the XPath.
        val chapterIndex = engine?.currentChapterIndex
        if (chapterIndex == null || index != chapterIndex) {
            openChapter(index, bookmarkModel.chapterPercent, true, null, bookmarkModel.startXPath)
        } else if (pageWebViews[1] != null) {
            engine?.goToXPath(pageWebViews[1]!!, bookmarkModel.startXPath)
        }
    }

    /**
     * Открывает указанную главу и прыгает на заданный участок главы
     */
    private fun goToNote(chapterIndex: Int, noteModel: NoteModel?) {
        // For another chapter the note is forced with !!, the chapter opens at the note's percent
        // and top XPath, and the note is queued for the ready callback; in the current chapter the
        // engine goes to the note directly.
        val index = engine?.currentChapterIndex
        if (index == null || chapterIndex != index) {
            openChapter(
                chapterIndex, noteModel?.chapterPercent!!, true, null,
                noteModel.topElementXPath
            )
            toNoteModel = noteModel
        } else if (noteModel != null && pageWebViews[1] != null) {
            engine?.goToNote(pageWebViews[1]!!, noteModel)
        }
    }

    /**
     * Показывает или скрывает панели (тулбар и нижнюю панель)
     */
    private fun showToolbars(visible: Boolean) {
        // The action bar, bottom panel and toolbar slide are switched together, and nothing
        // happens before the action bar exists.
        if (supportActionBar == null) {
            return
        }
        if (visible) {
            supportActionBar?.show()
            findViewById<BookBottomView>(R.id.read_book_bottom_view)?.show()
            showToolbar()
        } else {
            supportActionBar?.hide()
            findViewById<BookBottomView>(R.id.read_book_bottom_view)?.hide()
            hideToolbar()
        }
    }

    /**
     * При закрытии экрана пользователем останавливает аудио с сохранением прогресса
     */
    private fun onCloseActivityByUser() {
        // Audio is stopped with progress saved only while the player panel is visible; the screen
        // closes in any case.
        val audioPlayerLayout = findViewById<PlayAudioView>(R.id.read_book_play_audio_view)
        if (audioPlayerLayout != null && audioPlayerLayout.visibility == View.VISIBLE) {
            if (pageWebViews[1] != null) {
                engine?.stopAudioAndSaveBookProgress(this, pageWebViews[1]!!)
            }
        }
        finish()
    }

    private fun refreshBackToPositionButton() {
        // The button shows the saved book percent of the return place.
        if (backToPositionOptions == null) {
            findViewById<BookBottomView>(R.id.read_book_bottom_view)
                ?.showBackButton(false)
        } else {
            findViewById<BookBottomView>(R.id.read_book_bottom_view)
                ?.showBackButton(true)
            if (backToPositionOptions != null) {
                val backPercent = backToPositionOptions!!.backBookPercent
                findViewById<BookBottomView>(R.id.read_book_bottom_view)
                    ?.setPreviousProgress(backPercent)
            }
        }
    }

    /**
     * метод оценивает возможность увеличения и уменьшения размера шрифта и в соответствии с этим изменяет
     * состояние кнопок в текстовых настройках
     */
    private fun refreshFontSizeButtonsState() {
        // Each font button is enabled only if the engine is present and allows that direction.
        if (textSettingsView != null) {
            textSettingsView?.setIncreaseFontButtonEnabled(engine?.canIncreaseFontSize() == true)
        }
        if (textSettingsView != null) {
            textSettingsView?.setReduceFontButtonEnabled(engine?.canReduceFontSize() == true)
        }
    }

    /**
     * Отключает обе кнопки изменения размера шрифта
     */
    private fun disableFontSizeButtons() {
        textSettingsView?.disableFontButtons()
    }

    private fun deleteBookmarksByIds(bookmarksToDelete: ArrayList<Int>) {
        // An empty list is passed to the engine as well; the icon and page bookmarks are refreshed
        // afterwards.
        engine?.deleteBookmarksById(bookmarksToDelete)
        refreshBookmarkIcon()
        if (pageWebViews[1] != null) {
            engine?.updateBookmarks(pageWebViews[1]!!)
        }
    }

    private fun refreshBookmarkIcon() {
        // Posted so it runs after pending layout; when the engine is missing the icon is left
        // unchanged.
        val view = findViewById<RelativeLayout>(R.id.content_view)
        view?.post {
            val bookmarked = engine?.isBookmarked ?: return@post
            val bookmarkView = findViewById<BookmarkView>(R.id.read_book_bookmark)
            bookmarkView?.show(bookmarked)
        }
    }

    private fun showColorPicker(show: Boolean) {
        // Showing always builds a new window; onShowColorPickerClick toggles by checking the field
        // for null, and hiding clears it.
        if (show) {
            colorPickerWindow = ColorPickerPopupWindow(this, colorPickerView)
            colorPickerWindow?.show(
                this@ReadHybridBookActivity,
                findViewById(R.id.content_view)
            )
        } else {
            if (colorPickerWindow == null) {
                return
            }
            colorPickerWindow?.dismiss()
            colorPickerWindow = null
        }
    }

    /**
     * Скрывает всплывающее окно с названием заметки
     */
    private fun dismissNoteTitlePopup() {
        // A second call finds the field null and returns.
        if (noteTitlePopupWindow == null) {
            return
        }
        noteTitlePopupWindow?.dismiss()
        noteTitlePopupWindow = null
    }

    /**
     * проверяет находится ли точка по заданным координатам в области закладки
     *
     * @param pageX - координата X на странице
     * @param pageY - координата Y на странице
     * @return <b>true</b> - клик в закладке, <b>false</b> - клик мимо области закладки
     */
    private fun checkIfBookmarkClicked(pageX: Long, pageY: Long): Boolean {
        // Page coordinates are converted to a device point and tested against the bookmark view's
        // bounds; the engine and the view are both forced with !!.
        val point = engine?.webViewToDevicePoint(this@ReadHybridBookActivity, pageX.toInt(), pageY.toInt())
        return DisplayUtil.viewContainsPoint(
            this@ReadHybridBookActivity,
            findViewById<View>(R.id.read_book_bookmark)!!,
            point!!.x, point.y
        )
    }

    private fun restoreHistory(savedInstanceState: Bundle?) {
        // The restored stack's last entry becomes the return target and its book percent goes to
        // the back button, e.g. a last entry at 42 shows 42; an absent or empty list restores
        // nothing.
        if (savedInstanceState == null) {
            return
        }

        var list: ArrayList<HistoryEntry>? = savedInstanceState.getParcelableArrayList<HistoryEntry>("history")
        if (list == null) {
            list = ArrayList()
        }

        if (list.isEmpty()) {
            return
        }

        engine?.historyHandler?.addItems(list)

        val lastItem = list[list.size - 1]
        engine?.previousProgress = lastItem.progress
        backToPositionOptions = lastHistoryEntryOptions()
        findViewById<BookBottomView>(R.id.read_book_bottom_view)
            ?.showBackButton(true)
        findViewById<BookBottomView>(R.id.read_book_bottom_view)
            ?.setPreviousProgress(lastItem.progress)
    }

    /* ------------------- LISTENERS ------------------- */

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        //Если была нажата только кнопка меню
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            // Same order as a tap: the play button, then text settings, else the toolbars are
            // toggled; the key is consumed in all three cases.
            if (playAudioWindow != null) {
                hidePlayAudioButton()
            } else if (textSettingsWindow != null) {
                showTextSettings(false)
            } else {
                val actionBar = supportActionBar
                if (actionBar != null) {
                    showToolbars(!actionBar.isShowing)
                }
            }
            return true
        }
        return super.onKeyUp(keyCode, event)
    }

    /**
     * Загружает закэшированный текст главы в WebView, соответствующую положению главы
     * (предыдущая, текущая или следующая).
     *
     * @param filePath - путь к файлу главы
     */
    private fun onChapterDataCached(filePath: String) {
        // A chapter already in a view, one with no cached text, or one the engine has no metadata
        // for is skipped.
        if (engine == null) {
            return
        }
        val index = engine!!.getChapterIndex(filePath)
        if (chaptersOnScreen.contains(index)) {
            //значит, в одной из WebView уже есть эта глава
            return
        }
        val text = TextDataCacheUtils.getInstance().getChapterFromCache(filePath) ?: return
        val chapterMetaData: ChapterMetaData? = engine!!.getUsingChapterMetaDataForContentPath(filePath)
        if (chapterMetaData == null) {
            return
        }

        chapterMetaData.startParentParagraphXPath = null
        // The slot follows the engine's flags in the order current, previous, next; a chapter that
        // is none of these is dropped.
        val pageWebViewIndex = if (chapterMetaData.isCurrent) CURRENT
        else if (chapterMetaData.isPrevious) PREVIOUS
        else if (chapterMetaData.isNext) NEXT
        else -1

        if (pageWebViewIndex == -1) {
            return
        }

        // The view is blanked with about:blank, then the cached HTML is loaded with the chapter's
        // content path as base URL, so relative images and links resolve against it.
        pageWebViews[pageWebViewIndex]?.topElementXPath = null
        pageWebViews[pageWebViewIndex]?.loadUrl("about:blank")
        pageWebViews[pageWebViewIndex]?.loadDataWithBaseURL(
            engine!!.textContentPath,
            text,
            null,
            "UTF-8",
            null
        )

        // The chapter is recorded on the view and in chaptersOnScreen only after loading starts,
        // so a repeated broadcast for it returns early.
        pageWebViews[pageWebViewIndex]?.chapterIndex = chapterMetaData.chapterIndex

        chaptersOnScreen.add(index)
    }

    private inner class LoadChapterReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Broadcasts without FILE_PATH are ignored.
            val filePath = intent.getStringExtra("FILE_PATH")
                ?: return

            onChapterDataCached(filePath)

        }
    }

    /**
     * Сдвигает view по горизонтали: HIDE уводит его из центра, APPEAR выводит в центр,
     * direction задаёт направление сдвига.
     */
    private fun makeViewAnimation(
        view: View?,
        action: Int,
        direction: Int,
        animationListener: Animation.AnimationListener?
    ) {
        // Every call raises the touch blocker; the ready callback or the current view's animation
        // listener lowers it. The view is brought to the front before it moves.
        activateTouchBlocker(true)
        view?.bringToFront()
        var deltaX = 0
        var fromXDelta = 0

        // With width 1080: HIDE+TO_LEFT runs 0 → -1080, HIDE+TO_RIGHT 0 → 1080, APPEAR+TO_LEFT
        // 1080 → 0, APPEAR+TO_RIGHT -1080 → 0; any other direction value leaves the view still.
        when (direction) {
            TO_RIGHT -> {
                deltaX = view!!.width
            }
            TO_LEFT -> {
                deltaX = -view!!.width
            }
        }
        if (action == HIDE) {
            fromXDelta = 0
        } else if (action == APPEAR) {
            if (direction == TO_RIGHT) {
                fromXDelta = -view?.width!!
            } else if (direction == TO_LEFT) {
                fromXDelta = view?.width!!
            }
        }

        val animation: TranslateAnimation = TranslateAnimation(
            fromXDelta.toFloat(), (fromXDelta + deltaX)
                .toFloat(), 0f, 0f
        )
        animation.duration = PAGE_ANIMATION_DURATION

        // fillAfter keeps a hidden view drawn off-screen after the move; the offset and any
        // running animation are reset first so they do not add to this move.
        animation.fillAfter = true
        animation.setAnimationListener(animationListener)
        view?.translationX = 0F
        view?.clearAnimation()
        view?.startAnimation(animation)
    }

    /**
     * Сбрасывает {@link BackToPositionOptions} в {@code null}, убирая главу возврата из {@code chaptersOnScreen}
     */
    private fun resetBackToPositionOptions() {
        // The return chapter leaves chaptersOnScreen so its view can take new content.
        if (backToPositionOptions != null) {
            chaptersOnScreen.remove(backToPositionOptions!!.backChapterIndex)
        }
        backToPositionOptions = null
    }

    /**
     * Обновление BackToPositionOptions (сохранение информации о текущем состоянии)
     */
    private fun refreshBackToPositionOptions() {
        // Holds the current chapter index, percent in chapter and book percent; callers run it
        // before the jump, while the engine still describes the place being left.
        backToPositionOptions = BackToPositionOptions(
            engine?.currentChapterIndex!!,
            engine?.percentInCurrentChapter!!,
            engine?.chapterPercentInBook!!
        )
        // Every jump's starting place goes into the reading history, so back can go through it.
        engine?.historyHandler?.push(
            HistoryEntry(engine?.currentChapterIndex!!, engine?.percentInCurrentChapter!!.toFloat(), engine?.chapterPercentInBook!!)
        )
    }

    private fun lastHistoryEntryOptions(): BackToPositionOptions? =
        engine?.historyHandler?.getStackAsList()?.lastOrNull()?.let {
            BackToPositionOptions(it.chapterIndex, it.percentInChapter.toDouble(), it.progress)
        }

    /**
     * Активирует сенсорный блокировщик, занимающий весь экран
     */
    private fun activateTouchBlocker(activate: Boolean) {
        // Lowering the blocker is also when a pending server-progress dialog can appear and the
        // bookmark icon is refreshed.
        val blocker = findViewById<View>(R.id.touch_blocker)
        blocker?.setVisible(activate)
        if (!activate) {
            showChangeProgressWindow()
            refreshBookmarkIcon()
        }
    }

    /**
     * Показывает экран загрузки или плавно скрывает его
     */
    private fun showProgressView(show: Boolean) {
        findViewById<RelativeLayout>(R.id.progress_view)?.clearAnimation()
        // Calls that would not change visibility return early without touching the messages or
        // isNewChapter.
        if (show && findViewById<RelativeLayout>(R.id.progress_view)?.visibility == View.VISIBLE) {
            //уже крутится
            return
        }
        if (!show && findViewById<RelativeLayout>(R.id.progress_view)?.visibility != View.VISIBLE) {
            //уже не крутится
            return
        }

        findViewById<RelativeLayout>(R.id.progress_view)?.clearAnimation()

        // The loading text depends on the one-shot flag, which is cleared on every call that gets
        // this far.
        if (isNewChapter) {
            findViewById<TextView>(R.id.chapter_name)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.loading_message)?.text =
                resources.getString(R.string.hybrid_reader_loading_chapter)
        } else {
            findViewById<TextView>(R.id.chapter_name)?.visibility = View.GONE
            findViewById<TextView>(R.id.loading_message)?.text =
                resources.getString(R.string.hybrid_reader_loading)
        }
        isNewChapter = false

        // Showing is immediate; hiding plays the fade, whose end sets the overlay to GONE.
        if (show) {
            findViewById<RelativeLayout>(R.id.progress_view)?.visibility = View.VISIBLE

        } else {
            findViewById<RelativeLayout>(R.id.progress_view)?.startAnimation(hideAnimation)

        }
    }

    private fun processProgressFromServer(newItemProgress: ItemProgressModel) {
        // Percents are compared at one decimal by truncating value×10, e.g. local 45.37 and server
        // 45.31 both give 453 and count as equal, while 45.37 and 45.42 give 453 and 454 and the
        // server value is offered.
        if (((engine?.currentPercent)!! *10).toInt() == (newItemProgress.percent*10).toInt()) {
            //если процент прочитанного не изменился, то можно сразу завершить этот процесс
            return
        }
        loadedServerItemProgress = newItemProgress
        showChangeProgressWindow()
    }

    private fun showChangeProgressWindow() {
        // Called after the server answer and each time the touch blocker drops; the dialog waits
        // while the blocker is up, while one is already showing, or when nothing is pending.
        if (isFinishing) {
            return
        }
        avoidGetProgressFromServer = true
        if ((
                    updateReadingPlaceWindow?.isShowing()) ?: false) {
            return
        }
        if (loadedServerItemProgress == null) {
            return
        }
        val blocker = findViewById<View>(R.id.touch_blocker)
        if (blocker != null && blocker.visibility == View.VISIBLE) {
            return
        }

        val readingPlaceListener = object : UpdateReadingPlaceWindow.ReadingPlaceListener {
            // The server's book percent is mapped to a chapter and a percent within it, which then
            // opens with back options and paging direction 1.
            override fun onUpdateReadingPlace() {
                if (loadedServerItemProgress == null) {
                    return
                }
                val chapterPosition = engine?.getChapterFloatPercent(loadedServerItemProgress?.percent!!)
                engine?.getCurrentChapterTitlebyIndex(chapterPosition?.chapterIndex!!)
                engine?.setPagingDirection(1)
                openChapter(
                    chapterPosition?.chapterIndex!!,
                    chapterPosition.percentInChapter, true, null, null
                )
                loadedServerItemProgress = null
            }

            override fun onResumeCurrent() {
                loadedServerItemProgress = null
            }
        }

        // The dialog title is the chapter title with the percent truncated, e.g. 62.9 gives
        // "<title>(62%)"; a missing title or the text "null" leaves just "(62%)".
        var title =
            engine?.getCurrentChapterTitlebyIndex(engine?.getChapterFloatPercent(loadedServerItemProgress?.percent!!)?.chapterIndex!!)
        if (title == null || title.equals("null")) {
            title = ""
        }
        title += "(" + loadedServerItemProgress?.percent!!.toInt() + "%)"

        updateReadingPlaceWindow = UpdateReadingPlaceWindow(this, title, readingPlaceListener)
        // The toolbars are shown together with the dialog.
        showToolbars(true)
        updateReadingPlaceWindow?.show()
    }

    private inner class ChangeBackgroundColorListener(internal var colorTheme: Int) :
        View.OnClickListener {
        /**
         * The engine applies the theme to all four views, then the screen background follows.
         */
        override fun onClick(v: View) {
            engine?.changeBackgroundColor(pageWebViews, colorTheme)
            setActivityColorTheme(colorTheme)
        }
    }

    private inner class ChangeFontClickListener(internal var increase: Boolean) :
        View.OnClickListener {

        override fun onClick(v: View) {
            // The overlay's horizontal offset is reset before it is shown while the engine re-lays
            // out the views, and font buttons are then re-checked against the engine's limits.
            val progressView = findViewById<RelativeLayout>(R.id.progress_view)
            progressView?.translationX = 0F

            showProgressView(true)
            engine?.changeFont(pageWebViews, increase)
            refreshFontSizeButtonsState()
        }

    }

    /**
     * Показывает Toast об ошибке открытия книги
     */
    private fun showTroubleMessage() {
        Toast.makeText(
            this, R.string.hybrid_reader_error_opening_book_trouble,
            Toast.LENGTH_SHORT
        ).show()
    }

    override fun onLoginFinished(successful: Boolean) {
        // A failed login, or no current view, leaves the note manager's saved note unsent.
        if (successful && pageWebViews[1] != null) {
            noteManager?.createSavedEvernote(this@ReadHybridBookActivity, pageWebViews[1]!!)
        }
    }


    /** Обработчик пунктов контекстного меню выделения */

    inner class OnContextMenuClickListener :
        BookPageWebView.OnContextMenuClickListenerInterface {
        /**
         * Opening the selection menu hides the toolbars.
         */
        override fun onContextMenuShown() {
            showToolbars(false)
        }

        override fun onShowColorPickerClick(selectionRange: BookPageWebView.SelectionRange) {
            // The selection range is stored after the picker toggles, for the color callback in
            // initColorPickerView to use.
            hidePlayAudioButton()
            showColorPicker(colorPickerWindow == null)
            lastSelectionRange = selectionRange
        }

        override fun onShareEvernoteClick(selectionRange: BookPageWebView.SelectionRange?) {
            hidePlayAudioButton()
            // Blank or missing selections only show the empty-selection toast; others are passed
            // to the note manager with the current view.
            if (selectionRange?.selectedText != null && !selectionRange.selectedText!!.trim { it <= ' ' }.isEmpty()) {
                if (pageWebViews[1] != null) {
                    noteManager?.createEvernote(
                        this@ReadHybridBookActivity,
                        pageWebViews[1]!!,
                        selectionRange
                    )
                }
            } else {
                val toast =
                    Toast.makeText(
                        this@ReadHybridBookActivity,
                        R.string.hybrid_reader_dialog_note_empty_selection,
                        Toast.LENGTH_SHORT
                    )
                toast.show()
            }
        }
    }

    /* ------------------- SERVICE callbacks ------------------- */

    private inner class AudioServiceConnection : ServiceConnection {
        override fun onServiceConnected(componentName: ComponentName, iBinder: IBinder) {
            // The binder is cast to AudioService.LocalBinder, so this connection works only with
            // that service; the engine, bottom panel and player panel are wired to it.
            audioService = (iBinder as AudioService.LocalBinder).service
            engine?.setAudioService(audioService)

            val bookBottomView = findViewById<BookBottomView>(R.id.read_book_bottom_view)
            bookBottomView?.setAudioButtonsListener(this@ReadHybridBookActivity)

            val audioPlayerLayout = findViewById<PlayAudioView>(R.id.read_book_play_audio_view)
            audioPlayerLayout?.setAudioButtonListener(this@ReadHybridBookActivity)
            engine?.setAudioEventListener(findViewById<PlayAudioView>(R.id.read_book_play_audio_view)!!)
        }

        override fun onServiceDisconnected(componentName: ComponentName) {
            // On disconnect only the engine's service reference is cleared; the button listeners
            // stay.
            engine?.setAudioService(null)
        }
    }

    /**
     * Return place for the back button: chapter index, position in that chapter, and percent of
     * the book shown on the button.
     */
    private inner class BackToPositionOptions(
        val backChapterIndex: Int,
        val backChapterProgress: Double,
        val backBookPercent: Int
    )

    companion object {

        const val TAG: String = "read_activity"

        //const/Extra для Activity
        const val EXTRA_BOOK_ID: String = "EXTRA_BOOK_ID"

        //const for animation
        private const val PAGE_ANIMATION_DURATION = 400L
        /**
         * Direction and action codes lie apart from each other and from the slot indexes, so
         * makeViewAnimation can tell them apart.
         */
        private const val TO_LEFT = 201
        private const val TO_RIGHT = 202
        private const val HIDE =
            101 //чтобы скрыть TO_RIGHT или TO_LEFT, отсчитывая от CURRENT
        private const val APPEAR = 102 //для появления CURRENT

        //WebView const
        private const val PREVIOUS = 0
        private const val CURRENT = 1
        private const val NEXT = 2
        private const val BUFFER = 3

        /**
         * Opens the reader for a book id; a missing id makes onCreate show the error toast and
         * close.
         */
        fun startActivity(context: Context, bookId: Int) {
            val intent = Intent(context, ReadHybridBookActivity::class.java)
            intent.putExtra(EXTRA_BOOK_ID, bookId)
            context.startActivity(intent)
        }
    }
}
