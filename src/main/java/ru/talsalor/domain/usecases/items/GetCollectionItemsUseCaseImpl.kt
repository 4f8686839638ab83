/*
 * Emits collection items as ItemGroupModel values of type COLLECTIONS. It concatenates a database
 * load and a network load, and each loaded list is mapped through ItemViewMapper. Both loaders
 * return an empty list, so execute emits two empty groups, database first.
 */
package ru.talsalor.domain.usecases.items

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single

import ru.talsalor.data.mapper.ItemViewMapper
import ru.talsalor.data.model.domain.ItemModel
import ru.talsalor.data.model.presentation.ItemGroupModel
import ru.talsalor.domain.common.ContentType
import ru.talsalor.domain.common.SourceType
import ru.talsalor.domain.repository.interfaces.local.ItemDbRepository
import ru.talsalor.domain.repository.net.ItemNetRepository
import ru.talsalor.domain.usecases.items.interfaces.GetCollectionItemsUseCase

class GetCollectionItemsUseCaseImpl(
    private val itemDbRepository: ItemDbRepository,
    private val itemNetRepository: ItemNetRepository
) : GetCollectionItemsUseCase {

    override fun execute(
        limit: Int,
        offset: Int,
        sourceType: SourceType
    ): Observable<ItemGroupModel> {
        // concat runs the database load first and the network load after it. Each list becomes its
        // own emission.
        val items = Single.concat(
            loadCollectionItemsFromDb(limit, offset),
            loadCollectionItemsFromNet(limit, offset)
        )

        // Unlike the audio path, ids are not deduplicated here.
        return items.toObservable().map { list ->
            ItemGroupModel(
                null, -1,
                ContentType.COLLECTIONS, list.map { ItemViewMapper.map(it) }.toMutableList()
            )
        }
    }

    /**
     * Emits one empty list at once, whatever limit and offset are.
     */
    private fun loadCollectionItemsFromDb(
        limit: Int,
        offset: Int
    ): Single<List<ItemModel>> {
        return Single.just(listOf())
    }

    /**
     * Also emits one empty list at once, so the second group is empty too.
     */
    private fun loadCollectionItemsFromNet(
        limit: Int,
        offset: Int
    ): Single<List<ItemModel>> {
        return Single.just(listOf())
    }
}
