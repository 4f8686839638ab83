/*
 * Records inventory, archive and wishlist changes for a purchasable item, first in the local
 * database and then, when online, on the server. For most actions, execute chains two
 * Completables: a local write with synced or verified set to false, then a network step. The
 * network step rewrites the local row with the flag set to true only if the server replies with a
 * non-empty list or true. PUT_TO_INVENTORY_AFTER_VERIFICATION and PUT_TO_INVENTORY_FROM_PROMOCODE
 * skip the network step and copy the item's stored fields with synced set to true. Server errors
 * are turned into empty or false replies, so they leave the row unsynced instead of failing the
 * Completable.
 */
package ru.talsalor.domain.interactors

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.schedulers.Schedulers
import ru.talsalor.data.model.presentation.ItemViewModel
import ru.talsalor.domain.common.ItemType
import ru.talsalor.domain.interactors.interfaces.AnalyticsInteractor
import ru.talsalor.domain.interactors.interfaces.InventoryInteractor
import ru.talsalor.domain.repository.interfaces.local.ItemDbRepository
import ru.talsalor.domain.repository.net.ItemNetRepository
import ru.talsalor.domain.usecases.items.interfaces.GetItemsByIdsUseCase
import ru.talsalor.environment.receivers.NetworkStateReceiver

