/*
 * Stores the recommendation ranking and reports on it. upsert runs insert-or-update for each row
 * in a single transaction. hasRecommendations and getRecommendationItems only read
 * item_recommendations.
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
import ru.talsalor.data.model.db.ItemRecommendationModel

@Dao
interface ItemRecommendationDao {

    /**
     * An insert result of -1 means the row exists and is then updated by primary key. One failed
     * row rolls back the whole list.
     */
    @Transaction
    fun upsert(itemRecommendationModels: List<ItemRecommendationModel>) {
        itemRecommendationModels.forEach {
            val recommendationId = insert(it)
            if (recommendationId == -1L) {
                update(it)
            }
        }
    }

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(itemRecommendationModel: ItemRecommendationModel): Long

    @Update
    fun update(itemRecommendationModel: ItemRecommendationModel): Int

    /**
     * The list holds one value: 1 if any recommendation row exists, 0 otherwise.
     */
    @Query("SELECT EXISTS(SELECT * FROM item_recommendations LIMIT 1)")
    fun hasRecommendations(): Observable<List<Int>>

    /**
     * Returns every recommended item id with no filter and no set order.
     */
    @Query("SELECT item_id FROM item_recommendations")
    fun getRecommendationItems(): Single<List<Int>>
}
