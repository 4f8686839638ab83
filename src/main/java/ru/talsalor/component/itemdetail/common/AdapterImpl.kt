package ru.talsalor.component.itemdetail.common

import android.view.View
import ru.talsalor.component.audioplayer.abstracts.AbstractAdapterHighLight

/**
 * A plain list adapter: one layout per row, [emptyLayoutResId] as the single row of an empty
 * list.
 * @param bindHolder fills a row view (receiver) from its item
 * @param itemClick runs with the tapped item as receiver
 * @param detailClick runs with the long-pressed item as receiver
 */
class AdapterImpl<ITEM>(
    items: List<ITEM>,
    layoutResId: Int,
    emptyLayoutResId: Int,
    private val bindHolder: View.(ITEM) -> Unit,
    private val itemClick: ITEM.() -> Unit = {},
    private val detailClick: ITEM.() -> Unit = {}
) : AbstractAdapterHighLight<ITEM>(items, layoutResId, emptyLayoutResId) {

    /** Form with plain (view, item) and (item) lambdas. */
    constructor(
        items: List<ITEM>,
        layoutResId: Int,
        emptyLayoutResId: Int?,
        bindViewHolder: (view: View, item: ITEM) -> Unit,
        clickListener: (ITEM) -> Unit = {},
        clickDetailListener: (ITEM) -> Unit = {}
    ) : this(items, layoutResId, emptyLayoutResId ?: layoutResId,
        { bindViewHolder(this, it) }, { clickListener(this) }, { clickDetailListener(this) })

    /** Form used by the related-items rows: row setup, tap and "more" (long press). */
    constructor(
        items: List<ITEM>,
        layoutResId: Int,
        emptyLayoutResId: Int?,
        onRelatedItemClick: (ITEM) -> Unit,
        onRelatedItemMoreClick: (ITEM) -> Unit = {},
        setupItemView: (itemView: View, item: ITEM) -> Unit
    ) : this(items, layoutResId, emptyLayoutResId ?: layoutResId,
        { setupItemView(this, it) }, { onRelatedItemClick(this) }, { onRelatedItemMoreClick(this) })

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // the placeholder row of an empty list has nothing to bind
        if (items.isEmpty()) return
        holder.itemView.bindHolder(items[position])
    }

    override fun onItemClick(itemView: View, position: Int) {
        if (items.isEmpty()) return
        items[position].itemClick()
    }

    override fun onLongItemClick(itemView: View, position: Int) {
        if (items.isEmpty()) return
        items[position].detailClick()
    }
}
