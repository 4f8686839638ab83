/*
 * Holds feature_toggle_list rows: Observable reads of the whole table or by id, deletes of one row
 * or of all rows, and a batch upsert in one transaction that inserts each row and updates it when
 * the insert is ignored.
 */
package ru.talsalor.environment.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import io.reactivex.rxjava3.core.Observable
import ru.talsalor.data.model.db.FeatureListDbModel

@Dao
interface FeatureToggleListDao {
    @Transaction
    @Query("SELECT * FROM feature_toggle_list")
    fun getAllFeatureLists(): Observable<List<FeatureListDbModel>>

    /**
     * offerId is compared with the id column, the same key that deleteById uses.
     */
    @Transaction
    @Query("SELECT * FROM feature_toggle_list WHERE id = :offerId")
    fun getFeatureToggleListByOfferId(offerId: Int): Observable<List<FeatureListDbModel>>

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(featureListModel: FeatureListDbModel): Long

    @Update(onConflict = OnConflictStrategy.IGNORE)
    fun update(featureListModel: FeatureListDbModel): Int

    @Query("DELETE FROM feature_toggle_list")
    fun clearTable()

    @Query("DELETE FROM feature_toggle_list WHERE id = :id")
    fun deleteById(id: Int)

    @Transaction
    fun upsert(featureListModels: List<FeatureListDbModel>) {
        featureListModels.forEach {
            // -1 marks an insert skipped on conflict; the existing row gets the new values.
            if (insert(it) == -1L) {
                update(it)
            }
        }
    }
}
