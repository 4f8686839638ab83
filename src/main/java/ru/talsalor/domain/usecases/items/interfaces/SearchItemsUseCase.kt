/*
 * Declares a paged search returning an ItemGroupModel Observable. Query and contentType are
 * required, limit defaults to 20, offset to 0, sourceType to DB_AND_NET and filterTypes to an
 * empty list.
 */
package ru.talsalor.domain.usecases.items.interfaces

import io.reactivex.rxjava3.core.Observable
import ru.talsalor.data.model.presentation.ItemGroupModel
import ru.talsalor.domain.common.ContentType
import ru.talsalor.domain.common.FilterType
import ru.talsalor.domain.common.SourceType

interface SearchItemsUseCase {

    /**
     * Limit and offset have defaults but come before query and contentType. A caller who skips
     * them must pass those two by name, for example execute(query = q, contentType = c).
     */
    fun execute(
        limit: Int = 20,
        offset: Int = 0,
        query: String,
        contentType: ContentType,
        sourceType: SourceType = SourceType.DB_AND_NET,
        filterTypes: List<FilterType> = emptyList()
    ): Observable<ItemGroupModel>
}
