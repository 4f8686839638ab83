/*
 * Exposes category rows from ContentDatabase as RxJava streams for CategoryDbRepository. Every
 * read subscribes on the IO scheduler and turns any error into one empty list followed by
 * completion, while every write turns errors into plain completion. Only getCategoriesForItem maps
 * rows through CategoryDbMapper; the other reads pass DAO results through as they are.
 */
package ru.talsalor.data.repository.local.db

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import ru.talsalor.data.mapper.CategoryDbMapper
import ru.talsalor.data.model.presentation.CategoryModel
import ru.talsalor.domain.repository.local.CategoryDbRepository
import ru.talsalor.environment.db.ContentDatabase

class CategoryDbRepositoryImpl(
    private var contentDatabase: ContentDatabase
) : CategoryDbRepository {

    override fun getCategoryById(categoryId: Int): Observable<List<CategoryModel>> {
        return contentDatabase.categoryDao()
            .getCategoryById(categoryId)
            .subscribeOn(Schedulers.io())
            .onErrorReturnItem(emptyList())
    }

    override fun getAllCategories(): Observable<List<CategoryModel>> {
        return contentDatabase.categoryDao()
            .getAllCategories()
            .subscribeOn(Schedulers.io())
            .map { it.sortedWith(compareByDescending<CategoryModel>{it.weight}.thenBy {it.name}) }
            .onErrorReturnItem(emptyList())
    }

    override fun getCategoriesForItem(itemId: Int): Observable<List<CategoryModel>> {
        return contentDatabase.itemCategoryDao()
            .getCategoriesForItem(itemId)
            .subscribeOn(Schedulers.io())
            .map { categories -> categories.map { CategoryDbMapper.mapFromDbModel(it) } }
            .onErrorReturnItem(emptyList())
    }

    override fun getShowcaseCategories(): Observable<List<CategoryModel>> {
        return contentDatabase.categoryDao()
            .getCompilationCategories()
            .subscribeOn(Schedulers.io())
            .onErrorReturnItem(emptyList())
    }

    /**
     * The table is cleared before the upsert so that only the given list remains. No scheduler is
     * set, so both steps run on the subscribing thread.
     */
    override fun clearAndUpdateCategories(categories: List<CategoryModel>): Completable {
        return Completable.fromAction {
            contentDatabase.categoryDao().clearTable()
            contentDatabase.categoryDao().upsert(categories)
        }
            .onErrorComplete()
    }

    /**
     * Upserts one category at a time in list order. The first failure ends the chain, skips the
     * later items and completes normally, and an empty list completes at once.
     */
    override fun updateCategories(categories: List<CategoryModel>): Completable {
        return Single.just(categories)
            .subscribeOn(Schedulers.io())
            .flattenAsObservable { it }
            .concatMapCompletable { categoryModel ->
                Completable.fromCallable { contentDatabase.categoryDao().upsert(categoryModel) }
            }
            .onErrorComplete()
    }
}
