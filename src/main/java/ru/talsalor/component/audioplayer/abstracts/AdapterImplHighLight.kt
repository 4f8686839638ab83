/*
 * Concrete adapter that binds rows through a supplied lambda and filters them through Filterable.
 * It keeps two lists: items, the full set, and filteredItems, the rows that are counted, bound and
 * clicked. setData resets both lists, while the Filter rebuilds filteredItems from items on a
 * worker thread and publishes the result back. Base-class click callbacks are mapped to the item
 * at the same filtered position. Only the secondary constructor fills filteredItems and installs
 * the click and filter lambdas; the primary constructor leaves them at their empty defaults.
 */
package ru.talsalor.component.audioplayer.abstracts

import android.view.View
import android.widget.Filter
import android.widget.Filterable

/**
 * @param items - base list of items
 * @param layoutResId
 * @param bindHolder  - lambda for data binding
 * @param itemClick - lambda for handle item click (item, itemView -> Unit)
 * defaults {}
 * @param longItemClick - lambda for handle long item click (item -> Unit) defaults {}
 * @param filterPredicate - (lambda (item, constraintSequence) -> boolean)
 * defaults all items
 */
class AdapterImplHighLight<ITEM>(
        items: List<ITEM>,
        layoutResId: Int,
        emptyLayoutResId: Int,
        private val bindHolder: (itemView: View, ITEM) -> Unit,
        viewTypeLayoutResIdMap: HashMap<Int, Int>? = null,
        detectItemViewType: ((ITEM) -> Int)? = null
)  : AbstractAdapterHighLight<ITEM>(items, layoutResId, emptyLayoutResId, viewTypeLayoutResIdMap, detectItemViewType), Filterable {

    constructor(
            items: List<ITEM>,
            layoutResId: Int,
            emptyLayoutResId: Int,
            bindHolder: (itemView: View, ITEM) -> Unit,
            itemClick: (ITEM, View) -> Unit = { _,_ -> },
            longItemClick: (ITEM) -> Unit = {},
            filterPredicate: (ITEM, CharSequence) -> Boolean = { _, _ -> true },
            viewTypeLayoutResIdMap: HashMap<Int, Int>? = null,
            detectItemViewType: ((ITEM) -> Int)? = null
    ) : this(items, layoutResId, emptyLayoutResId, bindHolder, viewTypeLayoutResIdMap, detectItemViewType) {
        // This body runs after the property initializers below, so these assignments replace their
        // defaults. Without it, filteredItems stays empty until setData or a filter result fills
        // it.
        this.filteredItems = items
        this.itemClick = itemClick
        this.longItemClick = longItemClick
        this.filterPredicate = filterPredicate
    }

    /**
     * Overrides the base list, so the base view-type logic reads this unfiltered list, and
     * filtering always starts from it.
     */
    override var items: List<ITEM> = items

    /**
     * itemClick: (ITEM, itemView: View) -> Unit
     * long click without viewHolder
     */
    private var itemClick: (item: ITEM, itemView: View) -> Unit = { _, _ -> }
    private var longItemClick: (item: ITEM) -> Unit = {}

    /**
     * Holds views added through addSelectedItem; this class only appends to it.
     */
    val selectedItems: ArrayList<View> = ArrayList()


    /**
     * Starts empty; setData and publishResults replace it.
     */
    private var filteredItems: List<ITEM> = emptyList()

    //<ITEM - элемент, CharSequence - входной текст
    //Boolean содержит ли входные данные в элементе(фильтруемый)
    private var filterPredicate: (ITEM, CharSequence) -> Boolean = { _, _ -> true }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // for empty holder
        if (filteredItems.isEmpty()) return
        // The position indexes filteredItems, which matches getItemCount.
        bindHolder(holder.itemView, filteredItems[position])
    }

    override fun onItemClick(itemView: View, position: Int) {
        if (filteredItems.isEmpty()) return
        // Uses the same filtered position as the bound row, so the callback receives the item that
        // was shown.
        itemClick(filteredItems[position], itemView)
    }

    override fun onLongItemClick(itemView: View, position: Int) {
        if (filteredItems.isEmpty()) return
        longItemClick(filteredItems[position])
    }

    override fun getItemCount(): Int {
        // Counts the filtered list rather than items. When it is empty this returns 0, so, unlike
        // the base class, no placeholder row is created.
        return filteredItems.size
    }

    fun addSelectedItem(itemView: View) {
        selectedItems.add(itemView)
    }

    fun getItemsList(): List<ITEM> {
        // Returns the list currently shown, in adapter-position order.
        return filteredItems
    }

    fun setData(items: List<ITEM>) {
        this.items = items
        filteredItems = items
        notifyDataSetChanged()
    }

    override fun getFilter(): Filter {

        return object : Filter() {

            override fun performFiltering(charSequence: CharSequence): FilterResults {

                val result: List<ITEM>
                // An empty constraint restores the full list itself, the same instance and not a
                // copy.
                if (charSequence.toString().isEmpty()) {
                    result = items
                } else {
                    val listFilteredItems: ArrayList<ITEM> = ArrayList()
                    items.forEach {
                        // Keeps matching items in their original order. For example, with items
                        // [a, ab, b], a contains-style predicate and the constraint "a", the
                        // result is [a, ab].
                        if (filterPredicate(it, charSequence)) listFilteredItems.add(it)
                    }
                    result = listFilteredItems
                }

                val filterResults = FilterResults()
                filterResults.values = result

                return filterResults
            }

            override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {
                // Runs on the main thread after performFiltering finishes on the worker. The
                // unchecked cast holds because performFiltering always stores a List<ITEM> in
                // values.
                filteredItems = filterResults.values as List<ITEM>
                notifyDataSetChanged()
            }
        }
    }
}
