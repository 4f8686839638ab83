/*
 * Builds a popup that holds a single padded text view showing the note's name in the Charter ITC
 * font. Tapping the text closes the popup and then runs the caller's callback. show places the
 * popup at absolute coordinates.
 */
package ru.talsalor.component.reader.engine.views

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import ru.talsalor.R
import ru.talsalor.component.reader.engine.other.FontUtil
import ru.talsalor.data.model.domain.NoteModel

/**
 * Shows the name of a highlighted note next to the tap; a tap on it calls [onClick].
 */
class NoteTitlePopupWindow(
    context: Context,
    noteModel: NoteModel,
    onClick: () -> Unit
) : PopupWindow(context) {

    init {
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Converts eight density-independent pixels to pixels and cuts the result to an Int. At
        // density 2.75 this gives 22 px on every side.
        val padding = (8 * context.resources.displayMetrics.density).toInt()
        contentView = TextView(context).apply {
            text = noteModel.name
            typeface = FontUtil.get(context, FontUtil.CHARTER_ITC)
            setPadding(padding, padding, padding, padding)
            setOnClickListener {
                // The popup is dismissed before the callback runs, so it is already closed when
                // the callback starts.
                dismiss()
                onClick()
            }
        }
        // Together with the background drawable set below, this lets a touch outside the popup
        // close it.
        isOutsideTouchable = true
        setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.text_settings_bg))
    }

    /**
     * With NO_GRAVITY, x and y are taken as offsets from the top-left corner of the anchor's
     * window.
     */
    fun show(anchor: View, x: Int, y: Int) {
        showAtLocation(anchor, Gravity.NO_GRAVITY, x, y)
    }
}
