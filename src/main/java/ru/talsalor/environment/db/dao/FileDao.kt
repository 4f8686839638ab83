/*
 * Reads file rows by content, item or id as Singles, which emit one result and complete instead of
 * following later table changes; upsert saves a batch in one transaction.
 */
package ru.talsalor.environment.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import io.reactivex.rxjava3.core.Single
import ru.talsalor.data.model.db.FileDbModel

@Dao
interface FileDao {
    @Transaction
    @Query("SELECT * FROM file WHERE contentId = :contentId")
    fun getFilesForContent(contentId: Int): Single<List<FileDbModel>>

    @Transaction
    @Query("SELECT * FROM file WHERE itemId = :itemId")
    fun getFilesForItem(itemId: Int): Single<List<FileDbModel>>

    /**
     * Emits an empty list when no file has this id.
     */
    @Query("SELECT * FROM file WHERE id = :fileId")
    fun getFileById(fileId: Int): Single<List<FileDbModel>>

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(fileDbModel: FileDbModel): Long

    @Update(onConflict = OnConflictStrategy.IGNORE)
    fun update(fileDbModel: FileDbModel): Int

    @Transaction
    fun upsert(fileModels: List<FileDbModel>) {
        fileModels.forEach {
            // Rows whose insert was ignored, returning -1, already conflict with a stored row and
            // are updated instead.
            if (insert(it) == -1L) {
                update(it)
            }
        }
    }
}
