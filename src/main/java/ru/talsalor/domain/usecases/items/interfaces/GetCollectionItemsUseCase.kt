/*
 * Declares a paged ItemGroupModel Observable driven by limit and offset, where sourceType defaults
 * to DB_AND_NET and overriding implementations keep that default.
 */
package ru.talsalor.domain.usecases.items.interfaces

import io.reactivex.rxjava3.core.Observable
import ru.talsalor.data.model.presentation.ItemGroupModel
import ru.talsalor.domain.common.SourceType

interface GetCollectionItemsUseCase {

    fun execute(
        limit: Int,
        offset: Int,
        sourceType: SourceType = SourceType.DB_AND_NET
    ): Observable<ItemGroupModel>
}
