/*
 * Builds showcase groups by turning each showcase category into an ItemGroupModel that holds up to
 * limit of its items from offset, fetched through GetItemsByCategoryUseCase. execute picks which
 * sources are read and in what order. The network path writes the fetched categories into the
 * database before loading items, so a later database pass sees them.
 */
package ru.talsalor.domain.usecases.categories

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import ru.talsalor.data.model.presentation.ItemGroupModel
import ru.talsalor.domain.common.ContentType
import ru.talsalor.domain.common.SourceType
import ru.talsalor.domain.repository.interfaces.net.CategoryNetRepository
import ru.talsalor.domain.repository.local.CategoryDbRepository
import ru.talsalor.domain.usecases.categories.interfaces.GetShowcaseCategoriesUseCase
import ru.talsalor.domain.usecases.items.interfaces.GetItemsByCategoryUseCase

class GetShowcaseCategoriesUseCaseImpl(
    private val categoryDbRepository: CategoryDbRepository,
    private val categoryNetRepository: CategoryNetRepository,
    private val getItemsByCategoryUseCase: GetItemsByCategoryUseCase
) : GetShowcaseCategoriesUseCase {

    override fun execute(
        limit: Int,
        offset: Int,
        sourceType: SourceType
    ): Observable<List<ItemGroupModel>> {
        return when (sourceType) {
            // Concat subscribes to the database load only after the network load finishes, so it
            // reads the categories that updateCategories just wrote. Network errors become an
            // empty list, so the second emission still arrives.
            SourceType.NET_AND_DB -> Single.concat(
                loadCompilationCategoriesFromNet(limit, offset),
                loadCompilationCategoriesFromDb(limit, offset),
            ).toObservable()

            // Shows cached groups first, then a second list once the network load and database
            // update finish.
            SourceType.DB_AND_NET -> Single.concat(
                loadCompilationCategoriesFromDb(limit, offset),
                loadCompilationCategoriesFromNet(limit, offset),
            ).toObservable()

            SourceType.DB -> loadCompilationCategoriesFromDb(
                limit,
                offset
            ).toObservable()

            SourceType.NET -> loadCompilationCategoriesFromNet(
                limit,
                offset
            ).toObservable()
        }
    }

    private fun loadCompilationCategoriesFromDb(
        limit: Int,
        offset: Int
    ): Single<List<ItemGroupModel>> {
        // first takes only the first list the repository emits, or an empty list if it completes
        // without one. flatMapSingle then runs one item lookup per category, so the collected list
        // may follow completion order rather than category order.
        return categoryDbRepository.getShowcaseCategories()
            .subscribeOn(Schedulers.io())
            .first(listOf())
            .flattenAsObservable { it }
            .flatMapSingle { (id, name, _, weight) ->
                getItemsByCategoryUseCase.execute(id, limit, offset, sourceType = SourceType.DB)
                    .map { it.items }
                    // falls back to an empty list when no item group is emitted
                    .first(mutableListOf())
                    .map {
                        ItemGroupModel(
                            name,
                            id,
                            ContentType.ITEMS_BY_CATEGORY.apply { this.weight = weight },
                            it,
                            weight
                        )
                    }
            }
            .toList()
    }

    private fun loadCompilationCategoriesFromNet(
        limit: Int,
        offset: Int
    ): Single<List<ItemGroupModel>> {
        // The error fallback sits before flatMap, so a failed request still passes an empty list
        // through updateCategories. toSingleDefault re-emits the fetched list once the write
        // completes, and items are then requested from the network for each category.
        return categoryNetRepository.getShowcaseCategories()
            .subscribeOn(Schedulers.io())
            .onErrorReturnItem(emptyList())
            .flatMap { categoryDto ->
                categoryDbRepository.updateCategories(categoryDto)
                    .toSingleDefault(categoryDto)
            }
            .flattenAsObservable { it }
            .flatMapSingle { (id, name, _, weight) ->
                getItemsByCategoryUseCase.execute(id, limit, offset, sourceType = SourceType.NET)
                    .map { it.items }
                    // falls back to an empty list when no item group is emitted
                    .first(mutableListOf())
                    .map {
                        ItemGroupModel(
                            name,
                            id,
                            ContentType.ITEMS_BY_CATEGORY.apply { this.weight = weight },
                            it,
                            weight
                        )
                    }
            }
            .toList()
    }
}
