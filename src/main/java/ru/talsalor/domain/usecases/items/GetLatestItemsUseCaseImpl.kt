/*
 * Builds one group of latest items, paged by limit and offset and filtered by types, from the
 * local database, the network, or both in a chosen order. Network results are written to the
 * database first, then each item gets purchase, wishlist and badge state before being mapped to
 * view models. Each source emits one list, and every emitted list is wrapped in its own
 * ItemGroupModel.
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
import ru.talsalor.domain.usecases.items.interfaces.GetLatestItemsUseCase

class GetLatestItemsUseCaseImpl(
    private val itemDbRepository: ItemDbRepository,
    private val itemNetRepository: ItemNetRepository,
    private val getBadgeUseCase: GetBadgeUseCase
) : GetLatestItemsUseCase {

    override fun execute(
        limit: Int,
        offset: Int,
        types: List<FilterType>,
        sourceType: SourceType
    ): Observable<ItemGroupModel> {
        val observable =
            when (sourceType) {
                SourceType.NET_AND_DB -> {
                    // concat subscribes to the second Single only after the first succeeds, so the
                    // caller receives two groups in order. Network failures are turned into an
                    // empty list, so the database load still runs.
                    Single.concat(
                        loadLatestItemsFromNet(limit, offset, types),
                        loadLatestItemsFromDb(limit, offset, types)
                    ).toObservable()
                }
                SourceType.DB_AND_NET -> {
                    Single.concat(
                        loadLatestItemsFromDb(limit, offset, types),
                        loadLatestItemsFromNet(limit, offset, types)
                    ).toObservable()
                }
                SourceType.DB -> {
                    loadLatestItemsFromDb(limit, offset, types).toObservable()
                }
                SourceType.NET -> {
                    loadLatestItemsFromNet(limit, offset, types).toObservable()
                }
            }

        // distinctBy keeps the first item per id within a single emission only; duplicates across
        // the two emissions of the combined modes are not merged.
        return observable.map {
            ItemGroupModel(
                null,
                -1,
                ContentType.NEW_BOOKS,
                it.distinctBy { item -> item.id }.toMutableList()
            )
        }
    }

    /**
     * first(emptyList()) takes only the first emission of the database stream, or an empty list if
     * it completes without emitting.
     */
    private fun loadLatestItemsFromDb(
        limit: Int,
        offset: Int,
        types: List<FilterType>
    ): Single<List<ItemViewModel>> =
        itemDbRepository.getLatestItems(limit, offset, types)
            .first(emptyList())
            .subscribeOn(Schedulers.io())
            .map { it.map { itemDbModel -> ItemViewMapper.map(itemDbModel) } }

    /**
     * Each item is paired with its position because flatMapSingle can finish the inner lookups out
     * of order. The later sortedBy restores network order: if item 1 finishes before item 0,
     * toList collects [(b,1),(a,0)] and sorting gives [a,b]. An error is replaced with an empty
     * list before updateItems, so a failed call still passes through the update and ends in an
     * empty result.
     */
    private fun loadLatestItemsFromNet(
        limit: Int,
        offset: Int,
        types: List<FilterType>
    ): Single<List<ItemViewModel>> =
        itemNetRepository.getLatestItems(limit, offset, types)
            .subscribeOn(Schedulers.io())
            .onErrorReturnItem(emptyList())
            .flatMap { items ->
                itemDbRepository.updateItems(items)
                    .toSingleDefault(items)
            }
            .flattenAsObservable { items -> items.mapIndexed { index, item -> Pair(item, index) } }
            .flatMapSingle { pair ->
                val (item, index) = pair
                // zip waits for all four sources; each lookup falls back to an empty list when its
                // stream completes without emitting.
                Single
                    .zip(
                        Single.just(item),
                        itemDbRepository.getItemPurchaseStatusByGoogleId(item.inAppId)
                            .first(emptyList()),
                        itemDbRepository.getItemWishlistStatusByItemId(item.itemDbModel?.id!!)
                            .first(emptyList()),
                        // Badges are taken from the first badge id only
                        if (item.badgeIds.isNotEmpty()) {
                            // filter skips empty badge lists, so first keeps the first non-empty
                            // emission, or an empty list if none arrives.
                            getBadgeUseCase.execute(item.badgeIds.first().badgeId.toInt())
                                .filter { badges -> badges.isNotEmpty() }
                                .first(emptyList())
                        } else {
                            Single.just(emptyList())
                        }
                    ) { latestItem, purchases, wishlist, badges ->
                        latestItem.also { itemModel ->
                            itemModel.purchased = purchases.isNotEmpty()
                            // Only the first purchase record is read; a missing record gives false
                            // because of the == true comparison.
                            itemModel.pending = purchases.firstOrNull()?.pending == true
                            itemModel.archived = purchases.firstOrNull()?.archived == true
                            itemModel.inWishlist = wishlist.firstOrNull()?.status == true
                            itemModel.badgeModels = badges
                        } to index
                    }
            }
            .toList()
            .map { it.sortedBy { pair -> pair.second }.map { pair -> pair.first } }
            .map { it.map { item -> ItemViewMapper.map(item) } }
}
