/*
 * Produces lists of video items from the local database, the network or both, and wraps each list
 * in one group model. The source type sets which loaders run and in what order. For the combined
 * types, two groups are emitted one after the other. The network loader writes the fetched items
 * to the database first. It then adds purchase, wishlist and badge state to each item, and finally
 * restores the server's order.
 */
package ru.talsalor.domain.usecases.items

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import ru.talsalor.data.mapper.ItemViewMapper
import ru.talsalor.data.model.presentation.ItemGroupModel
import ru.talsalor.data.model.presentation.ItemViewModel
import ru.talsalor.domain.common.ContentType
import ru.talsalor.domain.common.ItemType
import ru.talsalor.domain.common.SourceType
import ru.talsalor.domain.repository.interfaces.local.ItemDbRepository
import ru.talsalor.domain.repository.net.ItemNetRepository
import ru.talsalor.domain.usecases.badges.interfaces.GetBadgeUseCase
import ru.talsalor.domain.usecases.items.interfaces.GetVideoItemsUseCase

class GetVideoItemsUseCaseImpl(
    private val itemDbRepository: ItemDbRepository,
    private val itemNetRepository: ItemNetRepository,
    private val getBadgeUseCase: GetBadgeUseCase
) : GetVideoItemsUseCase {

    override fun execute(
        limit: Int,
        offset: Int,
        sourceType: SourceType
    ): Observable<ItemGroupModel> {
        // формируем итоговый источник данных с видеоматериалами
        val source = when (sourceType) {
            // The network list is emitted first. The database load starts only after the network
            // chain completes, which is after updateItems has stored the fetched items.
            SourceType.NET_AND_DB -> loadVideoItemsFromNet(limit, offset)
                .concatWith(loadVideoItemsFromDb(limit, offset))
                .toObservable()
            SourceType.DB_AND_NET -> loadVideoItemsFromDb(limit, offset)
                .concatWith(loadVideoItemsFromNet(limit, offset))
                .toObservable()
            SourceType.DB -> loadVideoItemsFromDb(limit, offset).toObservable()
            SourceType.NET -> loadVideoItemsFromNet(limit, offset).toObservable()
        }
        // The map runs once for each emitted list, so duplicates are removed within a list but not
        // across the two lists. distinctBy keeps the first item for each id, so ids [3, 5, 3]
        // become [3, 5].
        return source.subscribeOn(Schedulers.io())
            .map {
                // формируем общий объект-обертку над сущностями видеоматериалов
                ItemGroupModel(
                    null,
                    -1,
                    ContentType.ALL_VIDEOS,
                    ArrayList(it.distinctBy { item -> item.id })
                )
            }
    }

    private fun loadVideoItemsFromDb(
        limit: Int,
        offset: Int
    ): Single<List<ItemViewModel>> {
        // Only the first emission of the database stream is used; a stream that completes without
        // emitting gives an empty list.
        return itemDbRepository.getItemsByType(limit, offset, ItemType.VIDEO)
            .first(emptyList())
            .subscribeOn(Schedulers.io())
            .map { it.map { ItemViewMapper.map(it) } }
    }

    private fun loadVideoItemsFromNet(
        limit: Int,
        offset: Int
    ): Single<List<ItemViewModel>> {
        // A network error becomes an empty list. updateItems then gets an empty list, and the
        // result is empty rather than an error.
        return itemNetRepository.getVideoItems(limit, offset)
            .subscribeOn(Schedulers.io())
            .onErrorReturnItem(emptyList())
            .flatMap {
                // The fetched list is passed on only after the database update completes.
                itemDbRepository.updateItems(it).toSingleDefault(it)
            }
            .flattenAsObservable { items -> items.mapIndexed { index, item -> item to index } }
            .flatMapSingle { pair ->
                Single.zip(
                    Single.just(pair.first),
                    itemDbRepository.getItemPurchaseStatusByGoogleId(pair.first.inAppId)
                        .first(emptyList()),
                    itemDbRepository.getItemWishlistStatusByItemId(pair.first.itemDbModel?.id!!)
                        .first(emptyList()),
                    if (pair.first.badgeIds.isNotEmpty())
                        getBadgeUseCase.execute(pair.first.badgeIds.first().badgeId.toInt())
                            .filter { it.isNotEmpty() }
                            .first(emptyList())
                    else
                        Single.just(emptyList())
                ) { item, purchaseStatus, wishlistStatus, badges ->
                    item.purchased = purchaseStatus.isNotEmpty()
                    // An item counts as purchased if any purchase row exists, while pending and
                    // archived come from the first row only and are false when there is none. The
                    // badges come from the item's first badge id only, taking the first non-empty
                    // list or an empty one.
                    item.pending = purchaseStatus.firstOrNull()?.pending ?: false
                    item.archived = purchaseStatus.firstOrNull()?.archived ?: false
                    item.inWishlist = wishlistStatus.firstOrNull()?.status ?: false
                    item.badgeModels = badges
                    return@zip item to pair.second
                }
            }
            .toList()
            .map {
                // flatMapSingle can finish items in any order, so the indexes attached before
                // enrichment restore the fetch order: completions (b, 1), (a, 0) give [a, b].
                it.sortedBy { pair -> pair.second }.map { pairRes -> ItemViewMapper.map(pairRes.first) }
            }
    }

}
