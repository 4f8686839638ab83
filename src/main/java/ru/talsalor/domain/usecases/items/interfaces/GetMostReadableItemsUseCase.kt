/*
 * Declares a paged ItemGroupModel Observable, where types defaults to FilterType.ALL_TYPES and
 * sourceType defaults to DB_AND_NET. Overriding implementations keep these defaults.
 */
package ru.talsalor.domain.usecases.items.interfaces

import io.reactivex.rxjava3.core.Observable
import ru.talsalor.data.model.presentation.ItemGroupModel
import ru.talsalor.domain.common.FilterType
import ru.talsalor.domain.common.SourceType

interface GetMostReadableItemsUseCase {

    fun execute(
        limit: Int,
        offset: Int,
        types: List<FilterType> = FilterType.ALL_TYPES,
        sourceType: SourceType = SourceType.DB_AND_NET
    ): Observable<ItemGroupModel>
}
