/*
 * A ViewPager that ignores all touch input, so pages change only when code sets the current item,
 * and that animates page changes with a decelerating scroller at a fixed 350 ms. Both constructors
 * install that scroller right after the base setup by writing it into ViewPager's mScroller field
 * through reflection; if that fails, the stack trace is printed and the default scroller stays.
 */
package ru.talsalor.component.showcase.common

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.animation.DecelerateInterpolator
import android.widget.Scroller
import androidx.viewpager.widget.ViewPager
import ru.talsalor.other.util.DebugUtil

class NonSwipeableViewPager : ViewPager {

    constructor(context: Context) : super(context) {
        setMyScroller()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setMyScroller()
    }

    // Replaces ViewPager's private scroller to get a fixed page-change duration
    private fun setMyScroller() {
        try {
            val viewPager: Class<*> = ViewPager::class.java
            val scroller = viewPager.getDeclaredField("mScroller")
            scroller.isAccessible = true
            scroller.set(this, MyScroller(context))
        } catch (e: Exception) {
            DebugUtil.printStackTrace(e)
        }
    }

    /**
     * Returning false from both touch handlers means the pager neither steals touches from its
     * children nor consumes them, so swipes never move pages.
     */
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return false
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return false
    }

    inner class MyScroller : Scroller {

        constructor(context: Context) : super(context, DecelerateInterpolator())

        /**
         * The duration ViewPager asks for is ignored and 350 is passed instead, so short and long
         * page jumps take the same time.
         */
        override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
            super.startScroll(startX, startY, dx, dy, 350)
        }

    }

}
