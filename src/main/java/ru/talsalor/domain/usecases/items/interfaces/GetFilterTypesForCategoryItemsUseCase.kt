/*
 * Declares a Single yielding the FilterTypeModel list for one category id.
 */
package ru.talsalor.domain.usecases.items.interfaces

import io.reactivex.rxjava3.core.Single
import ru.talsalor.data.model.domain.FilterTypeModel

interface GetFilterTypesForCategoryItemsUseCase {

    fun execute(categoryId: Int): Single<List<FilterTypeModel>>
}
