/*
 * Declares a paged ItemGroupModel Observable for one category id, where types defaults to
 * FilterType.ALL_TYPES and sourceType defaults to DB_AND_NET. Overriding implementations cannot
 * change these defaults.
 */
package ru.talsalor.domain.usecases.items.interfaces

import io.reactivex.rxjava3.core.Observable
import ru.talsalor.data.model.presentation.ItemGroupModel
import ru.talsalor.domain.common.FilterType
import ru.talsalor.domain.common.SourceType

interface GetItemsByCategoryUseCase {

    fun execute(
        categoryId: Int,
        limit: Int,
        offset: Int,
        types: List<FilterType> = FilterType.ALL_TYPES,
        sourceType: SourceType = SourceType.DB_AND_NET
    ): Observable<ItemGroupModel>
}