class InventoryInteractorImpl(
    private val itemDbRepository: ItemDbRepository,
    private val itemNetRepository: ItemNetRepository,
    private val getItemsByIdsUseCase: GetItemsByIdsUseCase,
    private val analyticsInteractor: AnalyticsInteractor,
    private val networkStateReceiver: NetworkStateReceiver
) : InventoryInteractor {

    /**
     * The internet check runs when execute is called, not on subscribe, and is passed to every
     * network step as the receiver of with. A Completable built offline stays offline-only even if
     * it is subscribed later. concatArray subscribes to the network step only after the local
     * write completes, so a failing local write stops the chain.
     */
    override fun execute(
        itemId: Int,
        googleId: String,
        itemType: ItemType,
        actionType: InventoryInteractor.ActionType,
        itemModelForAnalytics: ItemViewModel?,
        additionalString: String,
        pendingPurchase: Boolean
    ): Completable =
        with(networkStateReceiver.isInternetAvailable()) {
            when (actionType) {
                InventoryInteractor.ActionType.PUT_TO_ARCHIVE -> Completable.concatArray(
                    putToArchiveInDb(itemId, googleId, itemType),
                    putToArchiveInNet(itemId, googleId, itemType, this)
                )
                InventoryInteractor.ActionType.REMOVE_FROM_ARCHIVE -> Completable.concatArray(
                    removeFromArchiveInDb(itemId, googleId, itemType),
                    removeFromArchiveInNet(itemId, googleId, itemType, this)
                )
                InventoryInteractor.ActionType.PUT_TO_WISHLIST -> Completable.concatArray(
                    putToWishlistInDb(itemId, googleId, itemType),
                    putToWishlistInNet(itemId, googleId, itemType, this)
                )
                InventoryInteractor.ActionType.REMOVE_FROM_WISHLIST -> Completable.concatArray(
                    removeFromWishlistInDb(itemId, googleId, itemType),
                    removeFromWishlistInNet(itemId, googleId, itemType, this)
                )
                InventoryInteractor.ActionType.PUT_TO_INVENTORY -> Completable.concatArray(
                    putToInventoryInDb(itemId, googleId, itemType),
                    putToInventoryInNet(itemId, googleId, itemType, this)
                )
                // No network call is made here, and the local row is written with synced set to
                // true straight away.
                InventoryInteractor.ActionType.PUT_TO_INVENTORY_AFTER_VERIFICATION -> {
                    putToInventoryAfterVerification(itemId, pendingPurchase)
                }
                // Same path as verification, but the purchase is never stored as pending.
                InventoryInteractor.ActionType.PUT_TO_INVENTORY_FROM_PROMOCODE -> {
                    putToInventoryAfterVerification(itemId, false)
                }
                InventoryInteractor.ActionType.REMOVE_FROM_INVENTORY -> Completable.concatArray(
                    removeFromInventoryInDb(itemId, googleId, itemType),
                    removeFromInventoryInNet(itemId, this)
                )
            }
        }

    /**
     * Passes verified in the synced position and true in the archived position, so an offline
     * archive is stored as archived but unverified.
     */
    private fun putToArchiveInDb(itemId: Int, googleId: String, itemType: ItemType, verified: Boolean = false) =
        itemDbRepository.putItemToPurchases(googleId, itemId, verified, true, itemType, false, false)

    private fun putToArchiveInNet(itemId: Int, googleId: String, itemType: ItemType, internetAvailable: Boolean) =
        if (internetAvailable) {
            // The stored purchase list is read only to gate the request: first(listOf()) turns an
            // empty stream into an empty list, and the lambda ignores the value. A non-empty
            // server reply re-runs the local write with verified set to true.
            itemDbRepository.getItemPurchaseStatusByGoogleId(googleId)
                .subscribeOn(Schedulers.io())
                .first(listOf())
                .onErrorReturnItem(listOf())
                .flatMap { itemNetRepository.addToInventory(itemId, true).onErrorReturnItem(listOf()) }
                .flatMapCompletable { if (it.isNotEmpty()) putToArchiveInDb(itemId, googleId, itemType, true) else Completable.complete() }
        } else Completable.complete()

    /**
     * Same write as putToArchiveInDb with archived set to false.
     */
    private fun removeFromArchiveInDb(itemId: Int, googleId: String, itemType: ItemType, verified: Boolean = false) =
        itemDbRepository.putItemToPurchases(googleId, itemId, verified, false, itemType, false, false)

    private fun removeFromArchiveInNet(itemId: Int, googleId: String, itemType: ItemType, internetAvailable: Boolean) =
        if (internetAvailable) {
            // Same flow as putToArchiveInNet, but addToInventory is called without the archive
            // flag.
            itemDbRepository.getItemPurchaseStatusByGoogleId(googleId)
                .subscribeOn(Schedulers.io())
                .first(listOf())
                .onErrorReturnItem(listOf())
                .flatMap { itemNetRepository.addToInventory(itemId).onErrorReturnItem(listOf()) }
                .flatMapCompletable { if (it.isNotEmpty()) removeFromArchiveInDb(itemId, googleId, itemType, true) else Completable.complete() }
        } else Completable.complete()

    private fun putToWishlistInDb(itemId: Int, googleId: String, itemType: ItemType, synced: Boolean = false) =
        itemDbRepository.putItemToWishlist(itemId, googleId, synced, itemType)

    private fun putToWishlistInNet(itemId: Int, googleId: String, itemType: ItemType, internetAvailable: Boolean) =
        if (internetAvailable) {

            // Each returned item is mapped to its local id, with -1 when itemDbModel is null, and
            // looked up through getItemsByIdsUseCase. The row is marked synced when that lookup
            // returns any item. That item need not be itemId.
            itemNetRepository.addToWishlist(itemId)
                .subscribeOn(Schedulers.io())
                .onErrorReturnItem(listOf())
                .flatMap { getItemsByIdsUseCase.execute(it.map { itemOfList -> itemOfList.itemDbModel?.id ?: -1 }).first(listOf()) }
                .flatMapCompletable { if (it.isNotEmpty()) putToWishlistInDb(itemId, googleId, itemType, true) else Completable.complete() }

        } else Completable.complete()

    /**
     * Only itemId and synced reach the repository. googleId and itemType are ignored.
     */
    private fun removeFromWishlistInDb(itemId: Int, googleId: String, itemType: ItemType, synced: Boolean = false) =
        itemDbRepository.removeItemFromWishlist(itemId, synced)

    private fun removeFromWishlistInNet(itemId: Int, googleId: String, itemType: ItemType, internetAvailable: Boolean) =
        if (internetAvailable) {
            // A server reply of true re-runs the local removal with synced set to true. false or
            // an error leaves the unsynced removal in place.
            itemNetRepository.removeFromWishlist(itemId)
                .subscribeOn(Schedulers.io())
                .onErrorReturnItem(false)
                .flatMapCompletable { if (it) removeFromWishlistInDb(itemId, googleId, itemType, true) else Completable.complete() }

        } else Completable.complete()

    /**
     * archived and pending default to false, so callers that omit them store a plain, non-pending
     * purchase.
     */
    private fun putToInventoryInDb(
        itemId: Int,
        googleId: String,
        itemType: ItemType,
        synced: Boolean = false,
        archived: Boolean = false,
        pending: Boolean = false
    ) =
        itemDbRepository.putItemToPurchases(googleId, itemId, synced, archived, itemType, false, pending)

    private fun putToInventoryInNet(
        itemId: Int,
        googleId: String,
        itemType: ItemType,
        internetAvailable: Boolean
    ) =
        if (internetAvailable) {
            // The local rewrite passes only synced set to true, so it uses the itemId parameter
            // and leaves archived and pending at their false defaults. Example: with a stored
            // archived purchase for item 12 and itemId 7, the server receives addToInventory(12,
            // true), but the row written locally is for 7 and is not archived.
            itemDbRepository.getItemPurchaseStatusByGoogleId(googleId)
                .subscribeOn(Schedulers.io())
                .first(listOf())
                .onErrorReturnItem(listOf())
                .flatMap {
                    // The server call repeats the archived state of the first stored purchase, so
                    // syncing an archived item does not unarchive it. It uses the stored itemId
                    // rather than the parameter, which is the fallback when nothing is stored.
                    if (it.firstOrNull()?.archived == true) itemNetRepository.addToInventory(it.first().itemId, true).onErrorReturnItem(listOf())
                    else itemNetRepository.addToInventory(it.firstOrNull()?.itemId ?: itemId).onErrorReturnItem(listOf())
                }
                .flatMapCompletable { if (it.isNotEmpty()) putToInventoryInDb(itemId, googleId, itemType, true) else Completable.complete() }

        } else Completable.complete()

    /**
     * filter drops empty lists, and first(listOf()) then waits for the first non-empty result. If
     * the stream ends without one, an empty list comes out and nothing is written. Example:
     * pendingPurchase true with a found archived item stores synced true, archived true and
     * pending true, using the item's own inAppId and type.
     */
    private fun putToInventoryAfterVerification(itemId: Int, pendingPurchase: Boolean) =
        getItemsByIdsUseCase.execute(listOf(itemId))
            .subscribeOn(Schedulers.io())
            .filter { it.isNotEmpty() }
            .first(listOf())
            .flatMapCompletable { item ->
                if (item.isNotEmpty()) putToInventoryInDb(
                    itemId,
                    item.first().inAppId,
                    item.first().type,
                    true,
                    item.first().archived,
                    pendingPurchase
                ) else Completable.complete()
            }

    /**
     * Without constantlyRemove, the row is kept and rewritten with true in the sixth argument.
     * Every other call passes false there. With constantlyRemove, the row is deleted, and googleId
     * and itemType are never used, so their defaults do not matter.
     */
    private fun removeFromInventoryInDb(itemId: Int, googleId: String = "", itemType: ItemType = ItemType.UNKNOWN, synced: Boolean = false, constantlyRemove: Boolean = false) =
        if (constantlyRemove) itemDbRepository.removeItemFromPurchases(itemId)
        else itemDbRepository.putItemToPurchases(googleId, itemId, synced, false, itemType, true, false)

    private fun removeFromInventoryInNet(itemId: Int, internetAvailable: Boolean) =
        if (internetAvailable) {
            // Only a true reply from the server deletes the local row. Otherwise the row marked by
            // removeFromInventoryInDb stays unsynced.
            itemNetRepository.removeFromInventory(itemId)
                .subscribeOn(Schedulers.io())
                .onErrorReturnItem(false)
                .flatMapCompletable { if (it) removeFromInventoryInDb(itemId = itemId, constantlyRemove = true) else Completable.complete() }

        } else Completable.complete()
}
