/*
 * Renders pages of one PDF file onto SurfaceHolder surfaces through PdfiumCore, starting a new
 * background task only while no other task is recorded as running. Callers queue requests with
 * renderPage, one per page index. processNextRender drops requests more than two pages from
 * currentPageIndex, then starts the current page or the nearest queued neighbour. A finished task
 * clears itself from the shared maps, counts one opened page and starts the next request. Once
 * more than twenty pages have been opened, the document is closed and reopened before the next
 * render.
 */
package ru.talsalor.component.document.pdflib.tools

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.os.AsyncTask
import android.util.SparseArray
import android.view.SurfaceHolder
import com.shockwave.pdfium.PdfDocument
import com.shockwave.pdfium.PdfiumCore
import java.io.FileInputStream
import java.io.IOException
import ru.talsalor.other.util.DebugUtil

class PageDrawer
/**
 * Класс для отрисовки страниц PDF
 */
(context: Context,
 /** Путь к файлу */
 private val filePath: String) {

    /** Кол-во страниц в документе  */
    var documentPageCount = 0
        // Set from the document when it opens; if opening throws, it keeps its previous value.
        private set
    /** Поток на открытие файла  */
    private var mDocFileStream: FileInputStream? = null
    /** Открытый документ  */
    private var mPdfDoc: PdfDocument? = null
    // Incremented once per finished or cancelled task and reset to zero by openDocument.
    // processNextRender compares it against MAX_RENDERED_PAGES_COUNT.
    internal var openedPageCounter = 0

    // Set in onPreExecute and cleared in onFinishTask; while it is non-null, processNextRender
    // starts nothing.
    private var renderPageTask: RenderPageTask? = null
    private var rendersFinishedListener: RendersFinishedListener? = null

    // Holds indices marked as not reset; an index absent here counts as reset.
    private val zoommedPages = HashSet<Int>()
    // Pending requests keyed by page index; a later request for the same index replaces the
    // earlier one.
    private val pagesForLoad = SparseArray<Page>()

    /** Текущая страница  */
    var currentPageIndex: Int? = 0

    // Running tasks keyed by page index; rendersInProgress reports how many there are.
    private val activeTasks = SparseArray<RenderPageTask>()

    private val mPdfCore: PdfiumCore

    // Per-page one-shot listeners, removed after the first completion callback.
    private val renderListeners = SparseArray<RenderListener>()

    val rendersInProgress: Int
        get() = activeTasks.size()

    init {
        mPdfCore = PdfiumCore(context.applicationContext)
        // The document is opened straight away, so the page count and size queries work right
        // after construction if opening succeeded.
        openDocument()
    }

    fun setRendersFinishedListener(rendersFinishedListener: RendersFinishedListener) {
        this.rendersFinishedListener = rendersFinishedListener
    }

    // Clears only pending requests; running tasks and registered listeners stay.
    fun reset() {
        pagesForLoad.clear()
    }

    private fun openDocument() {
        try {
            openedPageCounter = 0
            mDocFileStream = FileInputStream(filePath)
            mPdfDoc = mPdfCore.newDocument(mDocFileStream!!.fd)

            documentPageCount = mPdfCore.getPageCount(mPdfDoc!!)
        } catch (e: IOException) {
            // The stream is closed only when no document was created from it, so an opened
            // document keeps its descriptor.
            DebugUtil.printStackTrace(e)
            if (mPdfDoc == null) {
                try {
                    mDocFileStream?.close()
                } catch (ignored: IOException) {
                }
            }
        }

    }

    /**
     * Команда на отрисовку страницы
     *
     * @param pageIndex        индекс страницы
     * @param surfaceHolder    холдер
     * @param rectPage         область отрисовки
     * @param renderListener   слушатель
     * @param waitForRender    нужно ли ожидать завершения отрисовки
     * @param resetBeforeRender нужно ли сбросить позицию\зум через rectPage перед рендом страницы
     */
    fun renderPage(pageIndex: Int,
                   surfaceHolder: SurfaceHolder,
                   rectPage: Rect,
                   renderListener: RenderListener?,
                   waitForRender: Boolean,
                   resetBeforeRender: Boolean) {


        // Requests outside the window of current page ±2 are ignored, and so is their listener.
        if (!needToLoadPage(pageIndex)) return

        if (renderListener != null)
            renderListeners.put(pageIndex, renderListener)

        pagesForLoad.put(pageIndex, Page(pageIndex, surfaceHolder, rectPage, waitForRender, resetBeforeRender))

        processNextRender()
    }

    private fun processNextRender() {
        // Running tasks are capped by the count in activeTasks, checked before anything else.
        if (activeTasks.size() > MAX_RENDER_TASKS_AT_ONE_TIME) return

        if (renderPageTask != null) return

        if (pagesForLoad.size() == 0) return

        // With the limit of 20, the reopen happens once the 21st page has been counted, before the
        // next render starts.
        if (openedPageCounter > MAX_RENDERED_PAGES_COUNT) {
            reinitDocument()
        }

        //удаляем все что не входит в диапазон
        val indexRemoveArray = ArrayList<Int>()
        // Keys are collected first and removed afterwards, so the SparseArray is not changed while
        // it is being indexed.
        val pagesCount = pagesForLoad.size()

        if (pagesCount > 0) {
            var i = 0

            do {
                val key = pagesForLoad.keyAt(i)
                if (!needToLoadPage(key)) {
                    indexRemoveArray.add(key)
                }
            } while (++i < pagesCount)
        }
        for (index in indexRemoveArray) {
            pagesForLoad.remove(index)
        }

        // Start rendering current page
        val currentPage = pagesForLoad.get(currentPageIndex!!)
        // Search order is current, +1, −1, +2, −2. For example, with currentPageIndex 5 and
        // pending pages 3 and 7, page 7 starts first. Only one request starts per call.
        if (currentPage != null) {
            startRenderTask(currentPage)
            return
        }

        var i = 1
        // Start render next or previous page
        do {
            val nextPage = pagesForLoad.get(currentPageIndex!! + i)
            if (nextPage != null) {
                startRenderTask(nextPage)
                return
            }

            val prevPage = pagesForLoad.get(currentPageIndex!! - i)
            if (prevPage != null) {
                startRenderTask(prevPage)
                return
            }

        } while (++i <= 2)
    }

    /**
     * Проверяет действительно нужно ли нам рендерить страницу (если пролистели то ненужно).
     */
    private fun needToLoadPage(pageIndex: Int): Boolean {
        // With currentPageIndex 5, this accepts pages 3 through 7 inclusive.
        return pageIndex >= currentPageIndex!! - 2 && pageIndex <= currentPageIndex!! + 2
    }

    private fun startRenderTask(page: Page) {
        // executeOnExecutor runs onPreExecute on the calling thread before returning, so
        // renderPageTask is already set when processNextRender returns.
        RenderPageTask(page, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    @SuppressLint("StaticFieldLeak")
    private class RenderPageTask(
            private val page: Page,
            pageDrawer: PageDrawer
    ) : AsyncTask<Void, Void, Boolean>(), PdfiumCore.CoreListener {
        private val pageDrawer: PageDrawer

        init {
            this.pageDrawer = pageDrawer
        }

        override fun onPreExecute() {
            super.onPreExecute()
            pageDrawer.renderPageTask = this
            pageDrawer.activeTasks.put(page.pageIndex, this)

            // The core callback is registered only for pages that have a render listener;
            // otherwise onPageRendered is never wired for this task.
            if (pageDrawer.renderListeners.get(page.pageIndex) != null) {
                pageDrawer.mPdfCore.addCoreListener(page.pageIndex, this)
            }
        }

        override fun doInBackground(vararg params: Void): Boolean? {
            // A negative index skips rendering, but onPostExecute still finishes the task and
            // moves on to the next request.
            if (page.pageIndex < 0) return false

            val pageRect = page.pageRect

            System.currentTimeMillis()

            pageDrawer.loadPage(page.pageIndex)

            // resetPageFit rewrites the caller's Rect in place, so the render below uses the
            // fitted bounds.
            if (page.isResetBeforeRender)
                pageDrawer.resetPageFit(page.pageIndex, page.pageRect, page.surfaceHolder)

            pageDrawer.mPdfCore.renderPage(pageDrawer.mPdfDoc, page.surfaceHolder.surface,
                    page.pageIndex,
                    pageRect.left,
                    pageRect.top,
                    pageRect.width(),
                    pageRect.height(), page.isWaitForRender)

            return true
        }

        override fun onPostExecute(aBoolean: Boolean?) {
            super.onPostExecute(aBoolean)
            onFinishTask()
            // The next queued page is started only on normal completion; onCancelled does not
            // trigger the next render.
            pageDrawer.processNextRender()
        }

        override fun onCancelled() {
            super.onCancelled()
            onFinishTask()
        }

        private fun onFinishTask() {
            pageDrawer.renderPageTask = null
            pageDrawer.mPdfCore.removeCoreListener(page.pageIndex)
            if (pageDrawer.activeTasks.get(page.pageIndex) != null) {
                pageDrawer.activeTasks.remove(page.pageIndex)
            }

            // A request for the same index that was queued while this task was running is kept.
            if (pageDrawer.pagesForLoad.get(page.pageIndex) === page)
                pageDrawer.pagesForLoad.remove(page.pageIndex)

            // Cancelled tasks are counted too, so they also bring the document reopen closer.
            pageDrawer.openedPageCounter++

            if (pageDrawer.pagesForLoad.size() == 0 && pageDrawer.activeTasks.size() == 0) {
                // Fires only when nothing is pending and nothing is running.
                if (pageDrawer.rendersFinishedListener != null) {
                    pageDrawer.rendersFinishedListener!!.onNoRendersLeft()
                }
            }
        }

        override fun onPageRendered() {
            if (pageDrawer.renderListeners.get(page.pageIndex) == null)
                return

            // The listener fires once and is then removed, so a later render of the same page
            // needs a new listener.
            pageDrawer.renderListeners.get(page.pageIndex).onRenderCompleted()
            pageDrawer.renderListeners.remove(page.pageIndex)
        }
    }

    /**
     * Команда на закрытие документа
     */
    fun closeDocument() {
        try {
            if (mPdfDoc != null && mDocFileStream != null) {
                mPdfCore.closeDocument(mPdfDoc!!)
                mDocFileStream!!.close()
            }
        } catch (e: IOException) {
            DebugUtil.printStackTrace(e)
        }

    }

    fun reinitDocument() {
        try {
            // mPdfDoc is nulled before the stream is closed, so a failing close still leaves
            // openDocument to create a new document.
            if (mPdfDoc != null && mDocFileStream != null) {
                mPdfCore.closeDocument(mPdfDoc!!)
                mPdfDoc = null
                mDocFileStream!!.close()
            }
        } catch (e: IOException) {
            DebugUtil.printStackTrace(e)
        }

        openDocument()
    }

    /**
     * Вписывает страницу в прямоугольник
     *
     * @param pageIndex индекс страницы
     * @param rect  прямоугольник
     * @param holder  холдер
     */
    fun resetPageFit(pageIndex: Int, rect: Rect, holder: SurfaceHolder) {

        // Page sizes are Float, so the aspect ratio comparisons below use float division.
        val pageWidth = mPdfCore.getPageWidth(mPdfDoc!!, pageIndex)
        val pageHeight = mPdfCore.getPageHeight(mPdfDoc!!, pageIndex)
        val surfaceHolderWidth = holder.surfaceFrame.width()
        val surfaceHolderHeight = holder.surfaceFrame.height()
        val srcWidth = surfaceHolderWidth.toFloat()
        val srcHeight = surfaceHolderHeight.toFloat()

        // For a portrait surface, the page is fitted whole. For example, on a 1080×1920 surface a
        // 600×800 page takes the else branch: scaled height 1440, top 240, bottom 1680, right
        // 1080.
        if (srcWidth < srcHeight) {
            if (pageWidth / pageHeight < srcWidth / srcHeight) {
                val scaledWidth = pageWidth * (srcHeight / pageHeight)
                rect.top = 0
                rect.left = (srcWidth - scaledWidth).toInt() / 2
                rect.right = (rect.left + scaledWidth).toInt()
                rect.bottom = srcHeight.toInt()
            } else {
                val scaledHeight = pageHeight * (srcWidth / pageWidth)
                rect.left = 0
                rect.top = (srcHeight - scaledHeight).toInt() / 2
                rect.bottom = (rect.top + scaledHeight).toInt()
                rect.right = srcWidth.toInt()
            }
        } else if (pageWidth > pageHeight) {
            val scaledWidth = pageWidth * (srcHeight / pageHeight)
            rect.top = 0
            rect.left = (srcWidth - scaledWidth).toInt() / 2
            rect.right = (rect.left + scaledWidth).toInt()
            rect.bottom = srcHeight.toInt()
        } else {
            // Otherwise the page is fitted to the width. For example, on a 1920×1080 surface a
            // 600×800 page gets bottom 2560, taller than the surface.
            rect.left = 0
            rect.top = 0
            rect.bottom = (rect.top + pageHeight * (srcWidth / pageWidth)).toInt()
            rect.right = srcWidth.toInt()
        }

        // A refit removes the page from zoommedPages.
        setPageReset(pageIndex, true)
    }

    fun isPageReset(pageIndex: Int): Boolean {
        return !zoommedPages.contains(pageIndex)
    }

    // Passing false marks the page as zoomed; passing true unmarks it.
    fun setPageReset(pageIndex: Int, isReset: Boolean) {
        if (!isReset) {
            zoommedPages.add(pageIndex)
        } else {
            if (zoommedPages.contains(pageIndex)) {
                zoommedPages.remove(pageIndex)
            }
        }
    }

    /**
     * Получить ширину страницы
     *
     * @param pageIndex индекс страницы
     * @return ширина в px
     */
    fun getPageWidth(pageIndex: Int): Float {
        return mPdfCore.getPageWidth(mPdfDoc!!, pageIndex)
    }

    /**
     * Получить высоту страницы
     *
     * @param pageIndex индекс страницы
     * @return высота в px
     */
    fun getPageHeight(pageIndex: Int): Float {
        return mPdfCore.getPageHeight(mPdfDoc!!, pageIndex)
    }

    private fun loadPage(pageIndex: Int) {

        // Returns when the index is outside 0..count−1, when no document is open, or when the
        // document already reports the page. Only unopened pages reach openPage.
        if (pageIndex < 0 || pageIndex > documentPageCount - 1 || mPdfDoc?.hasPage(pageIndex) != false) return

        System.currentTimeMillis()

        mPdfCore.openPage(mPdfDoc!!, pageIndex)
    }

    // Immutable request record; pageRect is the caller's Rect and may be overwritten by
    // resetPageFit.
    class Page(val pageIndex: Int, val surfaceHolder: SurfaceHolder, val pageRect: Rect, val isWaitForRender: Boolean, val isResetBeforeRender: Boolean)

    companion object {

        private val MAX_RENDER_TASKS_AT_ONE_TIME = 5
        private val MAX_RENDERED_PAGES_COUNT = 20
        private val TAG = PageDrawer::class.java.name
    }

    // Invoked from onFinishTask once both the pending queue and the running tasks are empty.
    interface RendersFinishedListener {
        fun onNoRendersLeft()
    }

    interface RenderListener {
        fun onRenderCompleted()
    }
}
