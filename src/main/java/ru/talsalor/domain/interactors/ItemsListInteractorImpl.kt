/*
 * Serves the item-list screens by choosing a data source for each ContentType and by sending item
 * changes (inventory, wishlist, archive) to one InventoryInteractor. getItemsListContent and
 * getFilterTypes each branch on the content type to pick a use case, then reshape the result: list
 * content is unwrapped to its items, and filter types are sorted by weight. Every inventory,
 * wishlist and archive method forwards the item's id, inAppId and type with an ActionType. Device
 * deletion runs a background task with a callback, and the combined delete-and-archive method
 * wraps that callback in a Completable so that archiving starts only after deletion ends.
 */
package ru.talsalor.domain.interactors

import android.os.AsyncTask
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import ru.talsalor.data.model.domain.FilterTypeModel
import ru.talsalor.data.model.presentation.CategoryModel
import ru.talsalor.data.model.presentation.ItemGroupModel
import ru.talsalor.data.model.presentation.ItemViewModel
import ru.talsalor.domain.common.ContentType
import ru.talsalor.domain.common.FilterType
import ru.talsalor.domain.common.SourceType
import ru.talsalor.domain.interactors.interfaces.AnalyticsInteractor
import ru.talsalor.domain.interactors.interfaces.DownloadItemInteractor
import ru.talsalor.domain.interactors.interfaces.InventoryInteractor
import ru.talsalor.domain.interactors.interfaces.ItemsListInteractor
import ru.talsalor.domain.usecases.categories.interfaces.GetCategoryByIdUseCase
import ru.talsalor.domain.usecases.inventory.interfaces.GetInventoryItemsUseCase
import ru.talsalor.domain.usecases.items.interfaces.GetAudioItemsUseCase
import ru.talsalor.domain.usecases.items.interfaces.GetCourseItemsUseCase
import ru.talsalor.domain.usecases.items.interfaces.GetDocumentsUseCase
import ru.talsalor.domain.usecases.items.interfaces.GetFilterTypesForCategoryItemsUseCase
import ru.talsalor.domain.usecases.items.interfaces.GetFilterTypesForLatestItemsUseCase
import ru.talsalor.domain.usecases.items.interfaces.GetFilterTypesForMostReadableItemsUseCase
import ru.talsalor.domain.usecases.items.interfaces.GetGameItemsUseCase
import ru.talsalor.domain.usecases.items.interfaces.GetItemsByCategoryUseCase
import ru.talsalor.domain.usecases.items.interfaces.GetItemsByCollectionUseCase
import ru.talsalor.domain.usecases.items.interfaces.GetItemsByIdsUseCase
import ru.talsalor.domain.usecases.items.interfaces.GetLatestItemsUseCase
import ru.talsalor.domain.usecases.items.interfaces.GetMostReadableItemsUseCase
import ru.talsalor.domain.usecases.items.interfaces.GetRecommendationItemsUseCase
import ru.talsalor.domain.usecases.items.interfaces.GetTestItemsUseCase
import ru.talsalor.domain.usecases.items.interfaces.GetVideoItemsUseCase
import ru.talsalor.domain.usecases.items.interfaces.SearchItemsUseCase
import ru.talsalor.domain.usecases.wishlist.interfaces.GetWishlistItemsUseCase
import ru.talsalor.environment.Settings
import ru.talsalor.other.background.DeleteSelectedTask

/**
 * Holds no mutable state of its own, only injected collaborators. settings is read only when a
 * delete task is built.
 */
