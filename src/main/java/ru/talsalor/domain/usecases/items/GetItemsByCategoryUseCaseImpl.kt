/*
 * Loads one page of items for a category from the local database, the network, or both in either
 * order, and emits one grouped result per source read. Network items are first saved through the
 * database repository. Each item is then given its purchase, wishlist and badge state, and the
 * network order is kept. Every emitted list is reduced to unique ids and wrapped as an
 * ITEMS_BY_CATEGORY group.
 */
package ru.talsalor.domain.usecases.items

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import ru.talsalor.data.mapper.ItemViewMapper
import ru.talsalor.data.model.presentation.ItemGroupModel
import ru.talsalor.data.model.presentation.ItemViewModel
import ru.talsalor.domain.common.ContentType
import ru.talsalor.domain.common.FilterType
import ru.talsalor.domain.common.SourceType
import ru.talsalor.domain.repository.interfaces.local.ItemDbRepository
import ru.talsalor.domain.repository.net.ItemNetRepository
import ru.talsalor.domain.usecases.badges.interfaces.GetBadgeUseCase
import ru.talsalor.domain.usecases.items.interfaces.GetItemsByCategoryUseCase

class GetItemsByCategoryUseCaseImpl(
    private val itemDbRepository: ItemDbRepository,
    private val itemNetRepository: ItemNetRepository,
    private val getBadgeUseCase: GetBadgeUseCase
) : GetItemsByCategoryUseCase {

    /**
     * Emits two groups for the combined source types and one group otherwise. Each group keeps the
     * first item for each id, so ids [5, 7, 5] become [5, 7].
     */
    override fun execute(
        categoryId: Int,
        limit: Int,
        offset: Int,
        types: List<FilterType>,
        sourceType: SourceType,
    ): Observable<ItemGroupModel> {
        // Single.concat subscribes to the second source only after the first succeeds. With
        // NET_AND_DB, the database read starts only after updateItems has completed.
        return when (sourceType) {
            SourceType.NET_AND_DB -> Single.concat(
                getItemsByCategoryFromNet(categoryId, limit, offset, types),
                getItemsByCategoryFromDb(categoryId, limit, offset)
            ).toObservable()
            SourceType.DB_AND_NET -> Single.concat(
                getItemsByCategoryFromDb(categoryId, limit, offset),
                getItemsByCategoryFromNet(categoryId, limit, offset, types)
            ).toObservable()
            SourceType.DB -> getItemsByCategoryFromDb(categoryId, limit, offset).toObservable()
            SourceType.NET -> getItemsByCategoryFromNet(categoryId, limit, offset, types).toObservable()
        }.map { itemsGroup ->
            ItemGroupModel(null, categoryId, ContentType.ITEMS_BY_CATEGORY, itemsGroup.distinctBy { it.id }.toMutableList())
        }
    }

    private fun getItemsByCategoryFromDb(
        categoryId: Int,
        limit: Int,
        offset: Int,
    ): Single<List<ItemViewModel>> {
        // first(emptyList()) takes only the first emission, so the Single completes even if the
        // repository keeps emitting. A stream that completes without emitting gives an empty list.
        return itemDbRepository.getItemsForCategory(categoryId, limit, offset)
            .first(emptyList())
            .subscribeOn(Schedulers.io())
            .map { itemModels ->
                itemModels.map {itemModel -> ItemViewMapper.map(itemModel) }
            }
    }

    private fun getItemsByCategoryFromNet(
        categoryId: Int,
        limit: Int,
        offset: Int,
        types: List<FilterType>,
    ): Single<List<ItemViewModel>> {
        // A network error becomes an empty list before updateItems runs, so the group is emitted
        // empty rather than failing. Errors from later steps still propagate.
        return itemNetRepository.getItemsByCategory(categoryId, limit, offset, types)
            .subscribeOn(Schedulers.io())
            .onErrorReturnItem(emptyList())
            .flatMap { itemModels -> itemDbRepository.updateItems(itemModels).toSingleDefault(itemModels) }
            .flattenAsObservable { itemModels ->
                itemModels.mapIndexed { index, itemModel -> Pair(itemModel, index) }
            }
            .flatMapSingle { item ->
                Single.zip(
                    Single.just(item.first),
                    itemDbRepository.getItemPurchaseStatusByGoogleId(item.first.inAppId)
                        .first(emptyList()),
                    itemDbRepository.getItemWishlistStatusByItemId(item.first.itemDbModel?.id!!)
                        .first(emptyList()),
                    // TODO: workaround по бейджам
                    if (item.first.badgeIds.isEmpty()) Single.just(emptyList())
                    else getBadgeUseCase.execute(item.first.badgeIds.first().badgeId.toInt()).filter { it.isNotEmpty() }.first(emptyList())
                ) { itemModel, purchaseStatus, wishlistStatus, badges ->
                    itemModel.purchased = purchaseStatus.isNotEmpty()
                    // purchased is true if any purchase row exists. pending and archived come from
                    // the first row only and default to false.
                    itemModel.pending = purchaseStatus.firstOrNull()?.pending ?: false
                    itemModel.archived = purchaseStatus.firstOrNull()?.archived ?: false
                    // With no wishlist row, the item counts as not in the wishlist.
                    itemModel.inWishlist = wishlistStatus.firstOrNull()?.status ?: false
                    // Only the first badge id is looked up. The result is empty when the item has
                    // no badges or the badge stream emits only empty lists.
                    itemModel.badgeModels = badges
                    // The index is carried along because flatMapSingle can finish items out of
                    // order. Sorting by it after toList restores the network order.
                    Pair(itemModel, item.second)
                }
            }.toList()
            .map { itemsGroup ->
                itemsGroup.sortedBy { it.second }
                    .map { ItemViewMapper.map(it.first) }
            }
    }
}
