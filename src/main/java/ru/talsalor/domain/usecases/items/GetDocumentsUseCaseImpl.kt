/*
 * Loads one page of document items from the local database, the network, or both in a chosen
 * order, and emits each source's list as its own ItemGroupModel with duplicate ids removed. The
 * network path saves the fetched items to the database first. It then enriches each item with
 * purchase, wishlist and badge state and puts the items back in server order. In the RETAIL build
 * type both loaders emit an empty list without touching any repository.
 */
package ru.talsalor.domain.usecases.items

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import ru.talsalor.TalsalorBuildType
import ru.talsalor.BuildConfig
import ru.talsalor.data.mapper.ItemViewMapper
import ru.talsalor.data.model.presentation.ItemGroupModel
import ru.talsalor.data.model.presentation.ItemViewModel
import ru.talsalor.domain.common.ContentType
import ru.talsalor.domain.common.ItemType
import ru.talsalor.domain.common.SourceType
import ru.talsalor.domain.repository.interfaces.local.ItemDbRepository
import ru.talsalor.domain.repository.net.ItemNetRepository
import ru.talsalor.domain.usecases.badges.interfaces.GetBadgeUseCase
import ru.talsalor.domain.usecases.items.interfaces.GetDocumentsUseCase

class GetDocumentsUseCaseImpl(
    private val itemDbRepository: ItemDbRepository,
    private val itemNetRepository: ItemNetRepository,
    private val getBadgeUseCase: GetBadgeUseCase
) : GetDocumentsUseCase {

    /**
     * Emits two groups for the combined source types and one group otherwise. concat subscribes to
     * the second source only after the first succeeds, so for NET_AND_DB the database read runs
     * after the network items have been written. distinctBy works on each emission alone, so an id
     * found by both sources appears in both groups.
     */
    override fun execute(limit: Int, offset: Int, sourceType: SourceType): Observable<ItemGroupModel> {
        return when (sourceType) {
            SourceType.NET_AND_DB -> {
                Single.concat(
                    loadDocumentsFromNet(limit, offset),
                    loadDocumentsFromDb(limit, offset)
                )
                    .toObservable()
            }
            SourceType.DB_AND_NET -> {
                Single.concat(
                    loadDocumentsFromDb(limit, offset),
                    loadDocumentsFromNet(limit, offset)
                )
                    .toObservable()
            }
            SourceType.DB -> {
                loadDocumentsFromDb(limit, offset).toObservable()
            }
            SourceType.NET -> {
                loadDocumentsFromNet(limit, offset).toObservable()
            }
        }
            .map {
                // The list is copied into a mutable list, so the group holds its own list instead
                // of the loader's result.
                ItemGroupModel(
                    null,
                    -1,
                    ContentType.ALL_DOCUMENTS,
                    it.distinctBy { item -> item.id }.toMutableList()
                )
            }
    }

    private fun loadDocumentsFromDb(
        limit: Int, offset: Int,
    ): Single<List<ItemViewModel>> {
        // In a RETAIL build the database query is skipped, and the emitted group is empty.
        return if (BuildConfig.TALSALOR_BUILD_TYPE == TalsalorBuildType.RETAIL) {
            Single.just(emptyList())
        } else {
            // first(emptyList()) takes only the first emission of the repository stream and then
            // completes; a stream that completes without emitting yields an empty list.
            itemDbRepository
                .getItemsByType(limit, offset, ItemType.DOCUMENT)
                .first(emptyList())
                .subscribeOn(Schedulers.io())
                .map { list ->
                    list.map { ItemViewMapper.map(it) }
                }
        }
    }

    private fun loadDocumentsFromNet(
        limit: Int,
        offset: Int
    ): Single<List<ItemViewModel>> {
        return if (BuildConfig.TALSALOR_BUILD_TYPE == TalsalorBuildType.RETAIL) {
            Single.just(emptyList())
        } else {
            // A failed fetch becomes an empty list instead of an error, so the group is still
            // emitted. updateItems is then called with that empty list.
            itemNetRepository
                .getDocuments(
                    limit,
                    offset,
                )
                .subscribeOn(Schedulers.io())
                .onErrorReturnItem(emptyList())
                .flatMap {
                    // toSingleDefault passes the same list downstream once the write completes. An
                    // error from updateItems fails the whole network load, because only the fetch
                    // itself is covered by onErrorReturnItem.
                    itemDbRepository
                        .updateItems(it)
                        .toSingleDefault(it)
                }
                .flattenAsObservable { it.mapIndexed { index, itemDomainModel -> Pair(itemDomainModel, index) } }
                .flatMapSingle { item ->
                    Single.zip(
                        Single.just(item.first),
                        itemDbRepository
                            .getItemPurchaseStatusByGoogleId(item.first.inAppId)
                            .first(emptyList()),
                        itemDbRepository
                            .getItemWishlistStatusByItemId(item.first.itemDbModel!!.id!!)
                            .first(emptyList()),
                        if (item.first.badgeIds.isNotEmpty()) {
                            // Only the first badge id is looked up. Empty emissions are skipped,
                            // so the first non-empty list wins, and an empty list is used if none
                            // arrives.
                            getBadgeUseCase
                                .execute(item.first.badgeIds.first().badgeId.toInt())
                                .filter { it.isNotEmpty() }
                                .first(emptyList())
                        } else {
                            Single.just(emptyList())
                        }
                    ) { itemModel, itemPurchaseStatus, itemWishlistStatus, badge ->
                        itemModel.purchased = itemPurchaseStatus.isNotEmpty()
                        // purchased is true when any status row exists, while pending and archived
                        // read only the first row. With no rows, all three are false.
                        itemModel.pending = itemPurchaseStatus.firstOrNull()?.pending == true
                        itemModel.archived = itemPurchaseStatus.firstOrNull()?.archived == true
                        // A missing row or a false status both leave inWishlist false.
                        itemModel.inWishlist = itemWishlistStatus.firstOrNull()?.status == true
                        itemModel.badgeModels = badge

                        // The index travels with the item because flatMapSingle emits in
                        // completion order. For example, if item 2 finishes before item 0,
                        // sortedBy on the index restores the order 0, 1, 2.
                        return@zip Pair(itemModel, item.second)
                    }
                }
                .toList()
                .map { filteredList ->
                    filteredList
                        .sortedBy { it.second }
                        .map {
                            // Conversion to the view model happens after sorting, so the result
                            // follows the network order.
                            ItemViewMapper.map(it.first)
                        }
                }
        }
    }
}
