/*
 * Shows one PDF page on a SurfaceView and lets the user pinch-zoom, pan, double-tap to reset and
 * tap it. Drawing is handed to the PageDrawer owned by the hosting PdfActivity. Each render passes
 * the page index, the surface holder and mPageRect, which is the page's on-screen rectangle; the
 * gesture handlers change mPageRect before each render. Surface callbacks record the screen bounds
 * and trigger a reset render. The per-page reset flag lives in the drawer, and taps and reset
 * state go to the host activity when it implements OnPageInteractionListener.
 */
package ru.talsalor.component.document.pdflib.fragment

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.os.Bundle
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import kotlin.math.max
import ru.talsalor.R
import ru.talsalor.extension.lifecycleActivity
import ru.talsalor.component.document.pdflib.activity.PdfActivity
import ru.talsalor.component.document.pdflib.tools.PageDrawer

class PageFragment : Fragment(), PageDrawer.RenderListener {

    /**
     * Read from the fragment arguments and used as the key for every render call and for the
     * drawer's reset flag.
     */
    private var mCurrentPageIndex: Int = 0

    // file path of the file
    private var filePath: String? = null
    private var surfaceView: SurfaceView? = null

    // page
    private val mPageRect = Rect()
    /**
     * Float copy of mPageRect, needed because Matrix.mapRect works only on RectF; it is copied
     * back after each zoom step.
     */
    private val mPageRectF = RectF()

    // screen
    private val mScreenRect = Rect()

    /**
     * Set by the surface callbacks; renderPage dereferences it with !!, so rendering assumes
     * surfaceCreated or surfaceChanged has already run.
     */
    private var mPdfSurfaceHolder: SurfaceHolder? = null
    private var mListener: OnPageInteractionListener? = null

    /**
     * Set and cleared by the surface callbacks; onScale, onScroll and onFling return false while
     * it is false.
     */
    private var isSurfaceCreated = false

    // gesture
    private var isScaling = false
    /**
     * Both detectors are built in onCreateView, and the touch listener uses them with !!.
     */
    private var mZoomingDetector: ScaleGestureDetector? = null
    private var mSlidingDetector: GestureDetector? = null

    // transform
    private val mTransformMatrix = Matrix()

    private var pageBitmap: Bitmap? = null
    private var pageBitmapReady = false

    // Returns the active PageDrawer from the parent activity, or null if unavailable.
    private val pageDrawer: PageDrawer?
        get() {
            val activity = lifecycleActivity
            // Returns null when the host is not a PdfActivity; renderPage then does nothing, but
            // isPageReset and setPageReset require a drawer.
            return (activity as? PdfActivity)?.pageDrawer
        }

    private val isPageReset: Boolean
        get() = pageDrawer!!.isPageReset(mCurrentPageIndex)

    private fun setPageReset(isReset: Boolean) {
        pageDrawer!!.setPageReset(mCurrentPageIndex, isReset)
    }

    companion object {
        private const val TAG = "TAG"
        private const val ARG_PAGE_NUM = "pageNum"
        private const val ARG_FILE_PATH = "filePath"

        /**
         * Values go through the arguments Bundle, which Android restores when it recreates the
         * fragment, so onCreate can read them again.
         */
        fun newInstance(pageNum: Int, path: String): PageFragment {
            val fragment = PageFragment()
            val args = Bundle()

            args.putInt(ARG_PAGE_NUM, pageNum)
            args.putString(ARG_FILE_PATH, path)

            fragment.arguments = args
            return fragment
        }
    }

    interface OnPageInteractionListener {
        // called on a single tap on the page
        fun onPageClick()

        // called with the current reset state of the page
        fun onPageReset(isReset: Boolean)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments the index stays 0 and filePath stays null.
        if (arguments != null) {
            mCurrentPageIndex = requireArguments().getInt(ARG_PAGE_NUM)
            filePath = requireArguments().getString(ARG_FILE_PATH)
            pageBitmap = null
            pageBitmapReady = false
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_pdf_page, container, false)
        surfaceView = view.findViewById<View>(R.id.view_surface_page) as SurfaceView

