/*
 * Binds table-of-contents entries to list rows, inflating one layout for top-level entries and
 * another for sub-entries. getView reuses a recycled row only when the Holder stored in its tag
 * has the same level as the item. Otherwise it inflates a new row. In both cases it passes the
 * item to Holder.populate. Colors are resolved once at construction and shared by every Holder, so
 * a row's look depends only on the item's title and isSelected flag.
 */
package ru.talsalor.component.reader.engine.chapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.core.content.ContextCompat
import ru.talsalor.R
import ru.talsalor.component.reader.engine.model.NavigationItem
import ru.talsalor.component.reader.engine.other.FontUtil

class ChapterAdapter(
    context: Context,
    resource: Int,
    objects: List<NavigationItem>
) : ArrayAdapter<NavigationItem>(context, resource, objects) {

    /**
     * Resolved once in init so getView does not look them up for each row; Holder.populate uses
     * them for unselected text, selected text and selected background.
     */
    private val colorText: Int
    private val colorTextSelected: Int
    private val colorBgSelected: Int

    init {
        colorText = ContextCompat.getColor(context, R.color.blue_text_dark)
        colorTextSelected = ContextCompat.getColor(context, android.R.color.white)
        colorBgSelected = ContextCompat.getColor(context, R.color.blue_dark)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        var view = convertView

        val item = getItem(position)
        var holder: Holder? = null

        // A recycled view is reused only if its level matches the item's level
        var shouldCreateNew = view == null
        if (view != null) {
            holder = view.tag as Holder
            shouldCreateNew = holder.isTopLevel != item!!.isTopLevel
        }

        if (shouldCreateNew) {
            val inflater = context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            view = inflater.inflate(
                if (item!!.isTopLevel) R.layout.chapter_item else R.layout.chapter_sub_item,
                parent, false
            )

            holder = Holder(view!!, item.isTopLevel)

            // The tag is what the reuse check reads back when this row is recycled on a later
            // call.
            view.tag = holder
        }

        if (item != null && holder != null) {
            holder.populate(item)
        }

        return view!!
    }

    /**
     * Caches the row's text view and records which layout the row was inflated from, so getView
     * can tell whether the row suits another item.
     */
    private inner class Holder(internal var contentView: View, internal var isTopLevel: Boolean) {

        internal var textView: TextView = contentView.findViewById(R.id.chapter_item_text)

        init {

            textView.typeface = FontUtil.get(context, FontUtil.CHARTER_ITC)

        }

        /**
         * Both branches set the text color and background, so a recycled row that was selected
         * before loses its highlight when it shows an unselected item.
         */
        fun populate(item: NavigationItem) {
            textView.text = item.title
            if (item.isSelected) {
                textView.setTextColor(colorTextSelected)
                contentView.setBackgroundColor(colorBgSelected)
            } else {
                textView.setTextColor(colorText)
                contentView.setBackgroundResource(R.drawable.color_button_bg)
            }
        }
    }
}
