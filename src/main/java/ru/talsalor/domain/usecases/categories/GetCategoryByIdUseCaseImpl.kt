/*
 * Loads a single category by id, wrapped in a list, from the database, the network, or both in
 * order. Each loader reduces to a Single, so a combined mode emits exactly two lists and
 * completes. The network loader writes whatever it receives through updateCategories before
 * emitting, without clearing the existing rows.
 */
package ru.talsalor.domain.usecases.categories

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import ru.talsalor.data.model.presentation.CategoryModel
import ru.talsalor.domain.common.SourceType
import ru.talsalor.domain.repository.interfaces.net.CategoryNetRepository
import ru.talsalor.domain.repository.local.CategoryDbRepository
import ru.talsalor.domain.usecases.categories.interfaces.GetCategoryByIdUseCase

class GetCategoryByIdUseCaseImpl(
    private val categoryDbRepository: CategoryDbRepository,
    private val categoryNetRepository: CategoryNetRepository
) : GetCategoryByIdUseCase {

    override fun execute(categoryId: Int, sourceType: SourceType): Observable<List<CategoryModel>> =

        when (sourceType) {
            SourceType.NET_AND_DB -> {
                val networkSingle = loadCategoryFromNet(categoryId)
                val dbSingle = loadCategoryFromDb(categoryId)
                Single.concat(networkSingle, dbSingle).toObservable()
            }

            SourceType.DB_AND_NET -> {
                val dbSingle = loadCategoryFromDb(categoryId)
                val networkSingle = loadCategoryFromNet(categoryId)
                Single.concat(dbSingle, networkSingle).toObservable()
            }

            SourceType.DB -> loadCategoryFromDb(categoryId).toObservable()
            SourceType.NET -> loadCategoryFromNet(categoryId).toObservable()
        }

    /**
     * Only the first database emission is taken, or an empty list if there is none. The Single
     * therefore completes instead of tracking later database changes.
     */
    private fun loadCategoryFromDb(categoryId: Int): Single<List<CategoryModel>> {
        return categoryDbRepository.getCategoryById(categoryId)
            .first(emptyList())
            .subscribeOn(Schedulers.io())
            .map { list -> list.filter { it.count != 0 } }
    }

    /**
     * A network error becomes an empty list, and that list is still passed to updateCategories.
     * The emitted list has zero-count categories removed after they are stored.
     */
    private fun loadCategoryFromNet(categoryId: Int): Single<List<CategoryModel>> {
        return categoryNetRepository.getCategoryById(categoryId)
            .subscribeOn(Schedulers.io())
            .onErrorReturnItem(emptyList())
            .flatMap { model ->
                categoryDbRepository.updateCategories(model).toSingleDefault(model)
            }
            .map { list -> list.filter { it.count != 0 } }

    }
}
