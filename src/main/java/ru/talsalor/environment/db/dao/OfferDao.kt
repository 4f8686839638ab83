/*
 * Stores offers and reads or deletes them, whole table or by id. upsert writes every offer with
 * insert-or-update in a single transaction.
 */
package ru.talsalor.environment.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import io.reactivex.rxjava3.core.Observable
import ru.talsalor.data.model.db.OfferDbModel

@Dao
interface OfferDao {
    /**
     * -1 from the ignoring insert means the offer already exists, and it is then updated by
     * primary key. A failure rolls back all rows in the list.
     */
    @Transaction
    fun upsert(offerModels: List<OfferDbModel>) {
        offerModels.forEach {
            val insertId = insert(it)
            if (insertId == -1L) {
                update(it)
            }
        }
    }

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(offerModels: OfferDbModel): Long

    @Update
    fun update(offerModel: OfferDbModel): Int

    @Query("DELETE FROM offers")
    fun clearTable()

    @Query("SELECT * FROM offers")
    fun getAllOffers(): Observable<List<OfferDbModel>>

    /**
     * The list is empty when no offer has this id.
     */
    @Query("SELECT * FROM offers WHERE id = :id")
    fun getOfferById(id: Int): Observable<List<OfferDbModel>>

    /**
     * Deletes only the offer with this id; a missing id deletes nothing.
     */
    @Query("DELETE FROM offers WHERE id = :id")
    fun deleteById(id: Int)
}
