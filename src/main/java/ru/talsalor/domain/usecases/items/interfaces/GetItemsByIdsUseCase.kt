/*
 * Declares the Int-id counterpart of the String-id lookup: an Observable of ItemViewModel lists,
 * with sourceType defaulting to DB_AND_NET.
 */
package ru.talsalor.domain.usecases.items.interfaces

import io.reactivex.rxjava3.core.Observable
import ru.talsalor.data.model.presentation.ItemViewModel
import ru.talsalor.domain.common.SourceType

interface GetItemsByIdsUseCase {

    fun execute(
        itemIds: List<Int>,
        sourceType: SourceType = SourceType.DB_AND_NET
    ): Observable<List<ItemViewModel>>
}
