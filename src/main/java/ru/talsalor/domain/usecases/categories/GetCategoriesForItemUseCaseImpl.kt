/*
 * Resolves the categories of one item from the database, the network, or both in the requested
 * order. The network path takes the supplied item model, or fetches and maps the item by id. It
 * then reads that item's category ids and requests each category separately. Failed or empty
 * lookups collapse to a placeholder that is filtered out, so the network path yields a possibly
 * empty list rather than an error. Nothing fetched here is written back to the database.
 */
package ru.talsalor.domain.usecases.categories

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import ru.talsalor.data.mapper.ItemViewMapper
import ru.talsalor.data.model.presentation.CategoryModel
import ru.talsalor.data.model.presentation.ItemViewModel
import ru.talsalor.domain.common.SourceType
import ru.talsalor.domain.repository.interfaces.net.CategoryNetRepository
import ru.talsalor.domain.repository.local.CategoryDbRepository
import ru.talsalor.domain.repository.net.ItemNetRepository
import ru.talsalor.domain.usecases.categories.interfaces.GetCategoriesForItemUseCase

class GetCategoriesForItemUseCaseImpl(
    private val categoryDbRepository: CategoryDbRepository,
    private val itemNetRepository: ItemNetRepository,
    private val categoryNetRepository: CategoryNetRepository
) : GetCategoriesForItemUseCase {

    override fun execute(
        itemId: Int,
        sourceType: SourceType,
        itemModel: ItemViewModel?
    ): Observable<List<CategoryModel>> =

        when (sourceType) {
            // Emits two lists in order: the network list, then the first database emission, or an
            // empty list if the database stream completes without one.
            SourceType.NET_AND_DB -> {
                Single.concat(
                    getCategoriesFromNet(itemId, itemModel),
                    getCategoriesFromDb(itemId).first(emptyList())
                ).toObservable()
            }

            // Both lists reach subscribers, database first, so cached categories appear before the
            // network ones replace them.
            SourceType.DB_AND_NET -> {
                Single.concat(
                    getCategoriesFromDb(itemId).first(emptyList()),
                    getCategoriesFromNet(itemId, itemModel)
                ).toObservable()
            }

            SourceType.DB -> getCategoriesFromDb(itemId)
            SourceType.NET -> getCategoriesFromNet(itemId, itemModel).toObservable()
        }


    private fun getCategoriesFromDb(itemId: Int): Observable<List<CategoryModel>> {
        return categoryDbRepository.getCategoriesForItem(itemId)
            .subscribeOn(Schedulers.io())
            .map { list -> list.filter { it.count != 0 } }
    }

    private fun getCategoriesFromNet(
        itemId: Int,
        itemModel: ItemViewModel? = null
    ): Single<List<CategoryModel>> {

        // A supplied model skips the item request. It is wrapped in a one-element list to match
        // the repository's list shape.
        val itemModelSingle: Single<List<ItemViewModel>> = if (itemModel != null)
            Single.just(listOf(itemModel))
        else
            itemNetRepository.getItemById(itemId)
                .map { list ->
                    list.map { item -> ItemViewMapper.map(item) }
                }

        return itemModelSingle
            .subscribeOn(Schedulers.io())
            .onErrorReturnItem(emptyList())
            .flattenAsObservable {
                // Only the first item's categoryIds are used. A missing item or absent ids produce
                // no requests at all.
                it.firstOrNull()?.categoryIds ?: emptyList()
            }
            .flatMapSingle {
                categoryNetRepository.getCategoryById(it)
                    .onErrorReturnItem(emptyList())
            }
            .map {
                // An empty response maps to CategoryModel(-1), which the final filter removes
                // together with the zero-count categories.
                return@map it.firstOrNull() ?: CategoryModel(-1)
            }
            .toList()
            .map { list -> list.filter { it.count != 0 && it.id != -1 } }

    }

}
