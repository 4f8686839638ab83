/*
 * Resolves a list of item ids into view models from the local database, the network, or both in a
 * chosen order. With two sources the returned Observable emits two lists in sequence. Network
 * results are first saved to the database. Each saved item is then enriched, one at a time, with
 * purchase, wishlist, progress and badge data before mapping. An empty id list yields one empty
 * list without touching any repository.
 */
package ru.talsalor.domain.usecases.items

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import ru.talsalor.data.mapper.ItemViewMapper
import ru.talsalor.data.model.presentation.ItemViewModel
import ru.talsalor.domain.common.ItemType
import ru.talsalor.domain.common.SourceType
import ru.talsalor.domain.interactors.interfaces.ProgressInteractor
import ru.talsalor.domain.repository.interfaces.local.ItemDbRepository
import ru.talsalor.domain.repository.net.ItemNetRepository
import ru.talsalor.domain.usecases.badges.interfaces.GetBadgeUseCase
import ru.talsalor.domain.usecases.items.interfaces.GetItemsByIdsUseCase

class GetItemsByIdsUseCaseImpl(
    private val itemDbRepository: ItemDbRepository,
    private val itemNetRepository: ItemNetRepository,
    private val getBadgeUseCase: GetBadgeUseCase,
    private val progressInteractor: ProgressInteractor
) : GetItemsByIdsUseCase {

    /**
     * Single.concat subscribes to the second Single only after the first succeeds. For NET_AND_DB
     * this means the database read runs after the network path has stored its items.
     */
    override fun execute(itemIds: List<Int>, sourceType: SourceType): Observable<List<ItemViewModel>> {
        return when (sourceType) {
            SourceType.NET_AND_DB -> Single.concat(
                getItemsFromNet(itemIds),
                getItemsFromDb(itemIds)
            ).toObservable()
            // Emits the stored list first and then the network-refreshed list, so subscribers
            // receive two lists.
            SourceType.DB_AND_NET -> Single.concat(
                getItemsFromDb(itemIds),
                getItemsFromNet(itemIds)
            ).toObservable()
            // DB and NET each emit exactly one list.
            SourceType.DB -> getItemsFromDb(itemIds).toObservable()
            SourceType.NET -> getItemsFromNet(itemIds).toObservable()
        }
    }

    private fun getItemsFromDb(itemIds: List<Int>): Single<List<ItemViewModel>> {
        return if (itemIds.isNotEmpty()) {
            // Only the first emission of the database stream is used. If it completes without
            // emitting, an empty list is returned instead.
            itemDbRepository.getItemsByItemIds(itemIds)
                .first(emptyList())
                .map { list ->
                    list.map { item ->
                        ItemViewMapper.map(item)
                    }
                }
        } else Single.just(emptyList())
    }

    private fun getItemsFromNet(itemIds: List<Int>): Single<List<ItemViewModel>> {
        return if (itemIds.isNotEmpty()) {
            // A failed network call becomes an empty list. updateItems then runs with that empty
            // list and the final result is empty rather than an error.
            itemNetRepository.getItemsByIds(itemIds)
                .subscribeOn(Schedulers.io())
                .onErrorReturnItem(listOf())
                .flatMap { list ->
                    itemDbRepository.updateItems(list)
                        .toSingleDefault(list)
                }
                .flattenAsObservable { it }
                .concatMapSingle { model ->
                    Single.zip(Single.just(model),
                        itemDbRepository
                            .getItemPurchaseStatusByGoogleId(model.inAppId)
                            .first(listOf()),
                        itemDbRepository
                            .getItemWishlistStatusByItemId(model.itemDbModel?.id!!)
                            .first(listOf()),
                        progressInteractor.getProgressForItem(
                            model.itemDbModel?.id ?: -1,
                            ItemType.getEnumFromString(model.itemDbModel?.type),
                            contentIdList = if (ItemType.getEnumFromString(model.itemDbModel?.type) == ItemType.COURSE) model.fileModels.map { it.contentId } else listOf()
                        ),
                        // Only the first badge of the item is requested
                        if (model.badgeIds.isNotEmpty()) getBadgeUseCase.execute(model.badgeIds.first().badgeId.toInt())
                                .filter { badge -> badge.isNotEmpty() }
                                .first(listOf())
                        else Single.just(listOf())
                    ) { itemModel,
                        purchaseStatus,
                        wishlistStatus,
                        progr,
                        badges ->

                        itemModel.purchased = purchaseStatus.isNotEmpty()
                        // pending and archived come from the first purchase record only. With no
                        // records they are false, and so is inWishlist when no wishlist record
                        // exists.
                        itemModel.pending = purchaseStatus.firstOrNull()?.pending == true
                        itemModel.archived = purchaseStatus.firstOrNull()?.archived == true
                        itemModel.inWishlist = wishlistStatus.firstOrNull()?.status == true
                        itemModel.badgeModels = badges
                        itemModel.readProgress = progr
                        // The same mutated model is returned. concatMapSingle handles items one
                        // after another, so toList keeps the order the network returned.
                        itemModel
                    }
                }.toList()
                .map { list ->
                    list.map { item ->
                        ItemViewMapper.map(item)
                    }
                }
        } else Single.just(emptyList())
    }
}
