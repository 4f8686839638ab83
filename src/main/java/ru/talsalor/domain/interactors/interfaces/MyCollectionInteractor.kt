/*
 * Declares the user's own collection: loading grouped items and progress, fetching one item,
 * moving an item between inventory, archive and wishlist, and deleting its files. Both loads
 * default to the DB source and emit one model per item rather than lists.
 */
package ru.talsalor.domain.interactors.interfaces

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single

import ru.talsalor.data.model.domain.ItemProgressModel
import ru.talsalor.data.model.presentation.ItemGroupModel
import ru.talsalor.data.model.presentation.ItemViewModel
import ru.talsalor.domain.common.SourceType

interface MyCollectionInteractor {

    fun getItemById(itemId: Int): Single<List<ItemViewModel>>

    fun loadMyCollection(sourceType: SourceType = SourceType.DB): Observable<ItemGroupModel>

    fun loadProgress(sourceType: SourceType = SourceType.DB): Observable<ItemProgressModel>

    fun removeItemFromInventory(itemModel: ItemViewModel): Completable

    fun addItemToArchive(itemModel: ItemViewModel): Completable

    fun removeItemFromArchiveAndAddItToMyCollection(itemModel: ItemViewModel): Completable

    fun addItemToWishlist(itemModel: ItemViewModel): Completable

    fun removeItemFromWishlist(itemModel: ItemViewModel): Completable

    fun deleteItemFromDeviceAndAddItToArchive(
        filesPath: String,
        itemModel: ItemViewModel,
        downloadItemInteractor: DownloadItemInteractor
    ): Completable

    /**
     * Like the method of the same name in ItemsListInteractor, it has no Completable, and
     * completion is reported only through onComplete.
     */
    fun deleteItemFromDevice(
        filesPath: String,
        itemModel: ItemViewModel,
        downloadItemInteractor: DownloadItemInteractor,
        onComplete: () -> Unit
    )

}
