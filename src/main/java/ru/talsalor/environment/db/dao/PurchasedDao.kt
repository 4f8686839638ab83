/*
 * Stores purchased items and reads them by archive state, item, google id or server verification
 * state. upsert writes each purchase with insert-or-update in one transaction. The list queries
 * filter on the type column stored in purchased_items and share defaults for limit, offset and
 * types. clearTable and removeItem delete whole rows, not archive flags.
 */
package ru.talsalor.environment.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import ru.talsalor.data.model.db.PurchasedItemModel
import ru.talsalor.domain.common.ItemType

@Dao
interface PurchasedDao {
    /**
     * Each purchase is inserted, and if insert returns -1 because it already exists, updated by
     * primary key. A failure on any row rolls back all earlier rows in the list.
     */
    @Transaction
    fun upsert(purchasedItems: List<PurchasedItemModel>) {
        purchasedItems.forEach {
            val insertId = insert(it)
            if (insertId == -1L) {
                update(it)
            }
        }
    }

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(purchasedItem: PurchasedItemModel): Long

    @Update
    fun update(purchasedItem: PurchasedItemModel): Int

    /**
     * The type stored with each purchase is filtered. The defaults take at most 1000
     * rows from offset 0, with types from ItemType.ALL_TYPES_WITHOUT_COLLECTION, recomputed on
     * each call. Only rows with archived = 0.
     */
    @Query("SELECT purchased_items.* FROM purchased_items WHERE purchased_items.archived = 0 AND purchased_items.type IN (:types) ORDER BY purchased_items.item_id DESC LIMIT :limit OFFSET :offset")
    fun getNotArchivedItems(
        limit: Int = 1000,
        offset: Int = 0,
        types: List<String> = ItemType.ALL_TYPES_WITHOUT_COLLECTION.map { it.value }
    ): Observable<List<PurchasedItemModel>>

    /**
     * Same as getNotArchivedItems, but only rows with archived = 1.
     */
    @Query("SELECT purchased_items.* FROM purchased_items WHERE purchased_items.archived = 1 AND purchased_items.type IN (:types) ORDER BY purchased_items.item_id DESC LIMIT :limit OFFSET :offset")
    fun getArchivedItems(
        limit: Int = 1000,
        offset: Int = 0,
        types: List<String> = ItemType.ALL_TYPES_WITHOUT_COLLECTION.map { it.value }
    ): Observable<List<PurchasedItemModel>>

    /**
     * Both archived and not archived rows, with the same defaults.
     */
    @Query("SELECT purchased_items.* FROM purchased_items WHERE purchased_items.type IN (:types) ORDER BY purchased_items.item_id DESC LIMIT :limit OFFSET :offset")
    fun getAllPurchasedItems(
        limit: Int = 1000,
        offset: Int = 0,
        types: List<String> = ItemType.ALL_TYPES_WITHOUT_COLLECTION.map { it.value }
    ): Observable<List<PurchasedItemModel>>

    /**
     * All rows, whatever their type.
     */
    @Query("SELECT * FROM purchased_items ORDER BY item_id DESC")
    fun getPurchasedItemsToDelete(): Single<List<PurchasedItemModel>>

    /**
     * The list is empty when this item has no purchase row, and can hold several rows if more than
     * one carries the same item id.
     */
    @Query("SELECT * FROM purchased_items WHERE item_id = :itemId ORDER BY item_id DESC")
    fun getItemPurchaseStatusByItemId(itemId: Int): Observable<List<PurchasedItemModel>>

    /**
     * Matches the store product id stored with the purchase. The list is empty when nothing
     * matches.
     */
    @Query("SELECT * FROM purchased_items WHERE google_id = :googleId ORDER BY item_id DESC")
    fun getItemPurchaseStatusByGoogleId(googleId: String): Observable<List<PurchasedItemModel>>

    /**
     * Every row the server has not confirmed yet.
     */
    @Query("SELECT * FROM purchased_items WHERE verified = 0")
    fun getUnsyncedPurchasedItemModels(): Single<List<PurchasedItemModel>>

    /**
     * Removes every purchase row, verified or not.
     */
    @Query("DELETE FROM purchased_items")
    fun clearTable()

    /**
     * Deletes every purchase row with this item id.
     */
    @Query("DELETE FROM purchased_items WHERE item_id = :itemId")
    fun removeItem(itemId: Int)
}
