/*
 * Binds BookmarkModel items to list rows. When getView receives a recycled row, it reuses that
 * row; otherwise it inflates the bookmark_item layout and stores a new Holder in the row's tag.
 * The Holder sets the FontUtil.CHARTER_ITC typeface on the three text views once, when the row is
 * created. On every bind, populate fills in the chapter name, the date and a whole-number percent.
 */
package ru.talsalor.component.reader.engine.bookmarks

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import ru.talsalor.R
import ru.talsalor.component.reader.engine.other.FontUtil
import ru.talsalor.data.model.domain.BookmarkModel

class BookmarkAdapter(context: Context,
					  res: Int, objects: List<BookmarkModel>)
	: ArrayAdapter<BookmarkModel>(context, res, objects) {

	@SuppressLint("ViewHolder")
	override fun getView(pos: Int, convertView: View?, parent: ViewGroup): View {
		val bookmark = getItem(pos)
		// A recycled row already carries its Holder in the tag set below, so only the texts are
		// refreshed and the typefaces from init stay in place.
		return if (convertView != null) {
			(convertView.tag as Holder).populate(bookmark!!)
			convertView
		} else {
			val inflater = context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
			val view = inflater.inflate(R.layout.bookmark_item, parent, false)
			val holder = Holder(view)
			view.tag = holder
			holder.populate(bookmark!!)
			view
		}
	}

	private inner class Holder
	internal constructor(internal var contentView: View) {

	init {
		val chapterName = contentView.findViewById<View>(R.id.bookmark_item_chapter_name) as TextView
		chapterName.typeface = FontUtil[context, FontUtil.CHARTER_ITC]
		val creationTime = contentView.findViewById<View>(R.id.bookmark_item_creation_time) as TextView
		creationTime.typeface = FontUtil[context, FontUtil.CHARTER_ITC]
		val percent = contentView.findViewById<View>(R.id.bookmark_item_percent) as TextView
		percent.typeface = FontUtil[context, FontUtil.CHARTER_ITC]
	}

	fun populate(bookmark: BookmarkModel) {
		(contentView.findViewById<View>(R.id.bookmark_item_chapter_name) as TextView).text = bookmark.chapterName
		(contentView.findViewById<View>(R.id.bookmark_item_creation_time) as TextView).text = bookmark.date
		// toInt truncates toward zero, so a totalPercent of 42.9 shows as "42%".
		val percentText = bookmark.totalPercent.toInt().toString() + "%"
		(contentView.findViewById<View>(R.id.bookmark_item_percent) as TextView).text = percentText
	}
}
}
