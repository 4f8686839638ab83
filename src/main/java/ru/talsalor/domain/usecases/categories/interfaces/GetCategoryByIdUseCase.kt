/*
 * Declares a use case that emits category lists for an id (default zero), reading the database
 * then the network unless told otherwise.
 */
package ru.talsalor.domain.usecases.categories.interfaces

import io.reactivex.rxjava3.core.Observable
import ru.talsalor.data.model.presentation.CategoryModel
import ru.talsalor.domain.common.SourceType

interface GetCategoryByIdUseCase {
    fun execute(
        categoryId: Int = 0,
        sourceType: SourceType = SourceType.DB_AND_NET
    ): Observable<List<CategoryModel>>
}
