/*
 * RecyclerView adapter that shows video items as cards with a cover, a title and creators. setData
 * reconciles the adapter's own list against a new list by id, adding new items and removing
 * missing ones with a notification for each. onBindViewHolder fills each card from that list and
 * wires the click and long-press callbacks. The long-press callback receives the adapter's list
 * itself, not a copy made here.
 */
package ru.talsalor.component.showcase.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import java.lang.ref.WeakReference

import ru.talsalor.R
import ru.talsalor.data.model.presentation.ItemViewModel
import ru.talsalor.extension.inflate
import ru.talsalor.extension.load
import ru.talsalor.extension.setVisible

@Deprecated("Заменён на универсальный ShowcaseItemsAdapter")
class ShowcaseVideosAdapter(
    var itemsList: MutableList<ItemViewModel> = mutableListOf(),
    val contentType: Int,
    val clickListener: (ItemViewModel) -> Unit,
    val paramsButtonClick: ((MutableList<ItemViewModel>, WeakReference<View>, Int) -> Unit)? = null,

    ) : RecyclerView.Adapter<ShowcaseVideosAdapter.VideoViewHolder>() {
    class VideoViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Items are matched only by id, so an item already present is not replaced by its newer
     * version. New items go to the end, whatever their order in items. Example: list [A,B] with
     * items [B,C] appends C at index 2, then removes A at index 0, leaving [B,C].
     */
    fun setData(items: List<ItemViewModel>) {
        val insertedEmployee = items.filter {
            !itemsList.any { item ->
                item.id == it.id
            }
        }

        val removedEmployee = itemsList.filter {
            items.none { item ->
                item.id == it.id
            }
        }

        itemsList.addAll(insertedEmployee)

        /**
         * Notifying after addAll means indexOfFirst finds each new item at its appended position.
         */
        insertedEmployee.forEach {
            val index = itemsList.indexOfFirst { employee ->
                employee.id == it.id

            }
            notifyItemInserted(index)

        }

        /**
         * The index is looked up again after each earlier removal, so each notified position
         * matches the list at that moment.
         */
        removedEmployee.forEach {
            val index = itemsList.indexOfFirst { employee ->
                employee.id == it.id
            }
            itemsList.removeAt(index)
            notifyItemRemoved(index)
        }

        /**
         * This drops any remaining entries that share a removed id, since removeAt above took only
         * the first of them.
         */
        itemsList.removeAll { employee ->
            removedEmployee.any { item ->
                item.id == employee.id
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): VideoViewHolder =
        VideoViewHolder(
            parent.inflate(R.layout.item_video_showcase)
        )

    override fun getItemCount(): Int {
        return itemsList.size
    }

    override fun onBindViewHolder(holder: VideoViewHolder, position: Int) {
        with(holder.itemView) {
            val video = itemsList[position]
            // Uses the widest image, or an empty URL when the item has no images.
            val url = video.images.maxByOrNull { it.width }?.url ?: ""
            findViewById<ImageView>(R.id.cover_image).load(url) {}
            findViewById<TextView>(R.id.item_title_last_readed).text = video.name
            // The title is the text before the first colon: "Show: Part 1" gives "Show", and a
            // name without a colon is kept whole.
            val title = video.name.split(":")[0]

            findViewById<ConstraintLayout>(R.id.cl_title_and_subtitle)?.setVisible(true)
            findViewById<TextView>(R.id.item_title_bottom)!!.setVisible(true)
            findViewById<TextView>(R.id.item_title_bottom)?.text = title
            findViewById<TextView>(R.id.item_creators_bottom)?.setVisible(true)
            findViewById<TextView>(R.id.item_creators_bottom)?.text = video.creatorsString

            // The click passes the item captured at bind time.
            findViewById<ConstraintLayout>(R.id.item_cover_content)!!.setOnClickListener {
                clickListener(video)
            }

            // Returning true consumes the long press, so no click follows it. The position is read
            // when the press happens.
            findViewById<ConstraintLayout>(R.id.item_cover_content)?.setOnLongClickListener {
                val current = holder.adapterPosition
                if (current != RecyclerView.NO_POSITION) {
                    paramsButtonClick?.invoke(itemsList, WeakReference(it), current)
                }
                true
            }
        }
    }
}
