/*
 * Declares a use case that emits an item's categories, reading the database then the network by
 * default, and optionally takes an ItemViewModel alongside the id.
 */
package ru.talsalor.domain.usecases.categories.interfaces

import io.reactivex.rxjava3.core.Observable
import ru.talsalor.data.model.presentation.CategoryModel
import ru.talsalor.data.model.presentation.ItemViewModel
import ru.talsalor.domain.common.SourceType

interface GetCategoriesForItemUseCase {
    fun execute(
        itemId: Int,
        sourceType: SourceType = SourceType.DB_AND_NET,
        itemModel: ItemViewModel? = null
    ): Observable<List<CategoryModel>>
}
