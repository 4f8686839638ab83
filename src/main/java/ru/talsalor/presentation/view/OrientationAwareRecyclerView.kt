package ru.talsalor.presentation.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

/**
 * Vertical RecyclerView holding horizontal rows: a drag that starts sideways is left to the
 * nested row instead of being taken over by this list.
 */
class OrientationAwareRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    private var startX = 0f
    private var startY = 0f

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                startX = event.x
                startY = event.y
            }
            MotionEvent.ACTION_MOVE -> if (scrollState != SCROLL_STATE_DRAGGING) {
                val vertical = layoutManager?.canScrollVertically() == true
                if (vertical && abs(event.x - startX) > abs(event.y - startY)) return false
            }
        }
        return super.onInterceptTouchEvent(event)
    }
}
