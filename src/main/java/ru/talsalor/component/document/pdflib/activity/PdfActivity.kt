/*
 * Shows a locally stored PDF document one page at a time in a swipeable pager and keeps track of
 * how far the user has read it. onCreate reads the item id from the intent and loads the item in
 * the background. Only when the item exists and its file is on disk does it build the PageDrawer,
 * the fragment adapter, the action bar and the bottom seek bar. Saved progress is then turned into
 * a starting page, after which statistics collection begins; onPause saves the current percent and
 * stops collection, and onResume restarts it. Swipes, volume keys and the seek bar all move the
 * pager, and finish holds back the real close while PageDrawer still has renders running.
 */
package ru.talsalor.component.document.pdflib.activity

import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import io.jaldafen.android.Carrot
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

import java.io.File

import kotlin.math.roundToInt

import kotlinx.android.synthetic.main.activity_pdf.*

import org.koin.android.ext.android.inject

import ru.talsalor.R
import ru.talsalor.component.document.pdflib.DocumentsManager
import ru.talsalor.component.document.pdflib.fragment.PageFragment
import ru.talsalor.component.document.pdflib.tools.PageDrawer
import ru.talsalor.component.document.pdflib.view.BottomView
import ru.talsalor.component.document.pdflib.view.CustomViewPager
import ru.talsalor.data.model.db.StatBundleDbModel
import ru.talsalor.data.model.domain.ItemProgressModel
import ru.talsalor.data.model.presentation.ItemViewModel
import ru.talsalor.domain.common.ItemType
import ru.talsalor.domain.common.SourceType
import ru.talsalor.domain.interactors.interfaces.ProgressInteractor
import ru.talsalor.domain.interactors.interfaces.StatisticsInteractor
import ru.talsalor.domain.usecases.items.interfaces.GetItemsByIdsUseCase
import ru.talsalor.environment.receivers.NetworkStateReceiver
import ru.talsalor.extension.addTo
import ru.talsalor.other.rx.DisposableManager
import ru.talsalor.other.util.DebugUtil
import ru.talsalor.presentation.global.BaseActivity

