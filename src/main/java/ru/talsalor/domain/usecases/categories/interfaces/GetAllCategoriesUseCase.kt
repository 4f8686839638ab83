/*
 * Declares a use case that emits all categories as Observable lists, with no parameters.
 */
package ru.talsalor.domain.usecases.categories.interfaces

import io.reactivex.rxjava3.core.Observable
import ru.talsalor.data.model.presentation.CategoryModel

interface GetAllCategoriesUseCase {
    fun execute(): Observable<List<CategoryModel>>
}
