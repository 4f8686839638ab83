/*
 * Writes a whole item graph to the database and reads items back as ItemModel lists, with one
 * table per kind of row. Every write goes through the same upsert step: an insert that ignores
 * conflicts returns -1 when the row is already there, and the row is then updated by its primary
 * key. upsertItem chains these per-table calls in one transaction. The listing queries rank items
 * through item_popular, item_recommendations or item_latest and join creators and prices. The
 * Observable queries are re-run by Room when the tables they read change.
 */
package ru.talsalor.environment.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import ru.talsalor.data.model.db.ContentDbModel
import ru.talsalor.data.model.db.CreatorDbModel
import ru.talsalor.data.model.db.FileDbModel
import ru.talsalor.data.model.db.ItemBadgeDbModel
import ru.talsalor.data.model.db.ItemCategoryDbModel
import ru.talsalor.data.model.db.ItemCreatorDbModel
import ru.talsalor.data.model.db.ItemDbModel
import ru.talsalor.data.model.db.ItemLatestModel
import ru.talsalor.data.model.db.ItemRatingModel
import ru.talsalor.data.model.db.ItemRecommendationModel
import ru.talsalor.data.model.db.ModuleDbModel
import ru.talsalor.data.model.db.PriceDbModel
import ru.talsalor.data.model.domain.ItemModel

@Dao
interface ItemDao {
    //INSERT
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertDbModel(itemDbModel: ItemDbModel): Long

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertContent(contentModel: ContentDbModel): Long

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertFile(fileDbModel: FileDbModel): Long

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertCreator(creatorModel: CreatorDbModel): Long

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertItemCreatorId(creatorModel: ItemCreatorDbModel): Long

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertCategoryId(categoryModel: ItemCategoryDbModel): Long

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertBadgeId(itemBadgeDbModel: ItemBadgeDbModel): Long

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertModule(moduleModel: ModuleDbModel): Long

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertPrice(priceModel: PriceDbModel): Long

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertRating(itemRatingModel: ItemRatingModel): Long

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertRecommendation(itemRecommendationModel: ItemRecommendationModel): Long

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertLatest(itemLatestModel: ItemLatestModel): Long

    //UPDATE
    @Update
    fun updateDbModel(itemDbModel: ItemDbModel): Int

    @Update
    fun updateContent(contentModel: ContentDbModel): Int

    @Update
    fun updateFile(fileDbModel: FileDbModel): Int

    @Update
    fun updateCreator(creatorModel: CreatorDbModel): Int

    @Update
    fun updateItemCreatorId(creatorModel: ItemCreatorDbModel): Int

    @Update
    fun updateCategoryId(categoryModel: ItemCategoryDbModel): Int

    @Update
    fun updateBadgeId(itemBadgeDbModel: ItemBadgeDbModel): Int

    @Update
    fun updateModule(moduleModel: ModuleDbModel): Int

    @Update
    fun updatePrice(priceModel: PriceDbModel): Int

    @Update
    fun updateRating(itemRatingModel: ItemRatingModel): Int

    @Update
    fun updateRecommendation(itemRecommendationModel: ItemRecommendationModel): Int

    @Update
    fun updateLatest(itemLatestModel: ItemLatestModel): Int

