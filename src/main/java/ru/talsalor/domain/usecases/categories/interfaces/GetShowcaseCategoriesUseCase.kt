/*
 * Declares the showcase use case. With no arguments it requests twenty items per category from
 * offset zero, database results first, then network.
 */
package ru.talsalor.domain.usecases.categories.interfaces

import io.reactivex.rxjava3.core.Observable
import ru.talsalor.data.model.presentation.ItemGroupModel
import ru.talsalor.domain.common.SourceType

interface GetShowcaseCategoriesUseCase {
    fun execute(
        limit: Int = 20,
        offset: Int = 0,
        sourceType: SourceType = SourceType.DB_AND_NET
    ): Observable<List<ItemGroupModel>>
}
