/*
 * Base RecyclerView adapter that shows a single placeholder row when its list is empty and
 * otherwise inflates a row layout chosen by view type, leaving data binding to subclasses.
 * getItemViewType picks the type from the list state and the optional detector, and
 * onCreateViewHolder turns that type into a layout and attaches click and long-click listeners to
 * non-placeholder rows. Those listeners pass the holder's current position to the overridable
 * onItemClick and onLongItemClick.
 */
package ru.talsalor.component.audioplayer.abstracts

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ru.talsalor.extension.inflate

abstract class AbstractAdapterHighLight<ITEM>(
        items: List<ITEM>,
        private val layoutResId: Int,
        private val emptyLayoutResId: Int,
        private val viewTypeLayoutResIdMap: HashMap<Int, Int>? = null,
        private val detectItemViewType: ((ITEM) -> Int)? = null
) : RecyclerView.Adapter<AbstractAdapterHighLight.Holder>() {

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView)

    protected open var items: List<ITEM> = items

    /**
     * An empty list still reports one row so that the placeholder layout gets created: 0 items
     * gives 1 row, and 3 items gives 3 rows.
     */
    override fun getItemCount(): Int = if (items.isEmpty()) 1 else items.size

    override fun getItemViewType(position: Int): Int {
        if (viewTypeLayoutResIdMap == null) {
            // Without a layout map there are only the two fixed types.
            return if (items.isNullOrEmpty()) EMPTY_LIST_PLACEHOLDER else LIST_ITEM
        } else {
            // without a detector every item falls back to view type 0
            if (items.isEmpty()) return EMPTY_LIST_PLACEHOLDER
            return detectItemViewType?.invoke(items.get(position)) ?: 0
        }
    }

    companion object {
        /**
         * Detector results equal to either constant go to the fixed layouts in onCreateViewHolder,
         * not to the map.
         */
        private const val LIST_ITEM = 966
        private const val EMPTY_LIST_PLACEHOLDER = 965
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return when (viewType) {
            EMPTY_LIST_PLACEHOLDER -> Holder(parent.inflate(emptyLayoutResId))
            LIST_ITEM -> Holder(parent.inflate(layoutResId)).apply {
                defineClick(this, itemView)
                defineLongClick(this, itemView)
            }
            else -> Holder(parent.inflate(viewTypeLayoutResIdMap?.get(viewType) ?: -1)).apply {
                defineClick(this, itemView)
                defineLongClick(this, itemView)
            }
        }
    }

    private fun defineClick(viewHolder: Holder, itemView: View) {
        itemView.setOnClickListener {
            // The position is read when the click happens, not when the row was bound, so it
            // follows moved rows. A NO_POSITION during a pending layout or removal drops the
            // click.
            val adapterPosition: Int = viewHolder.adapterPosition
            if (adapterPosition != RecyclerView.NO_POSITION) {
                onItemClick(viewHolder.itemView, adapterPosition)
            }
        }
    }

    private fun defineLongClick(viewHolder: Holder, itemView: View) {
        itemView.setOnLongClickListener {
            val adapterPosition: Int = viewHolder.adapterPosition
            if (adapterPosition != RecyclerView.NO_POSITION) {
                onLongItemClick(itemView, adapterPosition)
            }
            // Returning true consumes the long press, so no ordinary click follows it.
            return@setOnLongClickListener true
        }
    }

    fun update(newItems: List<ITEM>) {
        items = newItems
        // Redraws every row, since the old and new lists are not compared.
        notifyDataSetChanged()
    }

    /**
     * Empty here, so each row shows only its inflated layout unless a subclass binds it.
     */
    override fun onBindViewHolder(holder: Holder, position: Int) {}


    /**
     * This method handle the click event on a item.
     * @param itemView, to read member variables.
     * @param position, to retrieve the item.
     */
    protected open fun onItemClick(itemView: View, position: Int) {}

    /**
     * This method handle the long click event on a item.
     * @param itemView, to read member variables.
     * @param position, to retrieve the item.
     */
    protected open fun onLongItemClick(itemView: View, position: Int) {}



}
