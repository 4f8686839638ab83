/*
 * Declares a paged request for inventory items, filtered by content type. It is read from the
 * database unless another SourceType is given, and each result comes back as an ItemGroupModel.
 */
package ru.talsalor.domain.usecases.inventory.interfaces

import io.reactivex.rxjava3.core.Observable

import ru.talsalor.data.model.presentation.ItemGroupModel
import ru.talsalor.domain.common.ContentType
import ru.talsalor.domain.common.SourceType

interface GetInventoryItemsUseCase {
    fun execute(
        limit: Int,
        offset: Int,
        contentType: ContentType = ContentType.UNKNOWN,
        sourceType: SourceType = SourceType.DB
    ): Observable<ItemGroupModel>
}