    /**
     * Runs the whole write as one transaction, so a failure in any insert or update rolls back
     * every row written before it. The item row and its category, badge and item-creator link rows
     * are written only when itemDbModel is non-null. Creators, modules with their contents and
     * files, prices, item-level files, ratings, latest and recommendation rows are written whether
     * it is null or not.
     */
    @Transaction
    fun upsertItem(itemModel: ItemModel) {
        itemModel.itemDbModel?.let { itemDbModel ->
            val itemId = insertDbModel(itemDbModel)
            // -1 means the IGNORE strategy skipped the insert because the row already exists, so
            // the stored row is overwritten field by field instead.
            if (itemId == -1L) {
                updateDbModel(itemDbModel)
            }

            // The link rows take itemDbModel.id, not itemId: after a skipped insert itemId is -1
            // and would point at no item.
            var categoryModels = itemModel.categoryIds.map {
                ItemCategoryDbModel(
                    itemId = itemDbModel.id.toLong(),
                    categoryId = it.categoryId
                )
            }
            categoryModels.forEach {
                val id = insertCategoryId(it)
                if (id == -1L) {
                    updateCategoryId(it)
                }
            }

            var badgeModels = itemModel.badgeIds.map {
                ItemBadgeDbModel(
                    itemId = itemDbModel.id.toLong(),
                    badgeId = it.badgeId
                )
            }
            badgeModels.forEach {
                val id = insertBadgeId(it)
                if (id == -1L) {
                    updateBadgeId(it)
                }
            }

            // Only the item-to-creator links are built here. The creator rows themselves are
            // upserted after this block, from the same creatorModels list.
            var itemCreatorModels = itemModel.creatorModels.map {
                ItemCreatorDbModel(
                    itemId = itemDbModel.id.toLong(),
                    creatorId = it.id.toLong()
                )
            }
            itemCreatorModels.forEach {
                val id = insertItemCreatorId(it)
                if (id == -1L) {
                    updateItemCreatorId(it)
                }
            }
        }

        itemModel.creatorModels.forEach {
            val creatorId = insertCreator(it)
            if (creatorId == -1L) {
                updateCreator(it)
            }
        }

        // Each module is written before its contents, and each content before its files, so
        // parents are stored ahead of children.
        itemModel.moduleModels.forEach {
            val moduleId = insertModule(it)
            if (moduleId == -1L) {
                updateModule(it)
            }
            it.contentModels.forEach {
                val contentId = insertContent(it)
                if (contentId == -1L) {
                    updateContent(it)
                }
                it.fileModels.forEach {
                    val fileId = insertFile(it)
                    if (fileId == -1L) {
                        updateFile(it)
                    }
                }
            }
        }

        itemModel.priceModels.forEach {
            val priceId = insertPrice(it)
            if (priceId == -1L) {
                updatePrice(it)
            }
        }
        // These item-level files go through the same upsert as the content files above. A file
        // listed in both places is inserted once and then updated.
        itemModel.fileModels.forEach {
            val fileId = insertFile(it)
            if (fileId == -1L) {
                updateFile(it)
            }
        }
        itemModel.itemRatingModel.forEach {
            val itemRatingId = insertRating(it)
            if (itemRatingId == -1L) {
                updateRating(it)
            }
        }
        itemModel.itemLatestModel.forEach {
            val itemLatestId = insertLatest(it)
            if (itemLatestId == -1L) {
                updateLatest(it)
            }
        }
        itemModel.itemRecommendationModel.forEach {
            val itemRecommendationId = insertRecommendation(it)
            if (itemRecommendationId == -1L) {
                updateRecommendation(it)
            }
        }
    }

    @Transaction
    @Query("SELECT * FROM items WHERE id=:id ORDER by id DESC")
    fun getItemById(id: Int): Observable<List<ItemModel>>

    /**
     * An empty itemIds list gives an empty IN clause, which matches no rows.
     */
    @Transaction
    @Query("SELECT * FROM items WHERE id IN (:itemIds)")
    fun getItemsByItemIds(itemIds: List<Int>): Observable<List<ItemModel>>

    /**
     * The inner join keeps one row per matching price. If two of the given google ids belong to
     * item 5, item 5 appears twice in the list.
     */
    @Transaction
    @Query("SELECT items.* FROM items INNER JOIN item_prices ON items.id = item_prices.item_id WHERE item_prices.google_id IN (:googleIds)")
    fun getItemsByGoogleIds(googleIds: List<String>): Observable<List<ItemModel>>

    /**
     * Returns how many item rows were deleted: 0 when the id is absent.
     */
    @Query("DELETE FROM items WHERE id = :id")
    fun deleteById(id: Int): Int

    /**
     * Only active rows of type book.
     */
    @Query("SELECT id FROM items WHERE type = \"book\" AND isActive = 1")
    fun getAllItemIds(): Observable<List<Int>>

