/*
 * Loads the items of one collection and emits them as ItemGroupModel values, reading the network,
 * the local source or both in the order SourceType sets. The network path fetches the collection's
 * items on the IO scheduler and adds purchase, wishlist and badge state to each item from the
 * database and the badge use case. It then puts the items back in fetched order and maps them to
 * view models. Each source's list is wrapped on its own, so the combined modes emit two groups one
 * after another.
 */
package ru.talsalor.domain.usecases.items

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import ru.talsalor.data.mapper.ItemViewMapper
import ru.talsalor.data.model.domain.ItemModel
import ru.talsalor.data.model.presentation.ItemGroupModel
import ru.talsalor.data.model.presentation.ItemViewModel
import ru.talsalor.domain.common.ContentType
import ru.talsalor.domain.common.SourceType
import ru.talsalor.domain.repository.interfaces.local.ItemDbRepository
import ru.talsalor.domain.repository.net.ItemNetRepository
import ru.talsalor.domain.usecases.badges.interfaces.GetBadgeUseCase
import ru.talsalor.domain.usecases.items.interfaces.GetItemsByCollectionUseCase

class GetItemsByCollectionUseCaseImpl(
        private val itemDbRepository: ItemDbRepository,
        private val itemNetRepository: ItemNetRepository,
        private val getBadgeUseCase: GetBadgeUseCase
) : GetItemsByCollectionUseCase {

    /**
     * Single.concat subscribes to the second source only after the first succeeds, so NET_AND_DB
     * and DB_AND_NET emit two groups while DB and NET emit one. Each list is deduplicated by id,
     * keeping the first occurrence: ids 3, 5, 3 become 3, 5. Duplicates spread across the two
     * emissions stay.
     */
    override fun execute(collectionId: Int, limit: Int, offset: Int, sourceType: SourceType): Observable<ItemGroupModel> {
        return when (sourceType) {
            SourceType.NET_AND_DB -> Single.concat(
                    getItemsByCollectionFromNet(collectionId, limit, offset),
                    getItemsByCollectionFromDb(collectionId, limit, offset)
            ).toObservable()
            SourceType.DB_AND_NET -> Single.concat(
                    getItemsByCollectionFromDb(collectionId, limit, offset),
                    getItemsByCollectionFromNet(collectionId, limit, offset)
            ).toObservable()
            SourceType.DB -> getItemsByCollectionFromDb(collectionId, limit, offset).toObservable()
            SourceType.NET -> getItemsByCollectionFromNet(collectionId, limit, offset).toObservable()
        }.map { items -> ItemGroupModel(null, collectionId, ContentType.ITEMS_BY_COLLECTION, items.distinctBy { it.id }.toMutableList()) }
    }

    private fun getItemsByCollectionFromDb(collectionId: Int, limit: Int, offset: Int): Single<List<ItemViewModel>> {
        return Single.just(emptyList())
    }

    /**
     * A failed fetch becomes an empty list and so an empty group, while errors from the per-item
     * lookups after it pass through. Each item is paired with its position because flatMapSingle
     * may finish the lookups out of order. For example, fetched A, B, C paired 0, 1, 2 may be
     * collected as B1, A0, C2 and are sorted back to A, B, C before mapping.
     */
    private fun getItemsByCollectionFromNet(collectionId: Int, limit: Int, offset: Int): Single<List<ItemViewModel>> {
        return itemNetRepository.getItemsForCollection(collectionId)
                .subscribeOn(Schedulers.io())
                .onErrorReturnItem(emptyList())
                .flattenAsObservable { it.mapIndexed { index: Int, itemModel: ItemModel -> Pair(itemModel, index)  }}
                .flatMapSingle {(itemNetModel, index) ->
                    Single.zip(
                            Single.just(itemNetModel),
                            itemDbRepository.getItemPurchaseStatusByGoogleId(itemNetModel.inAppId).first(emptyList()),
                            itemDbRepository.getItemWishlistStatusByItemId(itemNetModel.itemDbModel?.id!!).first(emptyList()),
                            // only the first badge of the item is loaded
                            if (itemNetModel.badgeIds.isNotEmpty()) {
                                // Takes the first non-empty badge list the use case emits, or an
                                // empty list if it completes without one.
                                getBadgeUseCase.execute(itemNetModel.badgeIds.first().badgeId.toInt()).filter { it.isNotEmpty() }.first(emptyList())
                            }
                            else {
                                Single.just(emptyList())
                            }
                    ) { itemModel, purchaseStatus, wishListStatus, badgeModels ->
                        itemModel.purchased = purchaseStatus.isNotEmpty()
                        // Lookups that emit nothing default to empty lists, so the flags fall back
                        // to false. Only the first purchase row and the first wishlist row are
                        // read, and the fetched model is changed in place before mapping.
                        itemModel.pending = purchaseStatus.firstOrNull()?.pending == true
                        itemModel.archived = purchaseStatus.firstOrNull()?.archived == true
                        itemModel.inWishlist = wishListStatus.firstOrNull()?.status == true
                        itemModel.badgeModels = badgeModels
                        Pair(itemModel, index)
                    }
                }
                .toList()
                .map { itemList ->
                    itemList.sortedBy { it.second }.map { item -> ItemViewMapper.map(item.first) }
                }
    }
}