        // Consume the touch event whenever a detector handled it or the page is not reset.
        surfaceView?.setOnTouchListener { _, event ->
            val zoomingResponded = mZoomingDetector!!.onTouchEvent(event)
            // While a pinch is active the sliding detector gets no events, so the two fingers are
            // not also handled as a scroll.
            val slidingResponded = if (isScaling) false else mSlidingDetector!!.onTouchEvent(event)
            // The non-short-circuit `or` does not matter here, because both detectors already ran.
            // A zoomed or panned page consumes every touch, so parent views do not receive it.
            zoomingResponded or slidingResponded or !isPageReset
        }

        surfaceView?.holder?.apply {
            addCallback(object : SurfaceHolder.Callback {
                override fun surfaceCreated(holder: SurfaceHolder) {
                    // now surface view is created we can draw the page on this surface
                    isSurfaceCreated = true
                    pageBitmapReady = false
                    initPage(holder)
                }

                override fun surfaceChanged(
                    holder: SurfaceHolder, format: Int,
                    width: Int, height: Int
                ) {
                    initPage(holder)
                }

                override fun surfaceDestroyed(holder: SurfaceHolder) {
                    isSurfaceCreated = false
                }

                private fun initPage(holder: SurfaceHolder) {
                    updateSurface(holder)
                    // Both creation and a size change re-render in the reset state without
                    // waiting, so the page goes back to its base layout whenever the surface
                    // geometry changes.
                    renderPage(resetBeforeRender = true, waitForRender = false)
                }
            })
        }

        mZoomingDetector = ScaleGestureDetector(requireContext(), ZoomingDetector())
        mSlidingDetector = GestureDetector(requireContext(), SlidingDetector())

        return view
    }

    private fun updateSurface(holder: SurfaceHolder) {
        mPdfSurfaceHolder = holder
        // These screen bounds are the limits used for clamping scrolls and for the flip and reset
        // checks.
        mScreenRect.set(holder.surfaceFrame)
    }

    private fun onPageClick() {
        mListener?.onPageClick()
    }

    private inner class ZoomingDetector : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        /**
         * Running product of scale factors since the last reset, never below 1.0.
         */
        private var mAccumulateScale = 1.0f

