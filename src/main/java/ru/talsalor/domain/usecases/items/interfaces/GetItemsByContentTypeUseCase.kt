/*
 * Declares a paged ItemGroupModel Observable filtered by ContentType. Unlike its siblings, it
 * takes no SourceType, and all three arguments are required.
 */
package ru.talsalor.domain.usecases.items.interfaces

import io.reactivex.rxjava3.core.Observable
import ru.talsalor.data.model.presentation.ItemGroupModel
import ru.talsalor.domain.common.ContentType

interface GetItemsByContentTypeUseCase {

    fun execute(
        limit: Int,
        offset: Int,
        contentType: ContentType
    ): Observable<ItemGroupModel>
}
