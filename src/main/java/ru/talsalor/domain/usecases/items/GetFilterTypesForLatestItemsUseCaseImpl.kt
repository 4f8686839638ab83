/*
 * Fetches the filter types for latest items from the network on the IO scheduler, and any error
 * yields an empty list. Each entry is mapped to the domain model, and entries with typeImage or
 * typeName equal to -1 are dropped.
 */
package ru.talsalor.domain.usecases.items

import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import ru.talsalor.data.mapper.FilterTypeMapper
import ru.talsalor.data.model.domain.FilterTypeModel
import ru.talsalor.domain.repository.interfaces.net.FilterNetRepository
import ru.talsalor.domain.usecases.items.interfaces.GetFilterTypesForLatestItemsUseCase

class GetFilterTypesForLatestItemsUseCaseImpl(
    private val filterNetRepository: FilterNetRepository
) : GetFilterTypesForLatestItemsUseCase {
    /**
     * A request error and an all-filtered response both emit an empty list, never an error.
     */
    override fun execute(): Single<List<FilterTypeModel>> {
        return filterNetRepository
            .getFilterTypesForLatestItems()
            .subscribeOn(Schedulers.io())
            .onErrorReturnItem(emptyList())
            .map { filterTypes ->
                filterTypes
                    .map { FilterTypeMapper.mapFromNetModel(it) }
                    .filter { it.typeImage != -1 && it.typeName != -1 }
            }
    }
}
