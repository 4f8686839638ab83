package ru.talsalor.component.itemslist.common

import androidx.recyclerview.widget.DiffUtil
import ru.talsalor.data.model.presentation.ItemViewModel

/**
 * Rows of the paged items list match by item id and are redrawn when the models differ.
 */
class ItemsInCategoryDiffUtilCallback : DiffUtil.ItemCallback<ItemViewModel>() {

    override fun areItemsTheSame(oldItem: ItemViewModel, newItem: ItemViewModel): Boolean = oldItem.id == newItem.id

    override fun areContentsTheSame(oldItem: ItemViewModel, newItem: ItemViewModel): Boolean = oldItem == newItem
}
