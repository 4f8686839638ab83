/*
 * Works on the item_category link table: it joins with category to list the categories of an item,
 * and with items to count and page the items of a category. upsert saves one link, inserting it or
 * updating it when the insert is ignored, all in one transaction.
 */
package ru.talsalor.environment.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import io.reactivex.rxjava3.core.Observable
import ru.talsalor.data.model.db.CategoryDbModel
import ru.talsalor.data.model.db.ItemCategoryDbModel
import ru.talsalor.data.model.domain.ItemModel

@Dao
interface ItemCategoryDao {
    @Transaction
    @Query("SELECT * FROM category \n" +
            "JOIN item_category ON item_category.categoryId = category.id \n" +
            "WHERE item_category.itemId = :itemId")
    fun getCategoriesForItem(itemId: Int): Observable<List<CategoryDbModel>>

    /**
     * Room re-emits this count whenever item_category changes.
     */
    @Transaction
    @Query("SELECT COUNT(*) FROM item_category WHERE categoryId = :categoryId")
    fun getItemsCountForCategory(categoryId: Int): Observable<Int>

    /**
     * The page is set by limit and offset; for example, limit 10 and offset 0 returns at most the
     * first 10 matching items.
     */
    @Transaction
    @Query("SELECT * FROM items \n" +
            "JOIN item_category ON item_category.itemId = items.id \n" +
            "WHERE item_category.categoryId = :categoryId LIMIT :limit OFFSET :offset")
    fun getItemsForCategory(categoryId: Int, limit: Int, offset: Int): Observable<List<ItemModel>>

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(itemCategoryModel: ItemCategoryDbModel): Long

    @Update(onConflict = OnConflictStrategy.IGNORE)
    fun update(itemCategoryModel: ItemCategoryDbModel): Int

    @Transaction
    fun upsert(itemCategoryModel: ItemCategoryDbModel) {
        // An ignored insert returns -1; only then is the existing link updated.
        if (insert(itemCategoryModel) == -1L) {
            update(itemCategoryModel)
        }
    }
}
