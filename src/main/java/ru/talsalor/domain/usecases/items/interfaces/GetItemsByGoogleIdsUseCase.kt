/*
 * Declares a lookup from String ids to an Observable emitting ItemViewModel lists, with sourceType
 * defaulting to DB_AND_NET.
 */
package ru.talsalor.domain.usecases.items.interfaces

import io.reactivex.rxjava3.core.Observable
import ru.talsalor.data.model.presentation.ItemViewModel
import ru.talsalor.domain.common.SourceType

interface GetItemsByGoogleIdsUseCase {

    fun execute(
        itemIds: List<String>,
        sourceType: SourceType = SourceType.DB_AND_NET
    ): Observable<List<ItemViewModel>>
}
