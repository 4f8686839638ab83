/*
 * Stores module rows and reads them per item or by id. upsert applies insert-or-update to each row
 * in one transaction, and clearTable removes every module at once.
 */
package ru.talsalor.environment.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import io.reactivex.rxjava3.core.Observable
import ru.talsalor.data.model.db.ModuleDbModel

@Dao
interface ModuleDao {
    /**
     * A module that already exists makes insert return -1 and is then updated. A failure rolls
     * back the whole list.
     */
    @Transaction
    fun upsert(moduleModels: List<ModuleDbModel>) {
        moduleModels.forEach {
            val insertId = insert(it)
            if (insertId == -1L) {
                update(it)
            }
        }
    }

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(moduleModel: ModuleDbModel): Long

    @Update
    fun update(moduleModel: ModuleDbModel): Int

    /**
     * Deletes every module of every item, not only those of one item.
     */
    @Query("DELETE FROM modules")
    fun clearTable()

    @Query("SELECT * FROM modules WHERE item_id = :itemId ORDER BY id DESC")
    fun getModulesForItem(itemId: Int): Observable<List<ModuleDbModel>>

    /**
     * The list is empty when no module has this id.
     */
    @Query("SELECT * FROM modules WHERE id = :moduleId ORDER BY id DESC")
    fun getModuleById(moduleId: Int): Observable<List<ModuleDbModel>>
}
