/*
 * Stores progress_content rows: one Observable read for all progress of an item, and an upsert
 * that inserts a row or, when that insert is ignored, updates it inside one transaction.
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

@Dao
interface ContentProgressDao {
    @Transaction
    @Query("SELECT * FROM progress_content WHERE item_id = :itemId")
    fun getContentProgressForItem(itemId: Int): Observable<List<ContentProgressDbModel>>

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(progressModel: ContentProgressDbModel): Long

    @Update(onConflict = OnConflictStrategy.IGNORE)
    fun update(progressModel: ContentProgressDbModel): Int

    @Transaction
    fun upsert(progressModel: ContentProgressDbModel) {
        // -1 means the insert hit a conflict and was skipped under IGNORE.
        if (insert(progressModel) == -1L) {
            update(progressModel)
        }
    }
}