class ItemsListInteractorImpl(
    private val getLatestItemsUseCase: GetLatestItemsUseCase,
    private val getMostReadableItemsUseCase: GetMostReadableItemsUseCase,
    private val getRecommendationItemsUseCase: GetRecommendationItemsUseCase,
    private val getDocumentsUseCase: GetDocumentsUseCase,
    private val getAudioItemsUseCase: GetAudioItemsUseCase,
    private val getVideoItemsUseCase: GetVideoItemsUseCase,
    private val getCourseItemsUseCase: GetCourseItemsUseCase,
    private val getGameItemsUseCase: GetGameItemsUseCase,
    private val getTestItemsUseCase: GetTestItemsUseCase,
    private val getCategoryByIdUseCase: GetCategoryByIdUseCase,
    private val getItemsByIdsUseCase: GetItemsByIdsUseCase,
    private val getItemsByCategoryUseCase: GetItemsByCategoryUseCase,
    private val getItemsByCollectionUseCase: GetItemsByCollectionUseCase,
    private val getInventoryItemsUseCase: GetInventoryItemsUseCase,
    private val getFilterTypesForLatestItemsUseCase: GetFilterTypesForLatestItemsUseCase,
    private val getFilterTypesForMostReadableItemsUseCase: GetFilterTypesForMostReadableItemsUseCase,
    private val getFilterTypesForCategoryItemsUseCase: GetFilterTypesForCategoryItemsUseCase,
    private val getWishlistItemsUseCase: GetWishlistItemsUseCase,
    private val searchItemsUseCase: SearchItemsUseCase,
    private val inventoryInteractor: InventoryInteractor,
    private val settings: Settings,
    private val analyticsInteractor: AnalyticsInteractor
) : ItemsListInteractor {

    // Each argument matters only to some branches: extraId is read only for collection and
    // category lists, and searchQuery only for the search group. filterTypes reaches the
    // most-readable, latest, category and search queries. Content types not listed fall to the
    // else branch, which emits one empty ItemGroupModel, so the caller gets a single empty list.
    // Every branch yields a value with an items list, and the trailing map extracts it.
    override fun getItemsListContent(
        limit: Int,
        offset: Int,
        extraId: Int,
        searchQuery: String,
        contentType: ContentType,
        sourceType: SourceType,
        filterTypes: List<FilterType>
    ): Observable<List<ItemViewModel>> = when (contentType) {
        // All six inventory-backed types share one use case, which is given contentType to tell
        // them apart. sourceType and filterTypes are not passed on.
        ContentType.MY_BOOKS_AND_HYBRIDS,
        ContentType.MY_AUDIOS,
        ContentType.MY_COURSES,
        ContentType.MY_VIDEOS,
        ContentType.MY_DOCUMENTS,
        ContentType.ARCHIVE -> getInventoryItemsUseCase.execute(
            limit,
            offset,
            contentType
        )
        // The wishlist is paged by limit and offset alone. Source type and filters are ignored.
        ContentType.WISHLIST -> {
            getWishlistItemsUseCase.execute(limit, offset)
        }
        // Bestsellers and most-readable are served by the same query, so the two show the same
        // data for equal arguments.
        ContentType.BESTSELLERS_BOOKS, ContentType.MOST_READABLE_BOOKS -> getMostReadableItemsUseCase.execute(
            limit,
            offset,
            types = filterTypes,
            sourceType = sourceType
        )
        ContentType.NEW_BOOKS -> getLatestItemsUseCase.execute(
            limit,
            offset,
            types = filterTypes,
            sourceType = sourceType
        )
        // Recommendations take a source type but no filter types, even when the caller supplies
        // some.
        ContentType.RECOMMENDATIONS -> getRecommendationItemsUseCase.execute(
            limit,
            offset,
            sourceType = sourceType
        )
        // These six catalogue branches pass limit, offset and sourceType in that positional order.
        ContentType.ALL_DOCUMENTS -> getDocumentsUseCase.execute(limit, offset, sourceType)
        ContentType.ALL_AUDIOS -> getAudioItemsUseCase.execute(limit, offset, sourceType)
        ContentType.ALL_VIDEOS -> getVideoItemsUseCase.execute(limit, offset, sourceType)
        ContentType.ALL_COURSES -> getCourseItemsUseCase.execute(limit, offset, sourceType)
        ContentType.GAMES -> getGameItemsUseCase.execute(limit, offset, sourceType)
        ContentType.TESTS -> getTestItemsUseCase.execute(limit, offset, sourceType)
        // limit and offset are not forwarded here, so this branch applies no paging whatever
        // values the caller sends.
        ContentType.ITEMS_BY_COLLECTION -> getItemsByCollectionUseCase.execute(
            extraId,
            sourceType = sourceType
        )
        // extraId is the category id here, passed before the paging arguments.
        ContentType.ITEMS_BY_CATEGORY -> {
            getItemsByCategoryUseCase.execute(
                extraId,
                limit,
                offset,
                types = filterTypes,
                sourceType = sourceType
            )
        }

        // All eight search variants go to one use case. contentType is forwarded so it receives
        // the variant that was asked for, along with the query and the filters.
        ContentType.SEARCHED_BY_FILTER,
        ContentType.SEARCHED_ITEMS_IN_DB,
        ContentType.SEARCHED_ITEMS_IN_DB_WITHOUT_ARCHIVE,
        ContentType.SEARCHED_BOOKS_IN_NET,
        ContentType.SEARCHED_AUDIOS_IN_NET,
        ContentType.SEARCHED_VIDEOS_IN_NET,
        ContentType.SEARCHED_COURSES_IN_NET,
        ContentType.SEARCHED_DOCUMENTS_IN_NET -> searchItemsUseCase.execute(
            limit,
            offset,
            searchQuery,
            contentType,
            sourceType,
            filterTypes
        )

        else -> Observable.just(ItemGroupModel())
    }.map { it.items }

    // The single id is wrapped in a one-element list, so id 42 becomes listOf(42).
    // first(emptyList()) keeps only the first emission, and it yields an empty list if the source
    // completes without emitting.
    override fun getItemById(itemId: Int): Single<List<ItemViewModel>> =
        getItemsByIdsUseCase.execute(listOf(itemId)).first(emptyList())

    // Only category, bestseller/most-readable and new-book lists have filter types, and categoryId
    // is read only for categories. Other types get an empty list. The sort is stable and
    // descending, so weights 1, 5, 3 come out as 5, 3, 1, and equal weights keep the use case's
    // order.
    override fun getFilterTypes(contentType: ContentType, categoryId: Int): Single<List<FilterTypeModel>> = when (contentType) {
        ContentType.ITEMS_BY_CATEGORY -> getFilterTypesForCategoryItemsUseCase.execute(categoryId)
        ContentType.BESTSELLERS_BOOKS, ContentType.MOST_READABLE_BOOKS -> getFilterTypesForMostReadableItemsUseCase.execute()
        ContentType.NEW_BOOKS -> getFilterTypesForLatestItemsUseCase.execute()
        else -> Single.just(emptyList())
    }.map { it.sortedByDescending { filter -> filter.weight } }

    override fun getCategoryById(categoryId: Int): Observable<List<CategoryModel>> =
        getCategoryByIdUseCase.execute(categoryId)

    // Unlike the other actions, this call forwards only id, inAppId and type, not the item model
    // itself.
    override fun putItemToInventory(itemModel: ItemViewModel): Completable {
        return inventoryInteractor.execute(
            itemModel.id,
            itemModel.inAppId,
            itemModel.type,
            InventoryInteractor.ActionType.PUT_TO_INVENTORY
        )
    }

    override fun putItemToWishlist(itemModel: ItemViewModel): Completable {
        return inventoryInteractor.execute(
            itemModel.id,
            itemModel.inAppId,
            itemModel.type,
            InventoryInteractor.ActionType.PUT_TO_WISHLIST,
            itemModel
        )
    }

    override fun removeItemFromWishlist(itemModel: ItemViewModel): Completable {
        return inventoryInteractor.execute(
            itemModel.id,
            itemModel.inAppId,
            itemModel.type,
            InventoryInteractor.ActionType.REMOVE_FROM_WISHLIST,
            itemModel
        )
    }

    override fun removeItemFromInventory(itemModel: ItemViewModel): Completable {
        return inventoryInteractor.execute(
            itemModel.id,
            itemModel.inAppId,
            itemModel.type,
            InventoryInteractor.ActionType.REMOVE_FROM_INVENTORY,
            itemModel
        )
    }

    // Completable.defer keeps addItemToArchive from being called while the chain is assembled, so
    // no archive Completable is built until deletion completes. If the deletion callback never
    // fires, the chain stays pending.
    override fun deleteItemFromDeviceAndAddItToArchive(
        filesPath: String,
        itemModel: ItemViewModel,
        downloadItemInteractor: DownloadItemInteractor
    ): Completable {
        // Deletion starts when the returned Completable is subscribed, and the archive request
        // runs only after it finishes. The callback carries no error, so a failed deletion never
        // reaches the caller.
        return Completable.create { emitter ->
            deleteItemFromDevice(filesPath, itemModel, downloadItemInteractor) { emitter.onComplete() }
        }.andThen(Completable.defer { addItemToArchive(itemModel) })
    }

    // The result arrives through onComplete rather than a return value.
    // deleteItemFromDeviceAndAddItToArchive builds on this to sequence its two steps.
    override fun deleteItemFromDevice(
        filesPath: String,
        itemModel: ItemViewModel,
        downloadItemInteractor: DownloadItemInteractor,
        onComplete: () -> Unit
    ) {
        // When no file is downloaded there is nothing to delete. onComplete then runs at once on
        // the caller's thread, so a subscription to the combined method moves straight to
        // archiving.
        if (downloadItemInteractor.isItemFileDownloaded(itemModel)) {
            // Only this one item's id is queued for deletion under filesPath.
            DeleteSelectedTask(settings, filesPath,
                arrayListOf(itemModel.id), null, null) {
                // This task callback is the only route to onComplete on the download path. It
                // takes no error, so the caller cannot tell success from failure.
                onComplete()
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        } else {
            onComplete()
        }
    }

    // Only one REMOVE_FROM_ARCHIVE action is sent, and this method makes no separate add call.
    override fun removeItemFromArchiveAndAddItToMyCollection(itemModel: ItemViewModel): Completable {
        return inventoryInteractor.execute(
            itemModel.id,
            itemModel.inAppId,
            itemModel.type,
            InventoryInteractor.ActionType.REMOVE_FROM_ARCHIVE,
            itemModel
        )
    }

    // Called lazily as the second step of deleteItemFromDeviceAndAddItToArchive, and it also works
    // on its own when there is no local file to remove.
    override fun addItemToArchive(itemModel: ItemViewModel): Completable {
        return inventoryInteractor.execute(
            itemModel.id,
            itemModel.inAppId,
            itemModel.type,
            InventoryInteractor.ActionType.PUT_TO_ARCHIVE,
            itemModel
        )
    }
}