class PdfActivity : BaseActivity(), PageFragment.OnPageInteractionListener,
    PageDrawer.RendersFinishedListener {
    /**
     * Stays null until onCreate's item load finds an existing file. The adapter count and the
     * bottom toolbar dereference it with !!, which holds because both are created only after it is
     * assigned.
     */
    var pageDrawer: PageDrawer? = null
        private set
    private var bottomView: BottomView? = null
    private var mDecorView: View? = null
    /**
     * True only between onResume and onPause. While it is false, volume keys fall through to the
     * default handling instead of turning pages.
     */
    private var activityIsActive = false
    /**
     * Non-null only once collection has started for the first time, so onResume restarts
     * collection only after that first start in onCreate.
     */
    private var statisticDisposable: Disposable? = null
    /**
     * These dependencies are resolved lazily by Koin on first access, not at construction.
     */
    val getItemsByIdsUseCase: GetItemsByIdsUseCase by inject()
    val networkStateReceiver: NetworkStateReceiver by inject()
    val statisticsInteractor: StatisticsInteractor by inject()
    val progressInteractor: ProgressInteractor by inject()
    /**
     * Owns the item-load and progress-restore subscriptions so that onDestroy can cancel them if
     * they are still running.
     */
    private val disposableManager = DisposableManager()
    private var itemModel: ItemViewModel? = null

    /**
     * Recomputed on every read and null until itemModel is loaded. A non-empty EXTRA_DOCUMENT_PATH
     * wins; otherwise DocumentsManager resolves the path from the item id.
     */
    private val filePath: String?
        get() {
            if (itemModel == null)
                return null
            var result: String? = intent.getStringExtra(EXTRA_DOCUMENT_PATH)
            if (result.isNullOrEmpty())
                result = DocumentsManager.getDocumentFilePath(this, itemModel!!.id)
            return result
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pdf)

        (findViewById<View>(R.id.pdf_pager) as CustomViewPager).offscreenPageLimit = 2
        pdf_pager.requestDisallowInterceptTouchEvent(false)
        (findViewById<View>(R.id.pdf_pager) as ViewPager).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            // Every page change, whether from a swipe, goToPage or the seek bar, arrives here. It
            // keeps PageDrawer's index, which getCurrentPercentInBook reads, in step with the seek
            // bar.
            override fun onPageSelected(index: Int) {
                pageDrawer?.currentPageIndex = index
                bottomView?.setProgress(index)
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })

        // -1 marks a missing extra, and the viewer closes before any loading starts.
        val itemId = intent.getIntExtra(EXTRA_DOCUMENT_ID, -1)
        if (itemId == -1) {
            finish()
            return
        }
        // The network is used as an extra source only while the connection is up; offline, the
        // item is read from the database alone.
        val type = if (networkStateReceiver.isInternetAvailable()) SourceType.DB_AND_NET else SourceType.DB
        // first(listOf()) takes only the first emission, or an empty list if the stream completes
        // without one, so an unknown id ends in finish below.
        val subscription = getItemsByIdsUseCase.execute(listOf(itemId), type)
            .subscribeOn(Schedulers.newThread())
            .first(listOf())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.isEmpty()) {
                    finish()
                    return@subscribe
                }
                itemModel = it.first()
                val filePath = filePath
                if (filePath == null) {
                    finish()
                    return@subscribe
                }
                // A missing file closes the viewer before PageDrawer exists, so finish sees a null
                // drawer and closes at once.
                val document = File(filePath)
                if (!document.exists()) {
                    finish()
                    return@subscribe
                }
                pageDrawer = PageDrawer(this, filePath)
                val mPagerAdapter = PageSlidePagerAdapter(supportFragmentManager)
                pdf_pager.adapter = mPagerAdapter
                pdf_pager.requestTransparentRegion(pdf_pager)
                initActionBar()

                //Initialization for hidding control toolbars on touching outside toolbars
                mDecorView = window.decorView
                showSystemUI()
                initBottomToolbar()
                showToolbars(true)
                val disposable = progressInteractor.getProgressForItem(itemModel?.id ?: -1, ItemType.DOCUMENT)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.isNotEmpty()) {
                        // Turns the stored percent into a page index, e.g. 50.0 percent of a
                        // 20-page document gives 10.0, rounded to index 10. The pager then
                        // animates there.
                        goToPage((it.first().percent / 100 * pageDrawer!!.documentPageCount.toDouble()).roundToInt())
                    }
                    // Collection starts on both the success and the error path, so a failed
                    // restore does not leave statistics switched off.
                    startStatisticsCollect()
                }, {
                    startStatisticsCollect()
                    DebugUtil.printStackTrace(it)
                })
                disposable.addTo(disposableManager)
                // The event is sent only when the tracking library has already been initialised.
                if (Carrot.isInit())
                    Carrot.trackEvent("Read_book", "{ \"itemId\" : $itemId }")


            }, {
                DebugUtil.printStackTrace(it)
            })
        subscription.addTo(disposableManager)
    }

    override fun onResume() {
        super.onResume()
        if (statisticDisposable != null) {
            startStatisticsCollect()
        }
        activityIsActive = true
    }

    /**
     * метод для запуска сбора статистики
     */
    private fun startStatisticsCollect() {
        // Prevents a second live collection. A new one is created only when there is none or the
        // previous one was disposed, as onPause does.
        if (statisticDisposable == null || statisticDisposable?.isDisposed == true) {
            itemModel?.also { item ->
                statisticDisposable = statisticsInteractor.startCollecting({
                    // The supplier builds a fresh bundle each time it is called, so it reports the
                    // page showing at that moment rather than at start-up.
                    StatBundleDbModel(
                        itemId = item.id,
                        itemType = ItemType.DOCUMENT.value,
                        itemPercent = getCurrentPercentInBook().coerceAtMost(100.0)
                    )
                })
                    .subscribe(
                        {/*nothing*/},
                        {
                            DebugUtil.printStackTrace(it)
                        }
                    )
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // statisticDisposable is set only once the stored progress has been restored.
        if (statisticDisposable != null) {
            // The timestamp is in whole seconds, from currentTimeMillis divided by 1000.
            progressInteractor.saveProgressForItem(
                ItemProgressModel(
                    itemId = itemModel?.id ?: -1,
                    itemType = ItemType.DOCUMENT.value,
                    percent = getCurrentPercentInBook(),
                    updatedAt = System.currentTimeMillis() / 1000
                )
            )
                .subscribeOn(Schedulers.io())
                // Not tied to disposableManager: onDestroy, which follows when the viewer is
                // closed, would cancel the save before it reaches the server.
                .subscribe(
                    {/*nothing*/},
                    {
                        DebugUtil.printStackTrace(it)
                    }
                )
        }
        activityIsActive = false
        // Disposing here makes the guard in startStatisticsCollect accept a restart on the next
        // onResume.
        statisticDisposable?.dispose()
    }

    override fun onDestroy() {
        statisticDisposable?.dispose()
        // Cancels the item load and the progress restore if the screen is destroyed before they
        // finish.
        disposableManager.dispose()
        super.onDestroy()
    }

    /**
     * Volume down moves one page forward and volume up one page back. Key-up events are also
     * consumed, so the system volume does not change while the viewer is active.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        val action = event.action
        when (event.keyCode) {
            KeyEvent.KEYCODE_VOLUME_DOWN -> {
                if (!activityIsActive) {
                    return super.dispatchKeyEvent(event)
                }
                if (action == KeyEvent.ACTION_DOWN) {
                    // Before an adapter is set, or after finish detaches it, the key is swallowed
                    // without paging. On the last page it is swallowed without moving.
                    if (pdf_pager.currentItem == (pdf_pager.adapter?.count ?: return true)
                        - 1
                    ) {
                        return true
                    }
                    goToPage(pdf_pager.currentItem + 1)
                }
                return true
            }
            KeyEvent.KEYCODE_VOLUME_UP -> {
                if (!activityIsActive) {
                    return super.dispatchKeyEvent(event)
                }
                if (action == KeyEvent.ACTION_DOWN) {
                    if (pdf_pager.currentItem == 0) {
                        return true
                    }
                    goToPage(pdf_pager.currentItem - 1)
                }
                return true
            }
            else -> return super.dispatchKeyEvent(event)
        }
    }

    private fun initActionBar() {

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = itemModel?.name
        //Give name to action bar
    }

    /**
     * Always animates; onPageSelected then updates the drawer index and the seek bar.
     */
    private fun goToPage(pageindex: Int) {
        (findViewById<View>(R.id.pdf_pager) as ViewPager).setCurrentItem(pageindex, true)
    }

    private fun initBottomToolbar() {
        bottomView = findViewById<View>(R.id.bottom_view) as BottomView
        // The maximum is the page count minus one, so seek bar values map directly to page
        // indexes, e.g. 0..19 for 20 pages.
        bottomView?.setMaxValue(pageDrawer!!.documentPageCount - 1)
        bottomView?.setProgress(0)
        bottomView?.setOnSeekBarChangeListener(object : BottomView.OnSeekBarChangeListener {
            override fun onProgressChanged(progress: Int, fromUser: Boolean) {}
            override fun onStartTrackingTouch() {}
            override fun onStopTrackingTouch() {
                // The pager jumps only when the thumb is released, not while it is being dragged.
                goToPage(bottomView!!.getProgress())
            }
        })
    }

    private fun showSystemUI() {
        // These flags let the content lay out behind the system bars but leave the bars visible.
        mDecorView?.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
    }

    private fun hideSystemUI() {
        // Hides the status and navigation bars; IMMERSIVE keeps them hidden until the user swipes
        // in from an edge.
        mDecorView?.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LOW_PROFILE or View.SYSTEM_UI_FLAG_IMMERSIVE)
    }

    /**
     * Every message this handler receives hides the system UI; only message 0 is ever sent to it.
     */
    private val mHideHandler = Handler(Handler.Callback {
        hideSystemUI()
        true
    })

    private fun delayedHide(delayMillis: Int) {
        // Clearing the pending message first makes repeated calls restart the delay instead of
        // queueing several hides.
        mHideHandler.removeMessages(0)
        mHideHandler.sendEmptyMessageDelayed(0, delayMillis.toLong())
    }

    private fun showToolbars(toBeShown: Boolean) {
        if (toBeShown) {
            supportActionBar?.show()
            bottomView?.show()
        } else {
            supportActionBar?.hide()
            bottomView?.hide()
        }
    }

    /**
     * Detaches the adapter and resets the drawer before closing. When renders are still running,
     * super.finish is skipped, and onNoRendersLeft calls finish again once they end.
     */
    override fun finish() {
        val mViewPager: ViewPager = pdf_pager
        mViewPager.adapter = null
        pageDrawer?.reset()
        if (pageDrawer == null || pageDrawer?.rendersInProgress == 0) {
            pageDrawer?.closeDocument()
            super.finish()
        }
        waitForDeath()
    }

    private fun waitForDeath() {
        pageDrawer?.setRendersFinishedListener(this)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        // When the window loses focus between calls to
        // show/hide then reset the timer.
        if (hasFocus) {
            // The system UI hides INITIAL_HIDE_DELAY milliseconds after the window gains focus.
            delayedHide(INITIAL_HIDE_DELAY)
        } else {
            mHideHandler.removeMessages(0)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            closeActivity()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Swiping between pages is allowed only while the current page reports isReset as true.
     */
    override fun onPageReset(isReset: Boolean) {
        pdf_pager.setPagingEnabled(isReset)
    }

    override fun onPageClick() {
        // While the navigation bar is not flagged as hidden, a tap hides it together with both
        // toolbars. Once it is hidden, taps only toggle the toolbars, based on the action bar's
        // state.
        if ((mDecorView!!.systemUiVisibility and View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
            hideSystemUI()
            showToolbars(false)
        } else {
            val actionBar = supportActionBar ?: return
            showToolbars(!actionBar.isShowing)
        }
    }

    private fun closeActivity() {
        finish()
    }

    override fun onNoRendersLeft() {
        finish()
    }

    fun getCurrentPercentInBook(): Double {
        // Page index times 100 divided by the page count, e.g. index 5 of 20 gives 25.0, and the
        // last of 20 pages gives 95.0. It returns 0.0 before a drawer exists.
        return (pageDrawer?.currentPageIndex?.toDouble() ?: 0.0) * 100 / (pageDrawer?.documentPageCount?.toDouble() ?: return 0.0)
    }

    /**
     * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page fragment reaches the
     * resumed state; the offscreen ones stay merely started.
     */
    private inner class PageSlidePagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm,
        FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
    ) {
        override fun getItem(position: Int): Fragment {
            // Each fragment receives its page index and the same document path.
            return PageFragment.newInstance(position, filePath ?: "")
        }

        override fun getCount(): Int {
            // Valid only because the adapter is created after pageDrawer is assigned.
            return pageDrawer!!.documentPageCount
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            return super.instantiateItem(container, position)
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            super.destroyItem(container, position, `object`);
        }
    }

    companion object {
        /**
         * Intent extra keys; the id is required, and the path is optional and overrides the
         * DocumentsManager lookup.
         */
        const val EXTRA_DOCUMENT_ID = "DOCUMENT_ID"
        const val EXTRA_DOCUMENT_PATH = "DOCUMENT_PATH"
        const val EXTRA_ACTION_BAR_BCKG_COLOR = "ACTION_BAR_BCKG_COLOR"
        const val EXTRA_ACTION_BAR_TEXT_COLOR = "ACTION_BAR_TEXT_COLOR"
        private val TAG = PdfActivity::class.java.name
        /**
         * In milliseconds, passed to delayedHide when the window gains focus.
         */
        private const val INITIAL_HIDE_DELAY = 300
    }
}
