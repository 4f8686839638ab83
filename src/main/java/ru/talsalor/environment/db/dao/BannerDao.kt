/*
 * Reads and writes banner rows through Room; both reads are Observables tied to the banner table,
 * and upsert saves a batch row by row in one transaction.
 */
package ru.talsalor.environment.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import io.reactivex.rxjava3.core.Observable
import ru.talsalor.data.model.db.BannerDbModel

@Dao
interface BannerDao {
    @Transaction
    @Query("SELECT * FROM banner")
    fun getBanners(): Observable<List<BannerDbModel>>

    @Transaction
    @Query("SELECT * FROM banner WHERE id = :id")
    fun getBanner(id: Int): Observable<BannerDbModel>

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(banner: BannerDbModel): Long

    @Update(onConflict = OnConflictStrategy.IGNORE)
    fun update(banner: BannerDbModel): Int

    @Query("DELETE FROM banner")
    fun clearTable()

    @Transaction
    fun upsert(banners: List<BannerDbModel>) {
        banners.forEach {
            // A -1 from insert marks a conflicting row that IGNORE skipped; that row is then
            // written with update instead.
            if (insert(it) == -1L) {
                update(it)
            }
        }
    }
}
