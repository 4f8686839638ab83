/*
 * Drives the item-detail RecyclerView and chooses each cell's holder by its position. setData must
 * run before the list is laid out, because it fills the lateinit fields that the main holder is
 * built from and sets the cell list that getItemCount reports. After that, binding and attach,
 * detach and recycle events are forwarded to the holder itself.
 */
package ru.talsalor.component.itemdetail.screens.item

import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import java.lang.ref.WeakReference
import ru.talsalor.R
import ru.talsalor.component.itemdetail.screens.item.common.ContentViewHolder
import ru.talsalor.data.model.domain.RelatedItemModel
import ru.talsalor.data.model.presentation.CategoryModel
import ru.talsalor.data.model.presentation.ItemViewModel
import ru.talsalor.extension.inflate

class ItemDetailAdapter(
    private val isItemFileDownloaded: (ItemViewModel) -> Boolean,
    private val getItemFilesFolderPath: (Int) -> String,
    private val onListenButtonClick: ((Int) -> Unit)? = null,
    private val onRelatedItemClick: ((RelatedItemModel) -> Unit)? = null,
    private val onTagClick: (categoryId: Int?, tagId: String) -> Unit,
    val fragmentTag: String = ""
) : RecyclerView.Adapter<ContentViewHolder>() {

    /**
     * Holds one view type per cell, and its size is the item count. It stays empty until setData
     * runs, so RecyclerView asks for no holders while the lateinit fields below are still unset.
     */
    private var typesOfCells = mutableListOf<Int>()

    /**
     * These are set only by setData, and reading any of them earlier throws
     * UninitializedPropertyAccessException. The fragment manager is kept behind a weak reference
     * and is handed to the main holder in that form.
     */
    lateinit var childFragmentManager: WeakReference<FragmentManager>
    lateinit var itemModel: ItemViewModel
    lateinit var categoryModels: List<CategoryModel>

    fun setData(
        childFragmentManager: WeakReference<FragmentManager>,
        itemModel: ItemViewModel,
        categoryModels: List<CategoryModel>
    ) {
        this.childFragmentManager = childFragmentManager
        this.itemModel = itemModel
        this.categoryModels = categoryModels

        // The list is replaced rather than appended to, so calling setData again still leaves
        // exactly one cell, the main content.
        typesOfCells = arrayListOf(MAIN_CONTENT_TYPE)
        // This is a full refresh: the cell is bound again, and onBindViewHolder is where the new
        // model reaches a holder that already exists.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContentViewHolder {
        // The fragment manager, model and categories go to the main holder when it is created; the
        // model and categories are handed on again at each bind. The reviews holder gets only a
        // weak reference to the context.
        return when (viewType) {
            MAIN_CONTENT_TYPE -> ContentViewHolder.MainContentViewHolder(
                parent.inflate(R.layout.item_detail_general_recycler_view_main_content),
                childFragmentManager,
                itemModel,
                categoryModels,
                onTagClick,
                onRelatedItemClick,
                fragmentTag
            )
            else -> ContentViewHolder.ReviewsViewHolder(
                parent.inflate(R.layout.fragment_item_detail_reviews),
                WeakReference(parent.context)
            )
        }
    }

    override fun getItemCount(): Int = typesOfCells.size

    override fun onBindViewHolder(holder: ContentViewHolder, position: Int) {
        (holder as? ContentViewHolder.MainContentViewHolder)?.let {
            it.currentItem = itemModel
            it.categoryModels = categoryModels
        }
        // Binding is delegated to the holder, which receives itself and the position.
        holder.onBindViewHolder(holder, position)
    }

    /**
     * The attach, detach and recycle hooks call the RecyclerView base first and then pass the same
     * holder to its matching hook.
     */
    override fun onViewAttachedToWindow(holder: ContentViewHolder) {
        super.onViewAttachedToWindow(holder)
        holder.onViewAttachedToWindow(holder)
    }

    override fun onViewDetachedFromWindow(holder: ContentViewHolder) {
        super.onViewDetachedFromWindow(holder)
        holder.onViewDetachedFromWindow(holder)
    }

    override fun onViewRecycled(holder: ContentViewHolder) {
        super.onViewRecycled(holder)
        holder.onViewRecycled(holder)
    }

    /**
     * Position 0 is always the main content, and every later position maps to reviews; position 1,
     * for example, returns 2. The list set by setData has only position 0.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            MAIN_CONTENT_TYPE
        } else {
            REVIEWS_TYPE
        }
    }

    companion object {
        /**
         * onCreateViewHolder switches on these values, and any type other than 0 yields a reviews
         * holder.
         */
        private const val MAIN_CONTENT_TYPE = 0

        private const val REVIEWS_TYPE = 2
    }
}
