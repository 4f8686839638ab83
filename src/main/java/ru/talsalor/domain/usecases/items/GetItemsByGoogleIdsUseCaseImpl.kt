/*
 * Loads items for a list of store ids from the local database, the network or both, and maps them
 * into view models. The network path writes fetched items to the database, then adds each item's
 * purchase status, wishlist status and badges before mapping. The database path maps stored rows
 * only. The combined source types emit one list from each source in the chosen order.
 */
package ru.talsalor.domain.usecases.items

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.Single.concat
import io.reactivex.rxjava3.schedulers.Schedulers
import ru.talsalor.data.mapper.ItemViewMapper
import ru.talsalor.data.model.presentation.ItemViewModel
import ru.talsalor.domain.common.SourceType
import ru.talsalor.domain.common.SourceType.DB
import ru.talsalor.domain.common.SourceType.DB_AND_NET
import ru.talsalor.domain.common.SourceType.NET
import ru.talsalor.domain.common.SourceType.NET_AND_DB
import ru.talsalor.domain.repository.interfaces.local.ItemDbRepository
import ru.talsalor.domain.repository.net.ItemNetRepository
import ru.talsalor.domain.usecases.badges.interfaces.GetBadgeUseCase
import ru.talsalor.domain.usecases.items.interfaces.GetItemsByGoogleIdsUseCase

class GetItemsByGoogleIdsUseCaseImpl(private val itemDbRepository: ItemDbRepository,
                                     private val itemNetRepository: ItemNetRepository,
                                     private val getBadgeUseCase: GetBadgeUseCase): GetItemsByGoogleIdsUseCase{

    /**
     * Concat subscribes to the second source only after the first succeeds, so NET_AND_DB emits
     * the fresh network list, then the database list, and completes.
     */
    override fun execute(itemIds: List<String>,
                         sourceType: SourceType): Observable<List<ItemViewModel>> = when(sourceType) {

        NET_AND_DB -> concat(
            getItemsFromNet(itemIds),
            getItemsFromDb(itemIds)
        ).toObservable()

        DB_AND_NET -> concat(
            getItemsFromDb(itemIds),
            getItemsFromNet(itemIds)
        ).toObservable()

        // Only the first database emission is taken, so later changes are not seen; if the source
        // completes without emitting, an empty list is delivered.
        DB -> getItemsFromDb(itemIds).toObservable()

        // A failed request becomes an empty list, which still goes through updateItems; because
        // flatMapSingle merges, the item order may differ from the response order.
        NET -> getItemsFromNet(itemIds).toObservable()
    }

    //------ DB ------//
    private fun getItemsFromDb(itemIds: List<String>): Single<List<ItemViewModel>> = itemDbRepository.getItemsByGoogleIds(itemIds)
        .first(listOf())
        .subscribeOn(Schedulers.io())
        .map { viewModels -> viewModels.map (ItemViewMapper::map)}

    //------ NET ------//
    private fun getItemsFromNet(itemIds: List<String>): Single<List<ItemViewModel>> = itemNetRepository.getItemsByGoogleIds(itemIds)
        .subscribeOn(Schedulers.io())
        .onErrorReturnItem(emptyList())
        .flatMap { items ->
            itemDbRepository.updateItems(items).toSingleDefault(items)
        }
        .flattenAsObservable { it }
        .flatMapSingle { item ->
            Single.zip(
                Single.just(item),
                itemDbRepository.getItemPurchaseStatusByGoogleId(item.inAppId).first(emptyList()),
                itemDbRepository.getItemWishlistStatusByItemId(item.itemDbModel?.id!!).first(listOf()),
                // Badges are looked up by the first badge id only
                if (item.badgeIds.isNotEmpty())
                    getBadgeUseCase
                        .execute(item.badgeIds.first().badgeId.toInt())
                        .filter { it.isNotEmpty() }
                        .first(emptyList())
                else
                    Single.just(emptyList())
            ) { model, purchaseStatus, wishListStatus, badges ->
                model.apply {
                    // Any purchase record counts as purchased, but pending and archived are read
                    // from the first record only and default to false when there are none.
                    this.purchased = purchaseStatus.isNotEmpty()
                    this.pending = purchaseStatus.firstOrNull()?.pending ?: false
                    this.archived = purchaseStatus.firstOrNull()?.archived ?: false
                    // Only the first wishlist row is read; an item with no row is not in the
                    // wishlist.
                    this.inWishlist = wishListStatus.firstOrNull()?.status ?: false
                    this.badgeModels = badges
                }
                // Apply changed the network item in place, so that same object is returned for
                // mapping.
                model
            }
        }
        .toList()
        .map { it.map(ItemViewMapper::map) }

}
