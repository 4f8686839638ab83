/*
 * Pairs one optional item-category database row with its category rows; both are mutable and
 * default to empty.
 */
package ru.talsalor.data.model.domain

import ru.talsalor.data.model.db.CategoryDbModel
import ru.talsalor.data.model.db.ItemCategoryDbModel

data class ItemCategoryModel (
    var itemCategoryDbModel: ItemCategoryDbModel? = null,
    var categoryModels: List<CategoryDbModel> = emptyList()
)
