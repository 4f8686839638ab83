/*
 * Declares how to get consumed items as a stream of ItemGroupModel, capped by limit and read from
 * the database by default.
 */
package ru.talsalor.domain.usecases.inventory.interfaces

import io.reactivex.rxjava3.core.Observable

import ru.talsalor.data.model.presentation.ItemGroupModel
import ru.talsalor.domain.common.SourceType

interface GetConsumedItemsUseCase {
    fun execute(limit: Int, sourceType: SourceType = SourceType.DB): Observable<ItemGroupModel>
}
