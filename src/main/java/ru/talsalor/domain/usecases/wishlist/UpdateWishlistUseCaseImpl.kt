/*
 * Keeps the wishlist in step between local storage and the server. Local wishlist entries that are
 * not yet synced are pushed first, one at a time, through the inventory interactor. Then the
 * server wishlist is fetched and compared by item id with the local one. The local store is then
 * changed to match: missing items are added, stale ones removed, and changed ones rewritten. The
 * phases run strictly in order, and errors are swallowed at several levels, so the returned
 * Completable completes even when some steps fail.
 */
package ru.talsalor.domain.usecases.wishlist

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import ru.talsalor.domain.common.ItemType
import ru.talsalor.domain.interactors.interfaces.InventoryInteractor
import ru.talsalor.domain.repository.interfaces.local.ItemDbRepository
import ru.talsalor.domain.repository.net.ItemNetRepository
import ru.talsalor.domain.usecases.wishlist.interfaces.UpdateWishlistUseCase

/**
 * Every repository call and interactor call made by execute goes through these three constructor
 * dependencies; the class holds no other state.
 */
class UpdateWishlistUseCaseImpl(
    private val itemDbRepository: ItemDbRepository,
    private val itemNetRepository: ItemNetRepository,
    private val inventoryInteractor: InventoryInteractor
): UpdateWishlistUseCase {

    /**
     * Nothing runs until the result is subscribed, and each new subscription runs both phases
     * again from the start.
     */
    override fun execute(): Completable {
        // The push phase must complete before the server wishlist is requested, so the fetched
        // list already includes the local changes that were just pushed.
        return Completable.concatArray(
            itemDbRepository.getNotSyncedWishlistItems()
                .subscribeOn(Schedulers.io())
                .first(listOf())
                .flatMapCompletable { listOfFavModels ->
                    if (listOfFavModels.isEmpty()) {
                        // first(listOf()) turns a source that emits nothing into an empty list,
                        // and an empty list means there is nothing to push.
                        return@flatMapCompletable Completable.complete()
                    }
                    // Items are sent one after another in list order. Because the operator delays
                    // errors, one failed item does not stop the rest; the error arrives only at
                    // the end and is then dropped by the outer onErrorComplete.
                    Single.just(listOfFavModels)
                        .subscribeOn(Schedulers.io())
                        .flattenAsObservable { it }
                        .concatMapCompletableDelayError { favModel ->
                            val (itemId, googleId, isFav, type) = favModel
                            // The destructuring goes by component position in the model, so the
                            // order is itemId, googleId, isFav, type.
                            val itemType = ItemType.getEnumFromString(type)
                            // A favourite flag of true is replayed as a put to the wishlist, and
                            // false as a removal.
                            if (isFav) {
                                inventoryInteractor.execute(
                                    itemId = itemId,
                                    googleId = googleId,
                                    itemType = itemType,
                                    actionType = InventoryInteractor.ActionType.PUT_TO_WISHLIST
                                )
                            } else {
                                inventoryInteractor.execute(
                                    itemId = itemId,
                                    googleId = googleId,
                                    itemType = itemType,
                                    actionType = InventoryInteractor.ActionType.REMOVE_FROM_WISHLIST
                                )
                            }
                        }
                },
            itemNetRepository.getWishlistItems()
                .subscribeOn(Schedulers.io())
                .flatMapCompletable { wishlistItemsFromNet ->
                    itemDbRepository.getWishlistItems()
                        .subscribeOn(Schedulers.io())
                        .first(listOf())
                        .flatMapCompletable { wishlistItemsFromDb ->
                            val itemsToAddToDb = wishlistItemsFromNet.filter { itemNetModel ->
                                wishlistItemsFromDb.all { itemDbModel ->
                                    itemDbModel.itemDbModel?.id != itemNetModel.itemDbModel?.id
                                }
                            }
                            // Local entries whose id does not appear in the server list.
                            val itemsToDeleteFromDb = wishlistItemsFromDb.filter { itemDbModel ->
                                wishlistItemsFromNet.all { itemNetModel ->
                                    itemNetModel.itemDbModel?.id != itemDbModel.itemDbModel?.id
                                }
                            }
                            // Server items whose model does not equal (by equals) the local model
                            // with the same id. For example, if server id 7 has no local match,
                            // find returns null and the comparison is against null, so id 7 is
                            // also passed to updateItems.
                            val itemsToUpdateFromNet = wishlistItemsFromNet.filter { itemNetModel ->
                                val itemFromDb =
                                    wishlistItemsFromDb.find { it.itemDbModel?.id == itemNetModel.itemDbModel?.id }
                                itemNetModel.itemDbModel != itemFromDb?.itemDbModel
                            }
                            val itemsToDeleteFromNet = wishlistItemsFromNet.filter { itemNetModel ->
                                itemNetModel.itemDbModel?.isActive == false
                            }

                            // Each new item is first stored with updateItems and then marked as in
                            // the wishlist with synced = true. A missing id becomes -1.
                            val itemsToAddToDbCompletable = if (itemsToAddToDb.isEmpty()) {
                                Completable.complete()
                            } else {
                                Single.just(itemsToAddToDb)
                                    .subscribeOn(Schedulers.io())
                                    .flattenAsObservable { it }
                                    .concatMapSingleDelayError { itemModel ->
                                        itemDbRepository.updateItems(listOf(itemModel))
                                            .toSingleDefault(itemModel)
                                    }
                                    .concatMapCompletableDelayError { itemModel ->
                                        itemDbRepository.putItemToWishlist(
                                            itemId = itemModel.itemDbModel?.id ?: -1,
                                            googleId = itemModel.inAppId,
                                            synced = true,
                                            type = ItemType.getEnumFromString(itemModel.itemDbModel?.type)
                                        )
                                    }
                            }
                            // Removals are recorded as synced, so they are not treated as pending
                            // local changes.
                            val itemsToDeleteFromDbCompletable = if (itemsToDeleteFromDb.isEmpty()) {
                                Completable.complete()
                            } else {
                                Single.just(itemsToDeleteFromDb)
                                    .subscribeOn(Schedulers.io())
                                    .flattenAsObservable { it }
                                    .concatMapCompletableDelayError { itemModel ->
                                        itemDbRepository.removeItemFromWishlist(
                                            itemId = itemModel.itemDbModel?.id ?: -1,
                                            synced = true
                                        )
                                    }
                            }
                            val itemsToDeleteFromNetCompletable =
                                if (itemsToDeleteFromNet.isEmpty()) {
                                    Completable.complete()
                                } else {
                                    Single.just(itemsToDeleteFromNet)
                                        .subscribeOn(Schedulers.io())
                                        .flattenAsObservable { it }
                                        .concatMapCompletableDelayError { itemModel ->
                                            itemNetRepository.removeFromWishlist(
                                                itemId = itemModel.itemDbModel?.id ?: -1
                                            ).ignoreElement()
                                        }
                                }
                            // updateItems is called here, while the chain is being built, but the
                            // Completable it returns only runs later inside the concatArray below.
                            val updateItemModelsInDbCompletable =
                                itemDbRepository.updateItems(itemsToUpdateFromNet)
                                    .subscribeOn(Schedulers.io())
                            // The order is adds, then deletions, then updates. Any failure is
                            // turned into completion, so the caller cannot tell a partial sync
                            // from a full one.
                            Completable.concatArray(
                                itemsToAddToDbCompletable,
                                itemsToDeleteFromDbCompletable,
                                updateItemModelsInDbCompletable
                            ).onErrorComplete()
                        }
                }
                .onErrorComplete()
        )
            .onErrorComplete()
    }
}
