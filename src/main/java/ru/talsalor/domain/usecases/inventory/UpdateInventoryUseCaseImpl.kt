/*
 * Reconciles the user's inventory between the local item database and the network in two phases
 * that run one after the other. First it replays locally recorded purchases that are not yet
 * synced. Items flagged for deletion go through the inventory interactor; the rest are added to
 * the server inventory and have their archive state pushed. Then it reads the server inventory and
 * the first local snapshot, diffs them by item id, and inserts, removes or updates local rows to
 * match. Both phases turn errors into completion, so the returned Completable never fails.
 */
package ru.talsalor.domain.usecases.inventory

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import ru.talsalor.domain.common.ItemType
import ru.talsalor.domain.interactors.interfaces.InventoryInteractor
import ru.talsalor.domain.repository.interfaces.local.ItemDbRepository
import ru.talsalor.domain.repository.net.ItemNetRepository
import ru.talsalor.domain.usecases.inventory.interfaces.UpdateInventoryUseCase

class UpdateInventoryUseCaseImpl(
    private val itemDbRepository: ItemDbRepository,
    private val itemNetRepository: ItemNetRepository,
    private val inventoryInteractor: InventoryInteractor,
): UpdateInventoryUseCase {

    /**
     * concatArray subscribes to the sync phase only after the offline phase completes, so pending
     * local changes are sent before the server inventory is read and diffed.
     */
    override fun execute(): Completable =
        Completable.concatArray(
            performOfflineOperationsCompletable(),
            performSynchronizationOperationCompletable()
        )

    /**
     * Any error, from reading the unsynced items or from any item operation, ends this phase as
     * completed because of the trailing onErrorComplete.
     */
    private fun performOfflineOperationsCompletable(): Completable =
        itemDbRepository
            .getUnsyncedPurchasedItemModels()
            .subscribeOn(Schedulers.io())
            .flatMapCompletable { itemsToSync ->
                if (itemsToSync.isEmpty()) {
                    // An empty list completes at once without touching the network.
                    Completable.complete()
                } else {
                    // Items are handled one at a time in list order. The DelayError variant keeps
                    // going past a failing item and reports the error only after all items ran,
                    // where onErrorComplete then discards it.
                    Single
                        .just(itemsToSync)
                        .subscribeOn(Schedulers.io())
                        .flattenAsObservable { it }
                        .concatMapCompletableDelayError { unconfirmedItem ->
                            if (unconfirmedItem.willBeDeleted) {
                                // Items marked for deletion are not removed here directly. Removal
                                // is delegated to the inventory interactor, with the item's id,
                                // googleId and parsed type.
                                inventoryInteractor.execute(
                                    unconfirmedItem.itemId,
                                    unconfirmedItem.googleId,
                                    ItemType.getEnumFromString(unconfirmedItem.type),
                                    InventoryInteractor.ActionType.REMOVE_FROM_INVENTORY
                                )
                            } else {
                                // Errors from addToInventory are replaced by an empty list, so the
                                // archive step below still runs when the add call fails.
                                itemNetRepository
                                    .addToInventory(unconfirmedItem.itemId)
                                    .subscribeOn(Schedulers.io())
                                    .onErrorReturnItem(emptyList())
                                    .flatMapCompletable {
                                        // The server archive state is set to match the local
                                        // archived flag in either direction. Errors are swallowed
                                        // the same way, and the returned list is dropped by
                                        // ignoreElement.
                                        if (unconfirmedItem.archived) {
                                            itemNetRepository
                                                .addToArchive(unconfirmedItem.itemId)
                                                .onErrorReturnItem(emptyList())
                                                .ignoreElement()
                                        } else {
                                            itemNetRepository
                                                .removeFromArchive(unconfirmedItem.itemId)
                                                .onErrorReturnItem(emptyList())
                                                .ignoreElement()
                                        }
                                    }
                            }
                        }
                }
            }
            .onErrorComplete()

    /**
     * Items on both sides are matched by itemDbModel id. A null id on both sides counts as a
     * match.
     */
    private fun performSynchronizationOperationCompletable(): Completable =
        itemNetRepository
            .getInventoryItems()
            .subscribeOn(Schedulers.io())
            .flatMapCompletable { inventoryItemsFromNet ->
                itemDbRepository
                    .getInventoryItems()
                    .subscribeOn(Schedulers.io())
                    .first(emptyList())
                    .flatMapCompletable { inventoryItemsFromDb ->
                        val itemsToAddToDb = inventoryItemsFromNet.filter { item ->
                            inventoryItemsFromDb.all { it.itemDbModel?.id != item.itemDbModel?.id }
                        }

                        // Local items whose id appears nowhere in the server list are deleted. For
                        // example, db ids {1,2} and net ids {2,3} give 3 to add and 1 to delete.
                        val itemsToDeleteFromDb = inventoryItemsFromDb.filter { item ->
                            inventoryItemsFromNet.all { it.itemDbModel?.id != item.itemDbModel?.id }
                        }

                        // A server item is updated when its itemDbModel differs from the local one
                        // with the same id.
                        val itemsToUpdateFromNet = inventoryItemsFromNet.filter { itemNetModel ->
                            val itemFromDb = inventoryItemsFromDb.find {
                                it.itemDbModel?.id == itemNetModel.itemDbModel?.id
                            }
                            // With no local match, itemFromDb is null, so any new server item with
                            // a non-null model also lands here. In the example above, id 3 is both
                            // added and updated.
                            itemNetModel.itemDbModel != itemFromDb?.itemDbModel
                        }

                        // A null isActive counts as active, so only an explicit false selects an
                        // item.
                        val itemsToDeleteFromNet = inventoryItemsFromNet.filter { item ->
                            !(item.itemDbModel?.isActive ?: true)
                        }

                        val itemsToAddToDbCompletable: Completable =
                            if (itemsToAddToDb.isEmpty()) {
                                Completable.complete()
                            } else {
                                // Each new item is first written through updateItems and then
                                // recorded as purchased. willBeDeleted and pending are set to
                                // false and its archived flag is kept; a missing id falls back to
                                // -1.
                                Single.just(itemsToAddToDb)
                                    .subscribeOn(Schedulers.io())
                                    .flattenAsObservable { it }
                                    .concatMapSingleDelayError { item ->
                                        itemDbRepository
                                            .updateItems(listOf(item))
                                            .toSingleDefault(item)
                                    }
                                    .concatMapCompletableDelayError { item ->
                                        itemDbRepository
                                            .putItemToPurchases(
                                                item.inAppId,
                                                item.itemDbModel?.id ?: -1,
                                                true,
                                                item.archived,
                                                ItemType.getEnumFromString(item.itemDbModel?.type),
                                                willBeDeleted = false,
                                                pending = false
                                            )
                                    }
                            }

                        val itemsToDeleteFromDbCompletable: Completable =
                            if (itemsToDeleteFromDb.isEmpty()) {
                                Completable.complete()
                            } else {
                                // Items are removed from purchases one by one in order; a missing
                                // id falls back to -1.
                                Single.just(itemsToDeleteFromDb)
                                    .subscribeOn(Schedulers.io())
                                    .flattenAsObservable { it }
                                    .concatMapCompletableDelayError { item ->
                                        itemDbRepository.removeItemFromPurchases(item.itemDbModel?.id ?: -1)
                                    }
                            }

                        // Built but not included in the resulting chain below
                        val itemsToDeleteFromNetCompletable: Completable =
                            if (itemsToDeleteFromNet.isEmpty()) {
                                Completable.complete()
                            } else {
                                Single.just(itemsToDeleteFromNet)
                                    .subscribeOn(Schedulers.io())
                                    .flattenAsObservable { it }
                                    .concatMapCompletableDelayError { item ->
                                        itemNetRepository.removeFromInventory(
                                            item.itemDbModel?.id ?: -1
                                        ).ignoreElement()
                                    }
                            }

                        // Changed items are written in one batch call, and this call is made even
                        // when the list is empty.
                        val updateItemModelsInDbCompletable = itemDbRepository
                            .updateItems(itemsToUpdateFromNet)
                            .subscribeOn(Schedulers.io())

                        // Additions run first, then deletions, then the batch update. Each step
                        // starts only after the previous one completes.
                        Completable.concatArray(
                            itemsToAddToDbCompletable,
                            itemsToDeleteFromDbCompletable,
                            updateItemModelsInDbCompletable
                        )
                    }
            }
            .onErrorComplete()
}
