/*
 * Room access to PopUpDbEntity rows, keyed by id: inserts, lookups, deletes, and reads of the
 * whole table either once or as a stream.
 */
package io.jaldafen.android.data.db.popup

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.reactivex.Flowable

@Dao
interface PopUpDao {
    /**
     * A row with an id already present is replaced, not duplicated.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(file: PopUpDbEntity)

    /**
     * Returns null when no row has this id.
     */
    @Query("SELECT * FROM PopUpDbEntity WHERE id = :id")
    fun getById(id: String): PopUpDbEntity?

    @Query("DELETE FROM PopUpDbEntity WHERE id = :id")
    fun delete(id: String)

    /**
     * Room's Flowable emits the full list again each time the table changes.
     */
    @Query("SELECT * FROM PopUpDbEntity")
    fun getAllPopUps(): Flowable<MutableList<PopUpDbEntity>>

    @Query("SELECT * FROM PopUpDbEntity")
    fun getAllPopUpsSync(): MutableList<PopUpDbEntity>
}
