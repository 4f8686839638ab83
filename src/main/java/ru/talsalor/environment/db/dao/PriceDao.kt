/*
 * Stores item prices and looks them up by item or by store product id. upsert runs
 * insert-or-update for each price inside one transaction.
 */
package ru.talsalor.environment.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import io.reactivex.rxjava3.core.Single
import ru.talsalor.data.model.db.PriceDbModel

@Dao
interface PriceDao {

    /**
     * -1 from insert marks an existing price, which is then updated. A failure rolls back the
     * whole list.
     */
    @Transaction
    fun upsert(priceModels: List<PriceDbModel>) {
        priceModels.forEach {
            val insertId = insert(it)
            if (insertId == -1L) {
                update(it)
            }
        }
    }

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(priceModel: PriceDbModel): Long

    @Update
    fun update(priceModel: PriceDbModel): Int

    @Query("SELECT * FROM item_prices WHERE item_id = :itemId")
    fun getPricesForItem(itemId: Int): Single<List<PriceDbModel>>

    /**
     * The list has at most one element and is empty when no price carries this google id.
     */
    @Query("SELECT item_id FROM item_prices WHERE google_id = :googleId LIMIT 1")
    fun getItemIdForGoogleId(googleId: String): Single<List<Int?>>
}
