/*
 * Covers the app's browser and two main-screen views under Robolectric in native graphics mode, so
 * views draw real pixels. The browser test routes to a URL on the test server, then reads the
 * WebView shadow's last URL and page client. The touch test feeds MotionEvents straight to the
 * listener. The main-screen test compares two drawn snowfall frames, registers an analytics
 * listener, and opens the vote window with the presenter's private handler called by reflection.
 */
package ru.talsalor.collection

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.RatingBar
import androidx.appcompat.widget.Toolbar
import com.github.terrakok.cicerone.Router
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import ru.talsalor.AppLauncher
import ru.talsalor.AppLauncher.waitUntil
import ru.talsalor.R
import ru.talsalor.Screens
import ru.talsalor.catalog.CatalogTestSupport
import ru.talsalor.catalog.CatalogTestSupport.activity
import ru.talsalor.catalog.CatalogTestSupport.shown
import ru.talsalor.component.internalbrowser.InternalBrowserFragment
import ru.talsalor.component.internalbrowser.InternalBrowserWebViewTouchListener
import ru.talsalor.component.main.MainScreenFragment
import ru.talsalor.domain.interactors.interfaces.AnalyticsInteractor
import ru.talsalor.environment.Settings
import ru.talsalor.presentation.view.VoteWindow
import ru.talsalor.presentation.view.snowfall.SnowfallView

/** The app's browser on a stand-in page, and the main screen's snowfall and vote window. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BrowserAndMainScreenTest {

    @After
    fun tearDown() = AppLauncher.reset()

    @Test
    fun internalBrowserShowsAStandInPageUnderItsTitleAndGoesBack() {
        CatalogTestSupport.signIn(CollectionTestSupport.EVA)
        // Any URL on the server will do; the shadow records the last URL given to the WebView,
        // which is checked below.
        val url = AppLauncher.server.baseUrl + "images/cover_101.png"
        CatalogTestSupport.koin().get<Router>().navigateTo(Screens.InternalBrowser(url, "Cover"))
        val browser = shown<InternalBrowserFragment>()
        // Gives the fragment time to load the page and show its progress view.
        AppLauncher.settle(300)
        val page = browser.requireView().findViewById<WebView>(R.id.internal_browser_web_view)
        assertEquals(url, shadowOf(page).lastLoadedUrl)
        assertTrue(page.settings.javaScriptEnabled)
        assertEquals("Cover", browser.requireView().findViewById<Toolbar>(R.id.internal_browser_toolbar).title)
        // The progress view stays until the page client reports the page finished; calling
        // onPageFinished by hand hides it.
        assertTrue(browser.requireView().findViewById<View>(R.id.internal_browser_progress).isShown)
        shadowOf(page).webViewClient.onPageFinished(page, url)
        assertFalse(browser.requireView().findViewById<View>(R.id.internal_browser_progress).isShown)

        // Back from the browser leads to the main screen.
        activity.onBackPressed()
        shown<MainScreenFragment>()
    }

    @Test
    fun thePageIsNotDraggedSidewaysAndMultiTouchIsEaten() {
        val listener = InternalBrowserWebViewTouchListener()
        val now = SystemClock.uptimeMillis()
        // The down event is passed on (false), and its position at x 10 becomes the reference.
        assertFalse(listener.onTouch(null, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10f, 20f, 0)))
        val move = MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 90f, 60f, 0)
        // The move from (10,20) to (90,60) is also passed on.
        assertFalse(listener.onTouch(null, move))
        // x is set back to the down's 10 while y keeps 60, so only vertical movement reaches the
        // page.
        assertEquals(10f, move.x)
        assertEquals(60f, move.y)
        val pointers = arrayOf(MotionEvent.PointerProperties().apply { id = 0 }, MotionEvent.PointerProperties().apply { id = 1 })
        val coordinates = arrayOf(MotionEvent.PointerCoords(), MotionEvent.PointerCoords())
        // An event with two pointers is consumed (true).
        val pinch = MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 2, pointers, coordinates, 0, 0, 1f, 1f, 0, 0, 0, 0)
        assertTrue(listener.onTouch(null, pinch))
    }

    /**
     * Draws the view into a new ARGB bitmap of its size, which holds real pixels only in native
     * graphics mode.
     */
    private fun frame(view: View) = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }

    @Test
    fun snowFallsOnTheMainScreenAndAVoteGoesToAnalyticsAndTheStorePage() {
        val main = CatalogTestSupport.signIn(CollectionTestSupport.EVA)
        val snow = main.requireView().findViewById<SnowfallView>(R.id.main_screen_snow)
        assertTrue(snow.isShown)
        val first = frame(snow)
        AppLauncher.settle(500)
        val later = frame(snow)
        // A single non-transparent pixel shows flakes are drawn, and a differing frame 500 ms
        // later shows they move.
        assertTrue((0 until first.width).any { x -> (0 until first.height).any { y -> first.getPixel(x, y) != 0 } })
        assertFalse(first.sameAs(later))

        // the vote window is for RETAIL builds only: this corporate build starts without it
        assertFalse(ShadowDialog.getLatestDialog() is VoteWindow)
        // The list is locked on both sides, because analytics events may arrive on another thread.
        val events = ArrayList<Pair<String, Map<String, Any>>>()
        CatalogTestSupport.koin().get<AnalyticsInteractor>().registerForEvents(object : AnalyticsInteractor.AnalyticEventListener {
            override fun identify(email: String) {}
            override fun onLogEvent(eventName: String, params: HashMap<String, Any>) { synchronized(events) { events.add(eventName to params) } }
        })
        // the window as a RETAIL start shows it, with the presenter's own answer to a vote
        val onVote = main.presenter.javaClass.getDeclaredMethod("onVoteStarsClicked", Int::class.javaPrimitiveType).apply { isAccessible = true }
        // The window's dependency comes from Koin, with its type inferred from showVoteWindow's
        // parameter; the lambda routes the stars to the presenter's handler.
        main.showVoteWindow(CatalogTestSupport.koin().get()) { stars -> onVote.invoke(main.presenter, stars) }
        AppLauncher.settle(300)
        val window = ShadowDialog.getLatestDialog() as VoteWindow
        assertTrue(window.isShowing)
        val stars = window.findViewById<RatingBar>(R.id.vote_rating_bar)
        // Fires the rating listener as a user choosing four stars would, with fromUser true.
        stars.onRatingBarChangeListener.onRatingChanged(stars, 4f, true)

        // A four-star vote closes the window and opens the store page.
        assertFalse(window.isShowing)
        assertEquals("market://details?id=ru.talsalor.talsalor_retail", shadowOf(activity).nextStartedActivity.dataString)
        // The rating arrives in the event as the string "4".
        waitUntil("the vote event") { synchronized(events) { events.any { it.first == "support_android__button-clicked-vote-form" && it.second["rating"] == "4" } } }
        // After a vote the window is no longer allowed to show.
        assertFalse(CatalogTestSupport.koin().get<Settings>().isAllowToShowVoteWindow)
    }
}
