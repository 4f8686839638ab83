/*
 * Loads a page of the most-read items from the local database, the network, or both in a set
 * order, and wraps each loaded list in an item group. Network items are first written to the
 * database. Each one is then enriched with its purchase status, wishlist status and badges, with
 * these lookups run concurrently. Items from the database are only mapped to view models. With two
 * sources, two groups are emitted one after the other.
 */
package ru.talsalor.domain.usecases.items

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import ru.talsalor.TalsalorBuildType
import ru.talsalor.BuildConfig
import ru.talsalor.data.mapper.ItemViewMapper
import ru.talsalor.data.model.domain.ItemModel
import ru.talsalor.data.model.presentation.ItemGroupModel
import ru.talsalor.data.model.presentation.ItemViewModel
import ru.talsalor.domain.common.ContentType
import ru.talsalor.domain.common.FilterType
import ru.talsalor.domain.common.SourceType
import ru.talsalor.domain.repository.interfaces.local.ItemDbRepository
import ru.talsalor.domain.repository.net.ItemNetRepository
import ru.talsalor.domain.usecases.badges.interfaces.GetBadgeUseCase
import ru.talsalor.domain.usecases.items.interfaces.GetMostReadableItemsUseCase

/**
 * Юзкейс для получения самых читаемых книг (или бестселлеров в retail-сборке)
 * */
class GetMostReadableItemsUseCaseImpl(
    private val itemDbRepository: ItemDbRepository,
    private val itemNetRepository: ItemNetRepository,
    private val getBadgeUseCase: GetBadgeUseCase
) : GetMostReadableItemsUseCase {

    override fun execute(
        limit: Int,
        offset: Int,
        types: List<FilterType>,
        sourceType: SourceType
    ): Observable<ItemGroupModel> {
        // Single.concat subscribes to the second source only after the first succeeds, so a
        // subscriber gets the first source's group and then the second's.
        val observable = when (sourceType) {
            SourceType.NET_AND_DB -> {
                Single.concat(
                    loadMostReadableItemsFromNet(limit, offset, types),
                    loadMostReadableItemsFromDb(limit, offset, types)
                ).toObservable()
            }
            SourceType.DB_AND_NET -> {
                Single.concat(
                    loadMostReadableItemsFromDb(limit, offset, types),
                    loadMostReadableItemsFromNet(limit, offset, types)
                ).toObservable()
            }
            SourceType.DB -> loadMostReadableItemsFromDb(limit, offset, types).toObservable()
            SourceType.NET -> loadMostReadableItemsFromNet(limit, offset, types).toObservable()
        }

        // distinctBy keeps the first item for each id within one emission only. For example, ids
        // [1, 2, 1] become [1, 2]. Duplicates between the database group and the network group
        // still reach the subscriber. The content type depends on the build type.
        return observable.map { result ->
            ItemGroupModel(
                null,
                -1,
                if (BuildConfig.TALSALOR_BUILD_TYPE == TalsalorBuildType.RETAIL) {
                    ContentType.BESTSELLERS_BOOKS
                } else {
                    ContentType.MOST_READABLE_BOOKS
                },
                result.distinctBy { it.id }.toMutableList()
            )
        }
    }

    /**
     * The database stream may emit many times. Only its first list is used, and an empty list if
     * it completes without emitting, so this Single always yields a value.
     */
    private fun loadMostReadableItemsFromDb(
        limit: Int,
        offset: Int,
        filterTypes: List<FilterType>
    ): Single<List<ItemViewModel>> =
        itemDbRepository
            .getMostReadableItems(limit, offset, filterTypes)
            .first(emptyList())
            .subscribeOn(Schedulers.io())
            .map {
                val out = mutableListOf<ItemViewModel>()

                it.forEach { item ->
                    out.add(ItemViewMapper.map(item))
                }

                out
            }

    /**
     * A network error becomes an empty list placed before the database write, so updateItems and
     * the enrichment still run, just with nothing to process. Errors raised after that point are
     * not replaced.
     */
    private fun loadMostReadableItemsFromNet(
        limit: Int,
        offset: Int,
        filterTypes: List<FilterType>
    ): Single<List<ItemViewModel>> =
        itemNetRepository
            .getMostReadableItems(limit, offset, filterTypes)
            .subscribeOn(Schedulers.io())
            .onErrorReturnItem(emptyList())
            .flatMap { items ->
                itemDbRepository.updateItems(items)
                    .toSingleDefault(items)
            }
            .flattenAsObservable { it.withIndex() }
            .flatMapSingle { indexed ->
                Single.zip(
                    Single.just(indexed.value),
                    itemDbRepository.getItemPurchaseStatusByGoogleId(indexed.value.inAppId).first(
                        emptyList()
                    ),
                    itemDbRepository.getItemWishlistStatusByItemId(indexed.value.itemDbModel?.id!!)
                        .first(emptyList()),
                    if (indexed.value.badgeIds.isNotEmpty()) {
                        // Only the first badge id is looked up. Empty badge lists are filtered
                        // out, and the result is empty if no non-empty list is emitted before
                        // completion.
                        getBadgeUseCase.execute(indexed.value.badgeIds.first().badgeId.toInt())
                            .filter { it.isNotEmpty() }
                            .first(emptyList())
                    } else {
                        Single.just(emptyList())
                    },
                ) { item, purchaseStatus, wishlistStatus, badges ->
                    item.purchased = purchaseStatus.isNotEmpty()
                    // Pending and archived come from the first purchase record only, and are false
                    // when no record exists.
                    item.pending = purchaseStatus.firstOrNull()?.pending ?: false
                    item.archived = purchaseStatus.firstOrNull()?.archived ?: false
                    // The wishlist flag comes from the first wishlist record and defaults to
                    // false.
                    item.inWishlist = wishlistStatus.firstOrNull()?.status ?: false
                    item.badgeModels = badges
                    // flatMapSingle can finish items in any order, so each item is paired with its
                    // position in the network response.
                    indexed.index to item
                }
            }
            .toList()
            .map { list ->
                val out = mutableListOf<ItemViewModel>()

                // Restore the original order from the network response
                list.sortedBy { it.first }.forEach {
                    out.add(ItemViewMapper.map(it.second))
                }

                // An empty network response gives an empty list here, not an error.
                out
            }
}
