/*
 * Declares the local store for items together with the user's wishlist and purchases. Catalog
 * reads are paged by limit and offset and emit lists through Observable, while mutations return
 * Completable. Lookups by one id still return lists, so the caller handles zero or several results
 * itself.
 */
package ru.talsalor.domain.repository.interfaces.local

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import ru.talsalor.data.model.db.PurchasedItemModel
import ru.talsalor.data.model.db.WishlistItemModel
import ru.talsalor.data.model.domain.ItemModel
import ru.talsalor.domain.common.FilterType
import ru.talsalor.domain.common.ItemType

/**
 * Repository handling all actions with items, wishlist and purchases
 */
interface ItemDbRepository {

    fun clearWishlist(): Completable

    fun updateItems(items: List<ItemModel>): Completable

    fun getItemIdsToDelete(): Single<List<Int>>

    fun getItemsForCreator(
        creatorId: Int,
        limit: Int,
        offset: Int
    ): Observable<List<ItemModel>>

    fun getItemById(itemId: Int): Observable<List<ItemModel>>

    fun getAllItemIds(): Observable<List<Int>>

    /**
     * Matches items by a list of googleId strings rather than by numeric item id.
     */
    fun getItemsByGoogleIds(
        googleIds: List<String>
    ): Observable<List<ItemModel>>

    fun getItemWishlistStatusByItemId(
        itemId: Int
    ): Observable<List<WishlistItemModel>>

    fun getNotSyncedWishlistItems(): Observable<List<WishlistItemModel>>

    fun putItemToWishlist(
        itemId: Int,
        googleId: String,
        synced: Boolean,
        type: ItemType
    ): Completable

    /**
     * Removal takes a synced flag just as putItemToWishlist does, so a removal carries the same
     * flag as an add.
     */
    fun removeItemFromWishlist(
        itemId: Int,
        synced: Boolean
    ): Completable

    /**
     * With the defaults of 1000 and 0, a call without arguments reads the first 1000 wishlist
     * items in one page.
     */
    fun getWishlistItems(
        limit: Int = 1000,
        offset: Int = 0
    ): Observable<List<ItemModel>>

    fun getRecommendedItems(
        limit: Int,
        offset: Int,
        types: List<ItemType>
    ): Observable<List<ItemModel>>

    /**
     * Latest and most-readable lists filter by FilterType, whereas recommended items and
     * getItemsByType use ItemType.
     */
    fun getLatestItems(
        limit: Int,
        offset: Int,
        types: List<FilterType>
    ): Observable<List<ItemModel>>

    fun getMostReadableItems(
        limit: Int,
        offset: Int,
        types: List<FilterType>
    ): Observable<List<ItemModel>>

    /**
     * Stores a purchase with four separate flags next to the googleId and item id; none has a
     * default, so every flag must be supplied.
     */
    fun putItemToPurchases(
        googleId: String,
        itemId: Int,
        verified: Boolean,
        archived: Boolean,
        type: ItemType,
        willBeDeleted: Boolean,
        pending: Boolean
    ): Completable

    fun getItemPurchaseStatusByGoogleId(
        googleId: String
    ): Observable<List<PurchasedItemModel>>

    fun removeItemFromPurchases(
        id: Int
    ): Completable

    /**
     * Unlike most reads here, this returns a Single that emits one list.
     */
    fun getUnsyncedPurchasedItemModels(): Single<List<PurchasedItemModel>>

    fun clearAllDatabases(): Completable

    fun getItemsByItemIds(itemIds: List<Int>): Observable<List<ItemModel>>

    /**
     * With defaults, reads the first 1000 inventory items of
     * ItemType.ALL_TYPES_WITHOUT_COLLECTION; archived is nullable and defaults to null rather than
     * true or false.
     */
    fun getInventoryItems(
        limit: Int = 1000,
        offset: Int = 0,
        types: List<ItemType> = ItemType.ALL_TYPES_WITHOUT_COLLECTION,
        archived: Boolean? = null
    ): Observable<List<ItemModel>>

    fun getItemWishlistStatusByGoogleId(
        googleId: String
    ): Observable<List<WishlistItemModel>>

    /**
     * Returns the item type as a String inside a Single, not as an ItemType.
     */
    fun getItemTypeById(id: Int): Single<String>

    fun getItemsByType(
        limit: Int,
        offset: Int,
        itemType: ItemType
    ): Observable<List<ItemModel>>

    fun getItemsForCategory(
        categoryId: Int,
        limit: Int,
        offset: Int
    ): Observable<List<ItemModel>>

    fun removeItem(itemId: Int): Completable
}