    /**
     * Inner joins drop items that lack a popularity row, creator or price. Each item
     * appears once per creator-price pair: 2 creators and 3 prices give 6 rows. LIMIT and OFFSET
     * count those joined rows, not distinct items.
     */
    @Transaction
    @Query("SELECT * FROM items INNER JOIN item_popular INNER JOIN item_creator INNER JOIN creator INNER JOIN item_prices ON items.id = item_popular.item_id AND items.id = item_creator.itemId AND item_creator.creatorId = creator.id AND items.id = item_prices.item_id WHERE items.type IN (:types) AND items.isActive = 1 ORDER BY item_popular.`order` DESC LIMIT :limit OFFSET :offset")
    fun getPopularItems(
        limit: Int,
        offset: Int,
        types: List<String>
    ): Observable<List<ItemModel>>

    /**
     * Same joins and row multiplication as getPopularItems, ordered by item_recommendations. This
     * query has no isActive filter.
     */
    @Transaction
    @Query("SELECT * FROM items INNER JOIN item_recommendations INNER JOIN item_creator INNER JOIN creator INNER JOIN item_prices ON items.id = item_recommendations.item_id AND items.id = item_creator.itemId AND item_creator.creatorId = creator.id AND items.id = item_prices.item_id WHERE items.type IN (:types) ORDER BY item_recommendations.`order` DESC LIMIT :limit OFFSET :offset")
    fun getRecommendedItems(
        limit: Int,
        offset: Int,
        types: List<String>
    ): Observable<List<ItemModel>>

    /**
     * Same shape as getRecommendedItems, ordered by item_latest. There is no isActive filter here
     * either.
     */
    @Transaction
    @Query("SELECT * FROM items INNER JOIN item_latest INNER JOIN item_creator INNER JOIN creator INNER JOIN item_prices ON items.id = item_latest.item_id AND items.id = item_creator.itemId AND item_creator.creatorId = creator.id AND items.id = item_prices.item_id WHERE items.type IN (:types) ORDER BY item_latest.`order` DESC LIMIT :limit OFFSET :offset")
    fun getLatestItems(
        limit: Int,
        offset: Int,
        types: List<String>
    ): Observable<List<ItemModel>>

    /**
     * Uses the same creator and price joins as the ranked queries but no ranking table, so items
     * need only a creator and a price to appear. Rows repeat per creator-price pair, and LIMIT and
     * OFFSET count those rows. The newest ids come first.
     */
    @Transaction
    @Query("SELECT * FROM items INNER JOIN item_creator INNER JOIN creator INNER JOIN item_prices ON items.id = item_creator.itemId  AND item_creator.creatorId = creator.id AND items.id = item_prices.item_id WHERE items.type = :type AND items.isActive = 1 ORDER BY items.`id` DESC LIMIT :limit OFFSET :offset")
    fun getItemsByType(
        limit: Int,
        offset: Int,
        type: String
    ): Observable<List<ItemModel>>

    /**
     * Emits 1 when an active book with that id exists and 0 otherwise.
     */
    @Query("SELECT EXISTS(SELECT * FROM items WHERE id = :id AND type = \"book\" AND items.isActive = 1 LIMIT 1)")
    fun isBookActive(id: Int): Observable<Int>

    /**
     * Room's Single fails with EmptyResultSetException when no item has this id.
     */
    @Query("SELECT type FROM items WHERE id = :id LIMIT 1")
    fun getItemType(id: Int): Single<String>

    /**
     * Recomputes the stored count from item_category, counting link rows whatever the item's
     * isActive value. Writes to item_category after this call leave the count stale.
     */
    @Query("UPDATE category SET count = (SELECT COUNT(ic.id) FROM item_category ic WHERE ic.categoryId = :categoryId) WHERE id = :categoryId")
    fun updateCategoryCount(categoryId: Int)

    /**
     * The single type string is bound into IN, so only that exact type matches. The list holds one
     * value: 1 if any active item has it, 0 if not.
     */
    @Query("SELECT EXISTS(SELECT * FROM items WHERE type IN (:type) AND items.isActive = 1 LIMIT 1)")
    fun hasType(type: String): Observable<List<Int>>
}
