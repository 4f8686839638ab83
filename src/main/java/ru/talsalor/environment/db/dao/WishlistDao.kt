/*
 * Reads and writes the wishlist table through Room. The Observable queries emit their current rows
 * and emit again after the table changes. upsert inserts each model and falls back to update for
 * rows that already exist, all in one transaction.
 */
package ru.talsalor.environment.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update

import io.reactivex.rxjava3.core.Observable

import ru.talsalor.data.model.db.WishlistItemModel

@Dao
interface WishlistDao {

    @Query("select * from wishlist where item_id = :itemId")
    fun getItemWishlistStatusByItemId(itemId: Int): Observable<List<WishlistItemModel>>

    /**
     * Paging, highest item id first: limit 20 with offset 40 returns rows 41 to 60.
     */
    @Query("select * from wishlist order by item_id DESC limit :limit offset :offset")
    fun getWishlist(limit: Int, offset: Int): Observable<List<WishlistItemModel>>

    @Query("select * from wishlist where google_id = :googleId")
    fun getItemWishlistStatusByGoogleId(googleId: String): Observable<List<WishlistItemModel>>

    @Query("delete from wishlist where item_id = :itemId")
    fun removeItem(itemId: Int)

    @Query("update wishlist set status = :status where item_id = :itemId")
    fun changeItemStatus(itemId: Int, status: Boolean)

    /**
     * Removes every row. Unlike removeItem, it takes no filter.
     */
    @Query("delete from wishlist")
    fun clearTable()

    @Query("select * from wishlist where synced = 0")
    fun getNotSyncedWishlistItems(): Observable<List<WishlistItemModel>>

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(progressModel: WishlistItemModel): Long

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(progressModel: WishlistItemModel): Int

    @Transaction
    fun upsert(wishlistItemModels: List<WishlistItemModel>) {
        wishlistItemModels.forEach {
            // insert returns -1 when IGNORE skips a conflicting row, and only then does update
            // run, matching the row by primary key.
            val id = insert(it)
            if (id == -1L) {
                update(it)
            }
        }
    }
}
