/*
 * Declares local storage for categories: each read is an Observable of lists and each write a
 * Completable, with the two writes differing by name in whether stored categories are cleared
 * first.
 */
package ru.talsalor.domain.repository.local

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import ru.talsalor.data.model.presentation.CategoryModel

interface CategoryDbRepository {

    fun getAllCategories(): Observable<List<CategoryModel>>

    /**
     * A single-id lookup still returns a list, so callers take the first element if any.
     */
    fun getCategoryById(categoryId: Int): Observable<List<CategoryModel>>

    fun getCategoriesForItem(itemId: Int): Observable<List<CategoryModel>>

    fun getShowcaseCategories(): Observable<List<CategoryModel>>

    fun clearAndUpdateCategories(categories: List<CategoryModel>): Completable

    fun updateCategories(categories: List<CategoryModel>): Completable
}
