/*
 * Reads content rows for an item, a module or an id as Room Observables, and saves batches through
 * an insert-or-update upsert that runs in one transaction.
 */
package ru.talsalor.environment.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import io.reactivex.rxjava3.core.Observable
import ru.talsalor.data.model.db.ContentDbModel

@Dao
interface ContentDao {
    /**
     * Keeps only content whose modules row matches both its item id and its module id, so content
     * without such a module row is left out.
     */
    @Transaction
    @Query(
        "SELECT * FROM content JOIN modules ON modules.item_id = content.itemId " +
                "AND modules.id = content.moduleId " +
                "WHERE modules.item_id = :itemId"
    )
    fun getContentForItem(itemId: Int): Observable<List<ContentDbModel>>

    @Transaction
    @Query("SELECT * FROM content WHERE moduleId = :moduleId")
    fun getContentForModule(moduleId: Int): Observable<List<ContentDbModel>>

    @Transaction
    @Query("SELECT * FROM content WHERE id = :contentId")
    fun getContentById(contentId: Int): Observable<List<ContentDbModel>>

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(contentModel: ContentDbModel): Long

    @Update(onConflict = OnConflictStrategy.IGNORE)
    fun update(contentModel: ContentDbModel): Int

    @Query("DELETE FROM content")
    fun clearTable()

    @Transaction
    fun upsert(contentModels: List<ContentDbModel>) {
        contentModels.forEach {
            // When IGNORE skips a conflicting insert it returns -1, and the row is then updated.
            if (insert(it) == -1L) {
                update(it)
            }
        }
    }
}
