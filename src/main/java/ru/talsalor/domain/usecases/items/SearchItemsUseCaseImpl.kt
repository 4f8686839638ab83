/*
 * Searches items for a content type by reading the user's inventory locally, querying the network
 * repository, or doing both. `execute` picks the path from the `ContentType`. On the network path,
 * items are fetched, written to the local item database, enriched per item from the purchase,
 * wishlist, progress and badge sources, put back in their original order and mapped to view
 * models. Pending items are dropped. A general `SEARCH` merges the inventory results with five
 * per-type groups split from a single network query.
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
import ru.talsalor.domain.common.ItemType
import ru.talsalor.domain.common.SourceType
import ru.talsalor.domain.repository.interfaces.local.ItemDbRepository
import ru.talsalor.domain.repository.interfaces.local.ProgressDbRepository
import ru.talsalor.domain.repository.net.ItemNetRepository
import ru.talsalor.domain.usecases.badges.interfaces.GetBadgeUseCase
import ru.talsalor.domain.usecases.inventory.interfaces.GetInventoryItemsUseCase
import ru.talsalor.domain.usecases.items.interfaces.SearchItemsUseCase

/**
 * The inventory use case is the only source on the local search path; the two item repositories,
 * the progress repository and the badge use case serve only the network path.
 */
