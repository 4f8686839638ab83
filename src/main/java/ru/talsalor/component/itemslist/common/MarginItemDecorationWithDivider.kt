/*
 * Adds spacing around RecyclerView items on top of the standard divider, along the chosen
 * orientation: only the first item gets leading space, and every item gets trailing space plus
 * room for the divider.
 */
package ru.talsalor.component.itemslist.common

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView

class MarginItemDecorationWithDivider(
	context: Context,
	private val orientation: Int,
	private val spaceHeight: Int,
	private val dividerHeight: Int? = null
) : DividerItemDecoration(context, orientation) {

	override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
		// The divider's size comes from the explicit height, then the drawable's intrinsic height,
		// then zero if neither is set.
		val divider = dividerHeight ?: drawable?.intrinsicHeight ?: 0
		if (orientation == VERTICAL) {
			if (parent.getChildAdapterPosition(view) == 0) {
				outRect.top = spaceHeight
			}

			// With spaceHeight 8 and a 1 px divider, each item gets 9 px after it, and the first
			// item also gets 8 px before it.
			outRect.bottom = divider + spaceHeight
		} else {
			if (parent.getChildAdapterPosition(view) == 0) {
				outRect.left = spaceHeight

			}

			outRect.right = divider + spaceHeight
		}
	}
}
