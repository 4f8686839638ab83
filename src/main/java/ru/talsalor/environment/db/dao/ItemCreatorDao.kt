/*
 * Works on the item_creator link table: it joins with creator to list the creators of an item, and
 * with items to count and page the items of a creator. upsert stores one link by inserting it or,
 * when the insert is ignored, updating it inside one transaction.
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
import ru.talsalor.data.model.db.ItemCreatorDbModel
import ru.talsalor.data.model.domain.ItemModel

@Dao
interface ItemCreatorDao {
    @Transaction
    @Query("SELECT * FROM creator \n" +
            "JOIN item_creator ON item_creator.creatorId = creator.id \n" +
            "WHERE item_creator.itemId = :itemId")
    fun getCreatorsForItem(itemId: Int): Observable<List<CreatorDbModel>>

    /**
     * Room re-emits this count whenever item_creator changes.
     */
    @Transaction
    @Query("SELECT COUNT(*) FROM item_creator WHERE creatorId = :creatorId")
    fun getItemsCountForCreator(creatorId: Int): Observable<Int>

    /**
     * Paging uses LIMIT and OFFSET; with limit 15 and offset 30, thirty matches are skipped and up
     * to fifteen are returned.
     */
    @Transaction
    @Query("SELECT * FROM items \n" +
            "JOIN item_creator ON item_creator.itemId = items.id \n" +
            "WHERE item_creator.creatorId = :creatorId LIMIT :limit OFFSET :offset")
    fun getItemsForCreator(creatorId: Int, limit: Int, offset: Int): Observable<List<ItemModel>>

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(itemCreatorModel: ItemCreatorDbModel): Long

    @Update(onConflict = OnConflictStrategy.IGNORE)
    fun update(itemCreatorModel: ItemCreatorDbModel): Int

    @Transaction
    fun upsert(itemCreatorModel: ItemCreatorDbModel) {
        // A -1 from insert means the link conflicted, so update writes it instead.
        if (insert(itemCreatorModel) == -1L) {
            update(itemCreatorModel)
        }
    }
}
