/*
 * Binds NoteModel entries to list rows, inflating the row layout only when no recycled view is
 * given and caching its child views in a Holder kept in the view's tag, so reused rows are only
 * repopulated. Each row shows chapter, date, location as a percent, note text and a colored
 * circle. A comment section appears only for notes with a name. Its click goes to the listener
 * from setOnNoteClickListener, which should be set before rows are bound.
 */
package ru.talsalor.component.reader.engine.notes

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import ru.talsalor.R
import ru.talsalor.component.reader.engine.activities.NotesActivity
import ru.talsalor.component.reader.engine.other.FontUtil
import ru.talsalor.data.model.domain.NoteModel

class NoteAdapter(context: Context, resource: Int, objects: MutableList<NoteModel>)
    : ArrayAdapter<NoteModel>(context, resource, objects) {

    /**
     * Read at click time, but populate only attaches a click handler to rows bound while this is
     * non-null.
     */
    internal var onNoteClickListener: NotesActivity.OnNoteClickListener? = null

    fun setOnNoteClickListener(onNoteClickListener: NotesActivity.OnNoteClickListener) {
        this.onNoteClickListener = onNoteClickListener
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        val item = getItem(position)

        var view: View? = convertView
        if (view != null) {
            // Relies on every recycled row having been created by the branch below, which stores
            // the Holder as the tag.
            val holder = view.tag as Holder
            holder.populate(item)
        } else {
            val vi = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // Passing parent with false takes the parent's layout params without attaching the
            // row, since the list view adds it itself.
            view = vi.inflate(R.layout.note_item, parent, false)
            val holder = Holder(view!!)
            view.tag = holder
            holder.populate(item)
        }

        return view
    }

    private inner class Holder(contentView: View) {
        internal var chapterName: TextView = contentView.findViewById(R.id.note_item_chapter_name)
        internal var creationTime: TextView = contentView.findViewById(R.id.note_item_creation_time)
        internal var percent: TextView = contentView.findViewById(R.id.note_item_percent)
        internal var noteText: TextView = contentView.findViewById(R.id.note_item_text)
        internal var noteName: TextView = contentView.findViewById(R.id.note_item_name)
        internal var noteColor: ImageView = contentView.findViewById(R.id.note_item_color_circle)
        internal var noteCommentLayout: RelativeLayout = contentView.findViewById(R.id.note_comment_layout)

        init {
            // Typefaces are set once per holder, not on every bind.
            chapterName.typeface = FontUtil.get(context, FontUtil.CHARTER_ITC)
            creationTime.typeface = FontUtil.get(context, FontUtil.CHARTER_ITC)
            percent.typeface = FontUtil.get(context, FontUtil.CHARTER_ITC)
            noteText.typeface = FontUtil.get(context, FontUtil.CHARTER_ITC)
            noteName.typeface = FontUtil.get(context, FontUtil.CHARTER_ITC)
        }

        fun populate(item: NoteModel?) {
            chapterName.text = item?.chapterName ?: ""
            creationTime.text = item?.date ?: ""
            // A missing location shows as "0%"; a location of "42" shows "42%".
            val location = item?.location ?: "0"
            val percentText = "$location%"
            percent.text = percentText
            noteText.text = item?.text ?: ""
            // mutate keeps the color change on this row's drawable instead of the state shared by
            // every row loading the same resource.
            val gradient = ContextCompat.getDrawable(context, R.drawable.color_picker_circle)?.mutate() as GradientDrawable
            if (item != null) {
                gradient.setColor(item.highlightColor)
            }
            noteColor.setImageDrawable(gradient)

            // A null or empty name hides the comment section, so noteName keeps its old text.
            if (item?.name.isNullOrEmpty()) {
                noteCommentLayout.visibility = View.GONE
            } else {
                noteName.text = item?.name ?: ""
                noteCommentLayout.visibility = View.VISIBLE
                if (onNoteClickListener != null) {
                    noteCommentLayout.setOnClickListener {
                        if (item != null) {
                            onNoteClickListener?.onNoteCommentClick(item)
                        }
                    }
                }
            }
        }
    }
}
