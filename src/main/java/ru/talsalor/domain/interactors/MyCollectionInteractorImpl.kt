/*
 * Builds the collection screen's data from the consumed, inventory and wishlist use cases, and
 * reads progress through ProgressInteractor. Every item action is forwarded to ItemsListInteractor
 * with its arguments unchanged, so callers get that interactor's rules and errors. Its own logic
 * is limited to choosing and limiting the merged sources and to picking the progress source.
 */
package ru.talsalor.domain.interactors

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import ru.talsalor.data.model.domain.ItemProgressModel
import ru.talsalor.data.model.presentation.ItemGroupModel
import ru.talsalor.data.model.presentation.ItemViewModel
import ru.talsalor.domain.common.ContentType
import ru.talsalor.domain.common.SourceType
import ru.talsalor.domain.interactors.interfaces.DownloadItemInteractor
import ru.talsalor.domain.interactors.interfaces.ItemsListInteractor
import ru.talsalor.domain.interactors.interfaces.MyCollectionInteractor
import ru.talsalor.domain.interactors.interfaces.ProgressInteractor
import ru.talsalor.domain.usecases.inventory.interfaces.GetConsumedItemsUseCase
import ru.talsalor.domain.usecases.inventory.interfaces.GetInventoryItemsUseCase
import ru.talsalor.domain.usecases.wishlist.interfaces.GetWishlistItemsUseCase

/**
 * The collection screen: the recently read group, one group per kind of owned item, the wishlist
 * and the archive. Item actions go through ItemsListInteractor, as on the list screens.
 */
class MyCollectionInteractorImpl(
    private val getConsumedItemsUseCase: GetConsumedItemsUseCase,
    private val getInventoryItemsUseCase: GetInventoryItemsUseCase,
    private val getWishlistItemsUseCase: GetWishlistItemsUseCase,
    private val progressInteractor: ProgressInteractor,
    private val itemsListInteractor: ItemsListInteractor
) : MyCollectionInteractor {

    override fun getItemById(itemId: Int): Single<List<ItemViewModel>> =
        itemsListInteractor.getItemById(itemId)

    /**
     * The groups are merged, so each one reaches the screen as soon as it is loaded; DB sources keep
     * emitting as the tables change.
     */
    override fun loadMyCollection(sourceType: SourceType): Observable<ItemGroupModel> =
        Observable.merge(
            listOf(getConsumedItemsUseCase.execute(LAST_CONSUMED_LIMIT, sourceType)) +
                    INVENTORY_GROUPS.map { getInventoryItemsUseCase.execute(GROUP_LIMIT, 0, it, sourceType) } +
                    getWishlistItemsUseCase.execute(GROUP_LIMIT, 0, sourceType)
        )

    /**
     * The DB branch returns the progress interactor's live stream. For any other source, the
     * one-shot list is flattened, so the stream emits each record and then completes; on an empty
     * list it completes at once.
     */
    override fun loadProgress(sourceType: SourceType): Observable<ItemProgressModel> =
        if (sourceType == SourceType.DB) {
            progressInteractor.observeProgressFromDb()
        } else {
            progressInteractor.getAllProgress(sourceType).flattenAsObservable { it }
        }

    override fun removeItemFromInventory(itemModel: ItemViewModel): Completable =
        itemsListInteractor.removeItemFromInventory(itemModel)

    override fun addItemToArchive(itemModel: ItemViewModel): Completable =
        itemsListInteractor.addItemToArchive(itemModel)

    override fun removeItemFromArchiveAndAddItToMyCollection(itemModel: ItemViewModel): Completable =
        itemsListInteractor.removeItemFromArchiveAndAddItToMyCollection(itemModel)

    /**
     * The list interactor names this operation putItemToWishlist.
     */
    override fun addItemToWishlist(itemModel: ItemViewModel): Completable =
        itemsListInteractor.putItemToWishlist(itemModel)

    override fun removeItemFromWishlist(itemModel: ItemViewModel): Completable =
        itemsListInteractor.removeItemFromWishlist(itemModel)

    override fun deleteItemFromDeviceAndAddItToArchive(
        filesPath: String,
        itemModel: ItemViewModel,
        downloadItemInteractor: DownloadItemInteractor
    ): Completable =
        itemsListInteractor.deleteItemFromDeviceAndAddItToArchive(filesPath, itemModel, downloadItemInteractor)

    /**
     * No return type is declared, so this returns whatever the list interactor's
     * deleteItemFromDevice returns. onComplete is handed through untouched.
     */
    override fun deleteItemFromDevice(
        filesPath: String,
        itemModel: ItemViewModel,
        downloadItemInteractor: DownloadItemInteractor,
        onComplete: () -> Unit
    ) = itemsListInteractor.deleteItemFromDevice(filesPath, itemModel, downloadItemInteractor, onComplete)

    companion object {
        // Passed as the first argument to the consumed-items request, against 1000 for the other
        // groups.
        private const val LAST_CONSUMED_LIMIT = 10
        // Used as the first argument of each inventory request and of the wishlist request; each
        // of these also gets 0 as its second argument.
        private const val GROUP_LIMIT = 1000
        // Each entry makes one inventory request, so loadMyCollection merges eight sources: one
        // consumed, these six, and the wishlist. ARCHIVE goes through the inventory use case like
        // the owned kinds. Adding an entry here adds one more merged source.
        private val INVENTORY_GROUPS = listOf(
            ContentType.MY_BOOKS_AND_HYBRIDS,
            ContentType.MY_AUDIOS,
            ContentType.MY_VIDEOS,
            ContentType.MY_COURSES,
            ContentType.MY_DOCUMENTS,
            ContentType.ARCHIVE
        )
    }
}
