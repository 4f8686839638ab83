/*
 * Stores badge rows with Room and exposes them as Observables that Room re-emits when the badge
 * table changes. upsert writes a batch by inserting each row and updating it when the insert is
 * ignored.
 */
package ru.talsalor.environment.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import io.reactivex.rxjava3.core.Observable
import ru.talsalor.data.model.db.BadgeDbModel

@Dao
interface BadgeDao {
    @Transaction
    @Query("SELECT * FROM badge")
    fun getAllBadges(): Observable<List<BadgeDbModel>>

    @Transaction
    @Query("SELECT * FROM badge WHERE id = :id")
    fun getBadgeById(id: Int): Observable<List<BadgeDbModel>>

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(badgeModels: BadgeDbModel): Long

    @Update(onConflict = OnConflictStrategy.IGNORE)
    fun update(badgeModel: BadgeDbModel): Int

    @Query("DELETE FROM badge")
    fun clearTable()

    @Transaction
    fun upsert(badgeModels: List<BadgeDbModel>) {
        badgeModels.forEach {
            // An ignored insert returns -1 rather than a row id, so only then is the stored row
            // updated; the whole loop runs in one transaction.
            if (insert(it) == -1L) {
                update(it)
            }
        }
    }
}
