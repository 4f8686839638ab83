/*
 * A ViewPager that keeps normal swiping and reports to an optional listener whether the user is
 * currently touching it.
 */
package ru.talsalor.component.showcase.common

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class WrapContentViewPager : ViewPager {

    /**
     * Null means no listener; setOnTouchEventListener called without an argument also clears it.
     */
    var touchEvent: ((Boolean) -> Unit)? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * Reports true while a touch is down or moving and false on lift or cancel. Other actions
     * report nothing.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        val action = event?.action
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            touchEvent?.invoke(true)
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touchEvent?.invoke(false)
        }
        // The base handler runs after the report, so paging still works and its result decides
        // whether the gesture is consumed.
        return super.onTouchEvent(event)
    }

    fun setOnTouchEventListener(touchEvent: ((Boolean) -> Unit)? = null) {
        this.touchEvent = touchEvent
    }

}
