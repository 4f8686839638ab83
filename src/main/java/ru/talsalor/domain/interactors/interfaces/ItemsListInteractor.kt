/*
 * Declares queries for items, categories and filter types, and mutations that move an item between
 * inventory, archive and wishlist or delete its files. Reads return a Single or an Observable of
 * lists. Mutations return a Completable, except deleteItemFromDevice, which reports completion
 * only through a callback.
 */
package ru.talsalor.domain.interactors.interfaces

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single

import ru.talsalor.data.model.domain.FilterTypeModel
import ru.talsalor.data.model.presentation.CategoryModel
import ru.talsalor.data.model.presentation.ItemViewModel
import ru.talsalor.domain.common.ContentType
import ru.talsalor.domain.common.FilterType
import ru.talsalor.domain.common.SourceType

interface ItemsListInteractor {

	fun getItemById(itemId: Int): Single<List<ItemViewModel>>

	/**
	 * Every argument except sourceType has a default. For example, getItemsListContent(sourceType
	 * = SourceType.DB) runs with limit Int.MAX_VALUE, offset 0, extraId -1, an empty query,
	 * ContentType.UNKNOWN and FilterType.ALL_TYPES.
	 */
	fun getItemsListContent(
		limit: Int = Int.MAX_VALUE,
		offset: Int = 0,
		extraId: Int = -1,
		searchQuery: String = "",
		contentType: ContentType = ContentType.UNKNOWN,
		sourceType: SourceType,
		filterTypes: List<FilterType> = FilterType.ALL_TYPES
	): Observable<List<ItemViewModel>>

	fun getCategoryById(categoryId: Int): Observable<List<CategoryModel>>

	/**
	 * When only the content type is given, categoryId is -1.
	 */
	fun getFilterTypes(contentType: ContentType, categoryId: Int = -1): Single<List<FilterTypeModel>>

	fun putItemToInventory(itemModel: ItemViewModel): Completable

	fun removeItemFromInventory(itemModel: ItemViewModel): Completable

	fun addItemToArchive(itemModel: ItemViewModel): Completable

	fun removeItemFromArchiveAndAddItToMyCollection(itemModel: ItemViewModel): Completable

	fun putItemToWishlist(itemModel: ItemViewModel): Completable

	fun removeItemFromWishlist(itemModel: ItemViewModel): Completable

	fun deleteItemFromDeviceAndAddItToArchive(
		filesPath: String,
		itemModel: ItemViewModel,
		downloadItemInteractor: DownloadItemInteractor
	): Completable

	/**
	 * Returns nothing. Callers learn that deletion finished only when onComplete runs, and since
	 * the callback takes no arguments it cannot carry an error.
	 */
	fun deleteItemFromDevice(
		filesPath: String,
		itemModel: ItemViewModel,
		downloadItemInteractor: DownloadItemInteractor,
		onComplete: () -> Unit
	)

}
