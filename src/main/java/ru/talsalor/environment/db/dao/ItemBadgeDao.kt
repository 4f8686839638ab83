/*
 * Works on the item_badge link table: it lists the badges of an item, counts and pages the items
 * of a badge through joins with badge and items, and saves one link with an insert-or-update
 * upsert in a transaction.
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
import ru.talsalor.data.model.db.ItemBadgeDbModel
import ru.talsalor.data.model.domain.ItemModel

@Dao
interface ItemBadgeDao {
    @Transaction
    @Query("SELECT * FROM badge \n" +
            "JOIN item_badge ON item_badge.badgeId = badge.id \n" +
            "WHERE item_badge.itemId = :itemId")
    fun getBadgesForItem(itemId: Int): Observable<List<BadgeDbModel>>

    /**
     * Room re-emits the count whenever item_badge changes.
     */
    @Transaction
    @Query("SELECT COUNT(*) FROM item_badge WHERE badgeId = :badgeId")
    fun getItemsCountForBadge(badgeId: Int): Observable<Int>

    /**
     * LIMIT and OFFSET page the matches: with limit 20 and offset 40, the first 40 linked items
     * are skipped and at most the next 20 are returned.
     */
    @Transaction
    @Query("SELECT * FROM items \n" +
            "JOIN item_badge ON item_badge.itemId = items.id \n" +
            "WHERE item_badge.badgeId = :badgeId LIMIT :limit OFFSET :offset")
    fun getItemsForBadge(badgeId: Int, limit: Int, offset: Int): Observable<List<ItemModel>>

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(itemBadgeDbModel: ItemBadgeDbModel): Long

    @Update(onConflict = OnConflictStrategy.IGNORE)
    fun update(itemBadgeDbModel: ItemBadgeDbModel): Int

    @Transaction
    fun upsert(itemBadgeDbModel: ItemBadgeDbModel) {
        // -1 means the link conflicted and was skipped, so it is updated instead.
        if (insert(itemBadgeDbModel) == -1L) {
            update(itemBadgeDbModel)
        }
    }
}