        override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
            isScaling = true
            return true
        }

        override fun onScale(detector: ScaleGestureDetector): Boolean {
            if (!isSurfaceCreated) return false

            // Starts again from 1.0 if the page was reset in the meantime, for example by a double
            // tap.
            if (isPageReset) mAccumulateScale = 1.0f
            // Example: factors 1.2 then 0.9 give 1.08, so the page stays zoomed. A further 0.8
            // gives 0.864, which is clamped to 1.0 and takes the reset branch.
            mAccumulateScale *= detector.scaleFactor
            // Never let the accumulated scale drop below the original size
            mAccumulateScale = max(1.0f, mAccumulateScale)
            if (mAccumulateScale > 1.0f) {
                val factor = detector.scaleFactor
                // Only the step factor is applied, because mPageRect already holds earlier zoom.
                // Example: a page spanning 0..1000 with factor 1.1 and focusX 500 maps to
                // -50..1050.
                mTransformMatrix.setScale(
                    factor, factor,
                    detector.focusX, detector.focusY
                )
                mPageRectF.set(mPageRect)
                mTransformMatrix.mapRect(mPageRectF)
                rectF2Rect(mPageRectF, mPageRect)
                renderPage(resetBeforeRender = false, waitForRender = true)
                // The page is marked not reset after the render request, and the host is then
                // told.
                setPageReset(false)

                updateParent()
            } else {
                renderPage(resetBeforeRender = true, waitForRender = true)
            }
            return true
        }

        override fun onScaleEnd(detector: ScaleGestureDetector) {
            // If the scale is 1.0f and the page is not fully inside the screen, reset the page
            if (mAccumulateScale == 1.0f && !mScreenRect.contains(mPageRect)) {
                renderPage(resetBeforeRender = true, waitForRender = true)
            }
            isScaling = false
        }
    }

    private inner class SlidingDetector : GestureDetector.SimpleOnGestureListener() {

        override fun onDoubleTap(e: MotionEvent): Boolean {
            // Reset page on double tap
            renderPage(resetBeforeRender = true, waitForRender = true)
            return true
        }

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            onPageClick()
            return true
        }

        // Is the page can be flipped?
        private val isFlippable: Boolean
            get() = !(mPageRect.left < mScreenRect.left ||
                    mPageRect.right > mScreenRect.right)

        override fun onScroll(
            e1: MotionEvent,
            e2: MotionEvent,
            distanceX: Float,
            distanceY: Float
        ): Boolean {
            if (!isSurfaceCreated) return false

            // invert the scroll distance to get the page movement
            var distX = -1f * distanceX
            var distY = -1f * distanceY
            // calculate the moving distance
            if (mPageRect.left <= mScreenRect.left &&
                mPageRect.right <= mScreenRect.right && distX < 0f
            ) distX = 0f
            if (mPageRect.right >= mScreenRect.right &&
                mPageRect.left >= mScreenRect.left && distX > 0f
            ) distX = 0f
            if (mPageRect.top <= mScreenRect.top &&
                mPageRect.bottom <= mScreenRect.bottom && distY < 0f
            ) distY = 0f
            if (mPageRect.bottom >= mScreenRect.bottom &&
                mPageRect.top >= mScreenRect.top && distY > 0f
            ) distY = 0f

            // A reset page cannot be panned at all on a portrait surface. On a square or landscape
            // surface it can only move vertically.
            if (isPageReset && mScreenRect.width() < mScreenRect.height()) {
                distX = 0f
                distY = 0f
            }
            if (isPageReset && mScreenRect.height() <= mScreenRect.width()) distX = 0f

            // nothing to move
            if (distX == 0f && distY == 0f) return false

            // Clamps the move so no gap opens between a page edge and a screen edge. Example: with
            // screen left 0, page left -30 and distX 50, distX becomes 30 and the page lands at 0.
            if (mPageRect.left + distX.toInt() > mScreenRect.left)
                distX = (mScreenRect.left - mPageRect.left).toFloat()
            if (mPageRect.right + distX.toInt() < mScreenRect.right)
                distX = (mScreenRect.right - mPageRect.right).toFloat()
            if (mPageRect.top + distY.toInt() > mScreenRect.top)
                distY = (mScreenRect.top - mPageRect.top).toFloat()
            if (mPageRect.bottom + distY.toInt() < mScreenRect.bottom)
                distY = (mScreenRect.bottom - mPageRect.bottom).toFloat()

            // Move the page using the distance
            mPageRect.left += distX.toInt()
            mPageRect.right += distX.toInt()
            mPageRect.top += distY.toInt()
            mPageRect.bottom += distY.toInt()

            renderPage(resetBeforeRender = false, waitForRender = true)
            return true
        }

        override fun onFling(
            e1: MotionEvent,
            e2: MotionEvent,
            velocityX: Float,
            velocityY: Float
        ): Boolean {
            if (!isSurfaceCreated) return false
            if (velocityX == 0f) return false
            // Reports the fling as handled only for an unzoomed-width, non-reset page; this
            // handler moves nothing itself.
            val shouldFlip = isFlippable && !isPageReset

            return shouldFlip
        }
    }

    private fun rectF2Rect(inRectF: RectF, outRect: Rect) {
        // Float edges are truncated toward zero, not rounded, so -50.7 becomes -50.
        outRect.left = inRectF.left.toInt()
        outRect.right = inRectF.right.toInt()
        outRect.top = inRectF.top.toInt()
        outRect.bottom = inRectF.bottom.toInt()
    }

    /**
     * Callback from PageDrawer after a render; it forwards the current reset state to the host.
     */
    override fun onRenderCompleted() {
        updateParent()
    }

    private fun renderPage(resetBeforeRender: Boolean, waitForRender: Boolean) {
        // Passes this fragment as the RenderListener, so onRenderCompleted follows each render.
        pageDrawer?.renderPage(
            mCurrentPageIndex,
            mPdfSurfaceHolder!!,
            mPageRect,
            this,
            waitForRender,
            resetBeforeRender
        )
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Listener callbacks are silently dropped when the host does not implement the interface.
        if (context is OnPageInteractionListener) {
            mListener = context
        }
    }

    override fun onDetach() {
        mListener = null
        super.onDetach()
    }

    private fun updateParent() {
        // Reads the flag from the drawer, so the host sees the drawer's state rather than a local
        // copy.
        mListener?.onPageReset(isPageReset)
    }
}
