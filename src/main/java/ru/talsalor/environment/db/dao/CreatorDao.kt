/*
 * Keeps creator rows in Room, with Observable reads for all creators or for one id, a table clear,
 * and an upsert that saves a batch in one transaction.
 */
package ru.talsalor.environment.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import io.reactivex.rxjava3.core.Observable
import ru.talsalor.data.model.db.CreatorDbModel

@Dao
interface CreatorDao {
    @Transaction
    @Query("SELECT * FROM creator")
    fun getAllCreators(): Observable<List<CreatorDbModel>>

    @Transaction
    @Query("SELECT * FROM creator WHERE id = :creatorId")
    fun getCreatorById(creatorId: Int): Observable<List<CreatorDbModel>>

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(creator: CreatorDbModel): Long

    @Update(onConflict = OnConflictStrategy.IGNORE)
    fun update(creator: CreatorDbModel): Int

    @Query("DELETE FROM creator")
    fun clearTable()

    @Transaction
    fun upsert(creators: List<CreatorDbModel>) {
        creators.forEach {
            // An insert skipped under IGNORE returns -1; only those rows fall through to update.
            if (insert(it) == -1L) {
                update(it)
            }
        }
    }
}
