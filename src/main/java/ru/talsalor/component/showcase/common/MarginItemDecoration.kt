package ru.talsalor.component.showcase.common

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Spacing between list items along the list orientation, with no divider. Only the first item
 * gets leading space, so gaps are not doubled.
 */
class MarginItemDecoration(
    private val orientation: Int,
    private val space: Int
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val first = parent.getChildAdapterPosition(view) == 0
        if (orientation == RecyclerView.VERTICAL) {
            if (first) outRect.top = space
            outRect.bottom = space
        } else {
            if (first) outRect.left = space
            outRect.right = space
        }
    }
}