class SearchItemsUseCaseImpl(
    private val itemDbRepository: ItemDbRepository,
    private val itemNetRepository: ItemNetRepository,
    private val progressDbRepository: ProgressDbRepository,
    private val getBadgeUseCase: GetBadgeUseCase,
    private val getInventoryItemsUseCase: GetInventoryItemsUseCase
) : SearchItemsUseCase {
    /**
     * Returns a stream of groups. Unknown content types emit one empty `ItemGroupModel`, and every
     * network branch emits exactly one group.
     */
    override fun execute(
        limit: Int,
        offset: Int,
        query: String,
        contentType: ContentType,
        sourceType: SourceType,
        filterTypes: List<FilterType>
    ): Observable<ItemGroupModel> {
        return when (contentType) {
            ContentType.SEARCH -> {
                // `mergeWith` subscribes to both sides at once, so the inventory emissions and the
                // five network groups arrive in completion order, not in a fixed order.
                searchItemsInInventory(limit, offset, query).mergeWith(
                    searchItemsInNet(limit, offset, query).flattenAsObservable { it }
                )
            }
            // Inventory search ignores `sourceType` and `filterTypes`.
            ContentType.SEARCHED_ITEMS_IN_DB -> searchItemsInInventory(limit, offset, query)
            // The group built in `searchItemsByTypeInNet` is always tagged
            // `SEARCHED_BOOKS_IN_NET`, whatever filter types are passed here.
            ContentType.SEARCHED_BY_FILTER -> searchItemsByTypeInNet(
                limit,
                offset,
                query,
                filterTypes
            ).toObservable()
            // Takes the same inventory path as `SEARCHED_ITEMS_IN_DB`; this method applies no
            // archive-based filtering itself.
            ContentType.SEARCHED_ITEMS_IN_DB_WITHOUT_ARCHIVE -> searchItemsInInventory(
                limit, offset, query
            )
            ContentType.SEARCHED_BOOKS_IN_NET -> {
                searchItemsByTypeInNet(limit, offset, query, FilterType.BOOKS_AND_HYBRIDS).toObservable()
            }
            ContentType.SEARCHED_AUDIOS_IN_NET -> {
                searchItemsByTypeInNet(limit, offset, query, FilterType.ALL_AUDIO).toObservable()
            }
            ContentType.SEARCHED_COURSES_IN_NET -> {
                searchItemsByTypeInNet(limit, offset, query, listOf(FilterType.COURSE)).toObservable()
            }
            ContentType.SEARCHED_VIDEOS_IN_NET -> {
                searchItemsByTypeInNet(limit, offset, query, FilterType.ALL_VIDEO).toObservable()
            }
            ContentType.SEARCHED_DOCUMENTS_IN_NET -> {
                // In RETAIL builds no document search is sent, and a single empty group is emitted
                // in its place.
                if (BuildConfig.TALSALOR_BUILD_TYPE != TalsalorBuildType.RETAIL) {
                    searchItemsByTypeInNet(
                        limit,
                        offset,
                        query,
                        listOf(FilterType.DOCUMENT)
                    ).toObservable()
                } else {
                    Observable.just(ItemGroupModel())
                }
            }
            else -> Observable.just(
                ItemGroupModel()
            )
        }
    }

    /**
     * Always requests 500 inventory items from `offset` and applies `limit` only after filtering.
     * For example, with limit 20 and 35 matches, the first 20 are kept.
     */
    private fun searchItemsInInventory(
        limit: Int,
        offset: Int,
        query: String
    ): Observable<ItemGroupModel> =
        getInventoryItemsUseCase.execute(
            500, offset, ContentType.SEARCHED_ITEMS_IN_DB, SourceType.DB
        ).subscribeOn(Schedulers.io()).map { itemGroup ->
            if (query.isEmpty())
                // An empty query yields an empty group, not the whole inventory.
                itemGroup.items =
                    emptyList<ItemViewModel>().toMutableList()
            else
                itemGroup.items = itemGroup.items.filter {
                    // Matches case-insensitively on the item name or on any creator's full name. A
                    // creator with a null full name never matches.
                    it.name.contains(query.lowercase(), true) || it.creators.any { creator ->
                        creator.fullName?.contains(query.lowercase(), true) ?: false
                    }
                }.take(limit).toMutableList()
            // Overwrites the group's type, so callers see `SEARCHED_ITEMS_IN_DB` even for the
            // without-archive request.
            itemGroup.contentType = ContentType.SEARCHED_ITEMS_IN_DB
            return@map itemGroup
        }

    /**
     * Sends one network query covering all types (`ALL_TYPES_RETAIL` in RETAIL builds) and splits
     * the result locally into five groups. Items whose type falls outside these five are left out.
     */
    private fun searchItemsInNet(
        limit: Int,
        offset: Int,
        query: String
    ): Single<List<ItemGroupModel>> =
        searchItemsByTypeInNet(
            limit,
            offset,
            query,
            if (BuildConfig.TALSALOR_BUILD_TYPE == TalsalorBuildType.RETAIL) FilterType.ALL_TYPES_RETAIL else FilterType.ALL_TYPES
        ).map { itemsGroup: ItemGroupModel ->
            val booksGroup = ItemGroupModel(
                null,
                -1,
                ContentType.SEARCHED_BOOKS_IN_NET,
                itemsGroup.items.filter {
                    // Hybrids go with books, as in the `SEARCHED_BOOKS_IN_NET` branch, which
                    // passes `BOOKS_AND_HYBRIDS`.
                    it.type == ItemType.BOOK || it.type == ItemType.HYBRID
                }.toMutableList()
            )
            val audiosGroup = ItemGroupModel(
                null,
                -1,
                ContentType.SEARCHED_AUDIOS_IN_NET,
                itemsGroup.items.filter {
                    it.type == ItemType.AUDIO
                }.toMutableList()
            )
            val coursesGroup = ItemGroupModel(
                null,
                -1,
                ContentType.SEARCHED_COURSES_IN_NET,
                itemsGroup.items.filter {
                    it.type == ItemType.COURSE
                }.toMutableList()
            )
            val videosGroup = ItemGroupModel(
                null,
                -1,
                ContentType.SEARCHED_VIDEOS_IN_NET,
                itemsGroup.items.filter {
                    it.type == ItemType.VIDEO
                }.toMutableList()
            )
            val documentsGroup = ItemGroupModel(
                null,
                -1,
                ContentType.SEARCHED_DOCUMENTS_IN_NET,
                itemsGroup.items.filter {
                    it.type == ItemType.DOCUMENT
                }.toMutableList()
            )

            // Empty groups are kept, and `execute` flattens this list in exactly this order.
            listOf(booksGroup, audiosGroup, coursesGroup, videosGroup, documentsGroup)
        }

    /**
     * A failed network search becomes an empty list, giving a group with no items. Errors raised
     * after that point are not caught here.
     */
    private fun searchItemsByTypeInNet(
        limit: Int,
        offset: Int,
        query: String,
        types: List<FilterType>
    ): Single<ItemGroupModel> =
        itemNetRepository.search(limit, offset, query, types)
            .subscribeOn(Schedulers.io())
            .onErrorReturnItem(emptyList())
            .flatMap {
                // The fetched list is written to the local database before enrichment, and
                // `toSingleDefault` passes the same list on once the write completes.
                itemDbRepository.updateItems(it).toSingleDefault(it)
            }.flattenAsObservable {
                // Keep each item's position so the original order can be restored after flatMapSingle
                it.mapIndexed { index, itemModel ->
                    Pair(itemModel, index)
                }
            }
            .flatMapSingle { itemModel ->
                assembleItemModelRx(itemModel)
            }.toList().map { itemsWithIndexes ->
                itemsWithIndexes.sortedBy { it.second }.map {
                    // Example: if C's enrichment finishes first, `toList` holds C2, A0, B1, and
                    // sorting by index restores A, B, C. Items flagged pending in
                    // `assembleItemModelRx` are then filtered out.
                    ItemViewMapper.map(it.first)
                }
            }.map { items ->
                ItemGroupModel(
                    null,
                    -1,
                    ContentType.SEARCHED_BOOKS_IN_NET,
                    items.filter { it.pending.not() }.toMutableList()
                )
            }

    /**
     * Zips one read from each source. Each stream contributes its first emission, or an empty list
     * if it completes without emitting. An item with no DB model is looked up with id -1. Only the
     * first badge id is used, and empty badge emissions are skipped while waiting for a non-empty
     * one. The `ItemModel` is mutated in place, and the same pair is returned.
     */
    private fun assembleItemModelRx(itemModel: Pair<ItemModel, Int>): Single<Pair<ItemModel, Int>> =
        Single.zip(
            Single.just(itemModel.first),
            itemDbRepository.getItemPurchaseStatusByGoogleId(itemModel.first.inAppId).first(emptyList()),
            itemDbRepository.getItemWishlistStatusByGoogleId(itemModel.first.inAppId).first(emptyList()),
            progressDbRepository.getProgressForItem(
                itemModel.first.itemDbModel?.id ?: -1,
                ItemType.getEnumFromString(itemModel.first.itemDbModel?.type)
            ).first(emptyList()),
            if (itemModel.first.badgeIds.isNotEmpty())
                getBadgeUseCase.execute(itemModel.first.badgeIds.first().badgeId.toInt())
                    .filter { it.isNotEmpty() }
                    .first(emptyList())
            else Single.just(emptyList())
        ) { _, purchase, wishlist, pages, badges ->
            itemModel.first.purchased = purchase.isNotEmpty()
            // `purchased` is true for any purchase record, but `pending` and `archived` are read
            // from the first record only; with no record, both stay false.
            itemModel.first.pending = purchase.firstOrNull()?.pending == true
            itemModel.first.archived = purchase.firstOrNull()?.archived == true

            // True only when a first wishlist record exists and its status is true.
            itemModel.first.inWishlist = wishlist.firstOrNull()?.status == true

            itemModel.first.badgeModels = badges

            // The progress list is stored as returned.
            itemModel.first.readProgress = pages
            itemModel
        }
}
