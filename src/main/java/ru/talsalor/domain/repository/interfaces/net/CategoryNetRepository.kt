/*
 * Declares network fetches of categories, either one by id, the showcase set, or all, each emitted
 * as a list in a Single.
 */
package ru.talsalor.domain.repository.interfaces.net

import io.reactivex.rxjava3.core.Single
import ru.talsalor.data.model.presentation.CategoryModel

interface CategoryNetRepository {

    fun getCategoryById(categoryId: Int): Single<List<CategoryModel>>

    fun getShowcaseCategories(): Single<List<CategoryModel>>

    fun getAllCategories(): Single<List<CategoryModel>>
}
