/*
 * Stores reading progress as item progress rows, each with its content progress rows, and reads
 * them back as joint models. upsertItemProgress writes every entry with insert-or-update inside
 * one transaction. The queries select from the progress table, and @Transaction lets Room load the
 * related content rows for each result in the same snapshot.
 */
package ru.talsalor.environment.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import io.reactivex.rxjava3.core.Observable
import ru.talsalor.data.model.db.ContentProgressDbModel
import ru.talsalor.data.model.db.ItemProgressDbModel
import ru.talsalor.data.model.db.JointItemProgressDbModel

@Dao
interface ItemProgressDao {
    /**
     * Each item progress row is written before its content progress rows. A failure anywhere rolls
     * back the entire list.
     */
    @Transaction
    fun upsertItemProgress(progressList: List<JointItemProgressDbModel>) {
        progressList.forEach {

            // -1 means a row with the same key already exists, so the stored row is overwritten
            // instead.
            val itemProgressId = insertItemProgress(it.itemProgress)
            if (itemProgressId == -1L) {
                updateItemProgress(it.itemProgress)
            }
            it.contentProgress.forEach { contentProgress ->
                val contentProgressId = insertContentProgress(contentProgress)
                if (contentProgressId == -1L) {
                    updateContentProgress(contentProgress)
                }
            }
        }
    }

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertItemProgress(itemProgressModel: ItemProgressDbModel): Long

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertContentProgress(contentProgressModel: ContentProgressDbModel): Long

    @Update
    fun updateItemProgress(itemProgressModel: ItemProgressDbModel): Int

    @Update
    fun updateContentProgress(contentProgressModel: ContentProgressDbModel): Int

    @Transaction
    @Query("SELECT * FROM progress")
    fun getAllProgress(): Observable<List<JointItemProgressDbModel>>

    @Transaction
    @Query("SELECT * FROM progress WHERE item_id = :itemId")
    fun getProgressForItem(itemId: Int): Observable<List<JointItemProgressDbModel>>

    /**
     * Runs the same query as getProgressForItem: it filters by item_id and returns every progress
     * row for that item.
     */
    @Transaction
    @Query("SELECT * FROM progress WHERE item_id = :itemId")
    fun getProgressForContent(itemId: Int): Observable<List<JointItemProgressDbModel>>
}
