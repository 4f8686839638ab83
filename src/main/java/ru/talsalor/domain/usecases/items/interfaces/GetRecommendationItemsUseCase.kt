/*
 * Declares a paged ItemGroupModel Observable whose types list holds ItemType, not FilterType. It
 * defaults to ItemType.BOOKS_AND_HYBRIDS, and sourceType defaults to DB_AND_NET.
 */
package ru.talsalor.domain.usecases.items.interfaces

import io.reactivex.rxjava3.core.Observable
import ru.talsalor.data.model.presentation.ItemGroupModel
import ru.talsalor.domain.common.ItemType
import ru.talsalor.domain.common.SourceType

interface GetRecommendationItemsUseCase {

    fun execute(
        limit: Int,
        offset: Int,
        types: List<ItemType> = ItemType.BOOKS_AND_HYBRIDS,
        sourceType: SourceType = SourceType.DB_AND_NET
    ): Observable<ItemGroupModel>
}
