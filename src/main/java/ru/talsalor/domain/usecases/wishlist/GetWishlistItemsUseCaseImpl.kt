/*
 * Loads wishlist items from the local database, the network or both, in the order that
 * `SourceType` picks. Each emitted list is mapped to view models and wrapped in its own
 * `ItemGroupModel` tagged `ContentType.WISHLIST`. The combined modes take only the first database
 * emission. Network failures become an empty list instead of an error.
 */
package ru.talsalor.domain.usecases.wishlist

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import ru.talsalor.data.mapper.ItemViewMapper
import ru.talsalor.data.model.presentation.ItemGroupModel
import ru.talsalor.data.model.presentation.ItemViewModel
import ru.talsalor.domain.common.ContentType
import ru.talsalor.domain.common.SourceType
import ru.talsalor.domain.repository.interfaces.local.ItemDbRepository
import ru.talsalor.domain.repository.net.ItemNetRepository
import ru.talsalor.domain.usecases.wishlist.interfaces.GetWishlistItemsUseCase

class GetWishlistItemsUseCaseImpl(private val itemDbRepository: ItemDbRepository,
                           private val itemNetRepository: ItemNetRepository) : GetWishlistItemsUseCase {

    override fun execute(limit: Int, offset: Int, sourceType: SourceType): Observable<ItemGroupModel> {

        val itemsObservable = when (sourceType) {
            SourceType.NET_AND_DB -> {
                // Network comes first, then the database. `first(emptyList())` turns the database
                // `Observable` into a `Single`; if it completes without emitting, an empty list is
                // used. The result is exactly two groups.
                Single.concat(getWishlistItemsFromNet(),
                        getWishlistItemsFromDb(limit, offset).first(emptyList()))
                        .toObservable()
            }
            SourceType.DB_AND_NET -> {
                Single.concat(
                        getWishlistItemsFromDb(limit, offset).first(emptyList()),
                        getWishlistItemsFromNet())
                        .toObservable()
            }
            // Unlike the combined modes, every emission from the repository `Observable` becomes
            // its own group.
            SourceType.DB -> {
                getWishlistItemsFromDb(limit, offset)
            }
            SourceType.NET -> {
                getWishlistItemsFromNet().toObservable()
            }
        }

        // For `NET_AND_DB` this yields two `ItemGroupModel` objects, one per list. `toMutableList`
        // gives each group a new list.
        return itemsObservable
                .subscribeOn(Schedulers.io())
                .map { items ->
                    ItemGroupModel(
                            null,
                            -1,
                            ContentType.WISHLIST,
                            items.toMutableList()
                    )
                }
    }

    private fun getWishlistItemsFromDb(limit: Int, offset: Int): Observable<List<ItemViewModel>> {
        return itemDbRepository.getWishlistItems(limit, offset)
                .map { itemModels ->
                    itemModels.map { ItemViewMapper.map(it) }
                }
    }

    private fun getWishlistItemsFromNet(): Single<List<ItemViewModel>> {
        return itemNetRepository.getWishlistItems()
                .onErrorReturnItem(emptyList())
                .map { itemModels ->
                    itemModels.map {
                        // Items from this endpoint are flagged `inWishlist` before mapping.
                        // Database items are mapped as stored.
                        it.inWishlist = true
                        ItemViewMapper.map(it)
                    }
                }
    }
}
