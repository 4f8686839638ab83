/*
 * Stores item rating rows and reads the popularity table. upsert writes the whole list with
 * insert-or-update in one transaction, where -1 from the ignoring insert marks an existing row.
 * The two queries only read item_popular.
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
import ru.talsalor.data.model.db.ItemRatingModel

@Dao
interface ItemRatingDao {
    @Transaction
    fun upsert(itemsRatingModels: List<ItemRatingModel>) {
        itemsRatingModels.forEach {
            val ratingId = insert(it)
            if (ratingId == -1L) {
                update(it)
            }
        }
    }

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(itemsRatingModel: ItemRatingModel): Long

    @Update
    fun update(itemsRatingModel: ItemRatingModel): Int

    /**
     * The list holds one value: 1 when item_popular has any row, 0 when it is empty.
     */
    @Query("SELECT EXISTS(SELECT * FROM item_popular LIMIT 1)")
    fun hasPopular(): Observable<List<Int>>

    /**
     * Returns every item_id in item_popular. The query itself applies no type or isActive filter.
     */
    @Query("SELECT item_id FROM item_popular")
    fun getActivePopularBookItemIds(): Single<List<Int>>
}
