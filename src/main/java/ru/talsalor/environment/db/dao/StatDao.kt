/*
 * Stores statistic bundles and reads or deletes them by id or by item. insert overwrites a bundle
 * with the same key, and the delete queries remove bundles by id, by item, or all at once.
 */
package ru.talsalor.environment.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.reactivex.rxjava3.core.Single
import ru.talsalor.data.model.db.StatBundleDbModel

@Dao
interface StatDao {

    /**
     * REPLACE deletes any row with a conflicting key and inserts this bundle in its place.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(statBundle: StatBundleDbModel)

    /**
     * Deletes the rows whose id is listed, the bundles that were sent: ids [3, 7] remove the rows
     * with ids 3 and 7.
     */
    @Query("DELETE FROM statistics WHERE id IN (:statisticsIds)")
    fun clearByIds(statisticsIds: List<Int>)

    @Query("DELETE FROM statistics")
    fun clear()

    /**
     * Removes every bundle of the listed items: item ids [2, 4] delete all rows whose item_id is 2
     * or 4.
     */
    @Query("DELETE FROM statistics WHERE item_id in (:itemIds)")
    fun deleteStatByItemId(itemIds: List<Int>)

    @Query("SELECT * FROM statistics WHERE item_id = :itemId")
    fun getStatistics(itemId: Int): Single<List<StatBundleDbModel>>

    @Query("SELECT * FROM statistics")
    fun getAllStatistics(): Single<List<StatBundleDbModel>>

    /**
     * Runs the same query as getStatistics and returns all bundles for the item.
     */
    @Query("SELECT * FROM statistics WHERE item_id = :itemId")
    fun getStatisticByBookId(itemId: Int): Single<List<StatBundleDbModel>>
}
