/*
 * Stores the latest-items ranking and reads back which items it holds. upsert writes each row with
 * insert-or-update in one transaction, and the two queries only check or list item_latest.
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
import ru.talsalor.data.model.db.ItemLatestModel

@Dao
interface ItemLatestDao {

    /**
     * One transaction for the whole list: a failure on any row undoes the rows written before it.
     */
    @Transaction
    fun upsert(itemLatestModels: List<ItemLatestModel>) {
        itemLatestModels.forEach {
            val latestId = insert(it)
            if (latestId == -1L) {
                update(it)
            }
        }
    }

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(itemLatestModel: ItemLatestModel): Long

    @Update
    fun update(itemLatestModel: ItemLatestModel): Int

    /**
     * The list holds a single 1 or 0, telling whether item_latest has any row.
     */
    @Query("SELECT EXISTS(SELECT * FROM item_latest LIMIT 1)")
    fun hasLatest(): Observable<List<Int>>

    /**
     * Returns the item ids in no set order. The query applies no type or isActive filter.
     */
    @Query("SELECT item_id FROM item_latest")
    fun getLatestItems(): Single<List<Int>>
}
