/*
 * Declares a paged query returning an Observable of ItemGroupModel from limit and offset, with
 * sourceType defaulting to DB_AND_NET.
 */
package ru.talsalor.domain.usecases.items.interfaces

import io.reactivex.rxjava3.core.Observable
import ru.talsalor.data.model.presentation.ItemGroupModel
import ru.talsalor.domain.common.SourceType

interface GetAudioItemsUseCase {

    fun execute(
        limit: Int,
        offset: Int,
        sourceType: SourceType = SourceType.DB_AND_NET
    ): Observable<ItemGroupModel>
}
