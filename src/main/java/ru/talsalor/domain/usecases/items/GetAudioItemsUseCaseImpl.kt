/*
 * Loads a page of audio items from the database, the network, or both in a chosen order. Each
 * loaded list is wrapped in an ALL_AUDIOS ItemGroupModel. The network path first stores the
 * fetched items locally. It then enriches each item in parallel with its purchase, wishlist and
 * badge status from local lookups, and sorts the results back into server order. A combined source
 * emits two groups, one per source.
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
import ru.talsalor.domain.usecases.items.interfaces.GetAudioItemsUseCase

class GetAudioItemsUseCaseImpl(
    private val itemDbRepository: ItemDbRepository,
    private val itemNetRepository: ItemNetRepository,
    private val getBadgeUseCase: GetBadgeUseCase
) : GetAudioItemsUseCase {

    override fun execute(
        limit: Int,
        offset: Int,
        sourceType: SourceType
    ): Observable<ItemGroupModel> {
        // Single.concat subscribes to the second load only after the first succeeds. With
        // NET_AND_DB, the database read therefore starts after the network items have been stored.
        val items = when(sourceType) {
            SourceType.NET_AND_DB ->
                Single.concat(
                    loadAudioItemsFromNet(limit, offset),
                    loadAudioItemsFromDb(limit, offset)
                ).toObservable()
            SourceType.DB_AND_NET ->
                Single.concat(
                    loadAudioItemsFromDb(limit, offset),
                    loadAudioItemsFromNet(limit, offset)
                ).toObservable()
            SourceType.DB -> loadAudioItemsFromDb(limit, offset).toObservable()
            SourceType.NET -> loadAudioItemsFromNet(limit, offset).toObservable()
        }

        // distinctBy keeps the first item for each id. For example, ids [3, 5, 3] become [3, 5].
        return items.map { list ->
            ItemGroupModel(
                null, -1,
                ContentType.ALL_AUDIOS, list.distinctBy { it.id }.toMutableList()
            )
        }
    }

    private fun loadAudioItemsFromDb(
        limit: Int,
        offset: Int
    ): Single<List<ItemViewModel>> {
        // first takes one snapshot of a possibly ongoing database stream. It yields an empty list
        // if the stream completes without a value.
        return itemDbRepository.getItemsByType(limit, offset, ItemType.AUDIO)
            .first(listOf())
            .subscribeOn(Schedulers.io())
            .map { list ->
                list.map { ItemViewMapper.map(it) }
            }
    }

    private fun loadAudioItemsFromNet(
        limit: Int,
        offset: Int
    ): Single<List<ItemViewModel>> {

        // A network error becomes an empty list. The empty list still passes through updateItems
        // and gives an empty group rather than a failed stream.
        return itemNetRepository.getAudioItems(limit, offset)
            .subscribeOn(Schedulers.io())
            .onErrorReturnItem(listOf())
            .flatMap { list ->
                itemDbRepository.updateItems(list)
                    .toSingleDefault(list)
            }
            // Keep the original position so the order survives the parallel lookups
            .flattenAsObservable { list ->
                list.mapIndexed { index, item -> Pair(item, index) }
            }
            .flatMapSingle { (item, index) ->
                Single.zip(
                    Single.just(item),
                    itemDbRepository.getItemPurchaseStatusByGoogleId(item.inAppId)
                        .first(listOf()),
                    itemDbRepository.getItemWishlistStatusByItemId(item.itemDbModel?.id!!)
                        .first(listOf()),
                    // TODO: workaround по бейджам
                    if (item.badgeIds.isNotEmpty())
                        getBadgeUseCase.execute(item.badgeIds.first().badgeId.toInt()).filter { it.isNotEmpty() }.first(listOf())
                    else
                        Single.just(listOf())
                ) { itemModel, purchaseStatus, wishlistStatus, badges ->
                    itemModel.purchased = purchaseStatus.isNotEmpty()
                    // Any purchase record marks the item purchased, but only the first record sets
                    // pending and archived. Badges are looked up only for the first badge id.
                    // Empty badge lists are filtered out, so an empty result still yields an empty
                    // list.
                    itemModel.pending = purchaseStatus.firstOrNull()?.pending == true
                    itemModel.archived = purchaseStatus.firstOrNull()?.archived == true

                    // The item counts as in the wishlist only if the first wishlist record has
                    // status true.
                    itemModel.inWishlist = wishlistStatus.firstOrNull()?.status == true
                    itemModel.badgeModels = badges

                    // The index is carried along because flatMapSingle emits in completion order.
                    // For example, if the lookups finish in the order 2, 0, 1, sorting restores 0,
                    // 1, 2.
                    Pair(itemModel, index)
                }
            }
            .toList()
            .map { list ->
                list.sortedBy { (_, i) -> i }.map { (item, _) ->
                    ItemViewMapper.map(item)
                }
            }
    }
}
