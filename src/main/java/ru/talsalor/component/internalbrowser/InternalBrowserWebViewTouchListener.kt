/*
 * Pins each single-finger touch to the x where it went down, so drags move only vertically, and
 * consumes events with more than one pointer so pinches never reach the view.
 */
package ru.talsalor.component.internalbrowser

import android.view.MotionEvent
import android.view.View

class InternalBrowserWebViewTouchListener: View.OnTouchListener {

    private var downX: Float = 0F

    override fun onTouch(v: View?, event: MotionEvent): Boolean {

        // Multi-touch gestures are consumed
        if (event.pointerCount > 1) {
            return true
        }

        // Keeps the horizontal position fixed at the touch-down point
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
            }
            MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                event.setLocation(downX, event.y)
            }
        }

        // Returning false leaves the rewritten event to the view itself, e.g. a drag from x 100 to
        // 180 reaches it as x 100.
        return false
    }
}
