/*
 * Tests the PDF viewer activity opened from a downloaded document's intent. openDocument first
 * saves progress of 0 through the ProgressInteractor, so every run starts on page 0. startViewer
 * asserts the intent's target and waits for the pager's adapter. page() waits for the PageFragment
 * whose "pageNum" argument matches and whose view exists. touch() builds a gesture, advancing the
 * main looper 20 ms per point. The tests cover page-bar jumps, progress reaching the server and
 * reopening there, swipes and the full-screen toggle.
 */
package ru.talsalor.reader

import android.os.SystemClock
import android.view.MotionEvent
import android.view.SurfaceView
import android.view.View
import android.widget.SeekBar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import ru.talsalor.AppLauncher
import ru.talsalor.R
import ru.talsalor.catalog.CatalogTestSupport
import ru.talsalor.component.document.pdflib.activity.PdfActivity
import ru.talsalor.component.document.pdflib.fragment.PageFragment
import ru.talsalor.component.document.pdflib.view.CustomViewPager
import ru.talsalor.data.model.domain.ItemProgressModel
import ru.talsalor.domain.common.ItemType
import ru.talsalor.domain.interactors.interfaces.ProgressInteractor
import ru.talsalor.environment.net.api.TalsalorApiInterface

/**
 * The PDF viewer on document 301 (the three-page Onboarding Handbook of the stand-in server),
 * downloaded and opened through its item card in the signed-in app; progress goes through the app's
 * own interactors.
 */
@RunWith(RobolectricTestRunner::class)
class PdfViewerTest {

    /**
     * startViewer replaces this on reopening, so pager() and page() always read the newest
     * activity.
     */
    private lateinit var controller: ActivityController<PdfActivity>

    @After
    fun tearDown() = AppLauncher.reset()

    /** Signs in, starts the document at its first page and opens it from its card. */
    private fun openDocument() {
        CatalogTestSupport.signIn()
        ReaderTestSupport.koin().get<ProgressInteractor>().saveProgressForItem(
            ItemProgressModel(DOCUMENT, ItemType.DOCUMENT.value, percent = 0.0, updatedAt = System.currentTimeMillis() / 1000)
        ).blockingAwait()
        startViewer(ReaderTestSupport.openDownloaded(DOCUMENT, ItemType.DOCUMENT))
    }

    private fun startViewer(intent: android.content.Intent) {
        assertEquals(PdfActivity::class.java.name, intent.component!!.className)
        controller = Robolectric.buildActivity(PdfActivity::class.java, intent).setup()
        // The adapter appears asynchronously, and reading its count before this wait would
        // dereference null.
        AppLauncher.waitUntil("the pages") { pager().adapter != null }
    }

    private fun pager() = controller.get().findViewById<CustomViewPager>(R.id.pdf_pager)

    private fun page(index: Int): View {
        // The pager creates page fragments lazily. Waiting for both the fragment and its view
        // keeps requireView() below from throwing.
        AppLauncher.waitUntil("page $index") {
            controller.get().supportFragmentManager.fragments.any { it is PageFragment && it.requireArguments().getInt("pageNum") == index && it.view != null }
        }
        return controller.get().supportFragmentManager.fragments
            .first { it is PageFragment && it.requireArguments().getInt("pageNum") == index }.requireView()
    }

    /** A touch gesture through the points given, 20 ms apart. */
    private fun touch(view: View, vararg points: Pair<Float, Float>) {
        val down = SystemClock.uptimeMillis()
        points.forEachIndexed { i, (x, y) ->
            val action = when (i) { 0 -> MotionEvent.ACTION_DOWN; points.lastIndex -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
            // Every event shares one downTime, so they form a single gesture, and each event's
            // time is 20 ms after the previous one.
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20L, action, x, y, 0))
            // Idling the main looper between events lets queued handlers run, such as the pager's
            // scrolling.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
        }
    }

    @Test
    fun opensAtTheFirstPageJumpsWithThePageBarAndReopensThere() {
        openDocument()
        val activity = controller.get()
        assertEquals(3, pager().adapter!!.count)
        assertEquals("Onboarding Handbook", activity.supportActionBar!!.title)

        page(0)
        assertEquals(0, pager().currentItem)

        // The page bar's end goes to the last page.
        val bar = activity.findViewById<SeekBar>(R.id.pdf_bottom_seek_bar)
        // With three pages the maximum is 2, so bar positions are zero-based page indices.
        assertEquals(2, bar.max)
        touch(bar, bar.width - 1f to bar.height / 2f, bar.width - 1f to bar.height / 2f)
        assertEquals(2, pager().currentItem)
        // The label is one-based, so index 2 reads "3 of 3".
        assertEquals("3 of 3", activity.findViewById<android.widget.TextView>(R.id.pdf_bottom_page_text).text.toString())

        // Closing saves the page through the app's progress, on the server too; the viewer reopens there.
        controller.pause().stop().destroy()
        val api = ReaderTestSupport.koin().get<TalsalorApiInterface>()
        AppLauncher.waitUntil("the progress on the server") {
            // For index 2 of 3 pages the expected percent is 2 × 100 / 3 ≈ 66.67. The comparison
            // is exact, so the viewer's value must come out to the same double.
            api.getProgress(DOCUMENT).blockingGet().firstOrNull()?.position?.percent == 200.0 / 3
        }
        startViewer(ReaderTestSupport.openFromCard())
        AppLauncher.waitUntil("reopened on the last page") { pager().currentItem == 2 }
    }

    @Test
    fun aSwipeTurnsThePageAndATapTogglesFullScreen() {
        openDocument()
        val activity = controller.get()
        val pager = pager()
        val y = pager.height / 2f
        // The finger moves from 90% to 10% of the pager's width, a right-to-left swipe that should
        // advance exactly one page.
        touch(pager, pager.width * 0.9f to y, pager.width * 0.7f to y, pager.width * 0.4f to y, pager.width * 0.1f to y)
        assertEquals(1, pager.currentItem)
        assertEquals(1, activity.pageDrawer!!.currentPageIndex)

        val surface = page(1).findViewById<SurfaceView>(R.id.view_surface_page)
        // A tap with equal down and up points hides the action bar and bottom bar and sets the
        // full-screen system UI flag.
        touch(surface, 50f to 50f, 50f to 50f)
        AppLauncher.settle(500)
        assertFalse(activity.supportActionBar!!.isShowing)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.bottom_view).visibility)
        assertTrue(activity.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_FULLSCREEN != 0)

        // A second tap on the same spot must bring both bars back.
        touch(surface, 50f to 50f, 50f to 50f)
        AppLauncher.settle(500)
        assertTrue(activity.supportActionBar!!.isShowing)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.bottom_view).visibility)
    }

    private companion object {
        const val DOCUMENT = 301
    }
}
