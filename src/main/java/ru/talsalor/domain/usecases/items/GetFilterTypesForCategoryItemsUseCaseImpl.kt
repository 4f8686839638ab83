/*
 * Fetches the filter types for one category from the network on the IO scheduler and turns any
 * error into an empty list. It maps each entry to the domain model and keeps only entries whose
 * typeImage and typeName both differ from -1.
 */
package ru.talsalor.domain.usecases.items

import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import ru.talsalor.data.mapper.FilterTypeMapper
import ru.talsalor.data.model.domain.FilterTypeModel
import ru.talsalor.domain.repository.interfaces.net.FilterNetRepository
import ru.talsalor.domain.usecases.items.interfaces.GetFilterTypesForCategoryItemsUseCase

class GetFilterTypesForCategoryItemsUseCaseImpl(
    private val filterNetRepository: FilterNetRepository
) : GetFilterTypesForCategoryItemsUseCase {
    /**
     * When every entry is dropped, an empty list results, which looks the same as a failed
     * request.
     */
    override fun execute(categoryId: Int): Single<List<FilterTypeModel>> {
        return filterNetRepository
            .getFilterTypesForCategoryItems(categoryId)
            .subscribeOn(Schedulers.io())
            .onErrorReturnItem(emptyList())
            .map { filterTypes ->
                filterTypes
                    .map { FilterTypeMapper.mapFromNetModel(it) }
                    .filter { it.typeImage != -1 && it.typeName != -1 }
            }
    }
}
