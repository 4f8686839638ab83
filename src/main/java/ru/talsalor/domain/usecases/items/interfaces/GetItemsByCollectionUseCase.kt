/*
 * Declares an ItemGroupModel Observable for one collection id. With only the id given, limit is
 * 100, offset is 0 and sourceType is DB_AND_NET.
 */
package ru.talsalor.domain.usecases.items.interfaces

import io.reactivex.rxjava3.core.Observable
import ru.talsalor.data.model.presentation.ItemGroupModel
import ru.talsalor.domain.common.SourceType

interface GetItemsByCollectionUseCase {

    fun execute(
        collectionId: Int,
        limit: Int = 100,
        offset: Int = 0,
        sourceType: SourceType = SourceType.DB_AND_NET
    ): Observable<ItemGroupModel>
}
