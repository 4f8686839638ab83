/*
 * Reads and writes catalogue items, purchases and wishlist entries across a content database and a
 * user database, and exposes each operation as an RxJava stream. List queries pass the raw rows
 * from a DAO through assembleItemModels, which adds badges, creators, wishlist, purchase and
 * progress data to each item and parses its type-specific JSON. Database work is moved to the io
 * scheduler. Every operation swallows errors: reads fall back to an empty list or empty string,
 * and writes complete normally. A failure can therefore look like an empty result or a write that
 * succeeded.
 */
package ru.talsalor.data.repository.local.db

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import ru.talsalor.data.model.domain.ItemModel
import ru.talsalor.data.model.db.PurchasedItemModel
import ru.talsalor.data.model.db.WishlistItemModel
import ru.talsalor.domain.common.FilterType
import ru.talsalor.domain.common.ItemType
import ru.talsalor.domain.repository.interfaces.local.ItemDbRepository
import ru.talsalor.domain.repository.interfaces.local.ProgressDbRepository
import ru.talsalor.environment.db.ContentDatabase
import ru.talsalor.environment.db.UserDatabase

/**
 * Holds no mutable state of its own; the two databases and the progress repository are its only
 * collaborators.
 */
class ItemDbRepositoryImpl(
    private val contentDatabase: ContentDatabase,
    private val userDatabase: UserDatabase,
    private val progressDbRepository: ProgressDbRepository
) : ItemDbRepository {

    /**
     * No scheduler is set here, so the DAO stream runs on whatever thread subscribes; an error
     * ends the stream after one empty list.
     */
    override fun getAllItemIds(): Observable<List<Int>> =
        contentDatabase.itemDao().getAllItemIds()
            .onErrorReturnItem(emptyList())

    /**
     * Upserts items one at a time in list order. The first failure stops the remaining upserts and
     * still completes, so with three items and a failing second, only the first is saved.
     */
    override fun updateItems(items: List<ItemModel>): Completable =
        Single.just(items)
            .subscribeOn(Schedulers.io())
            .flattenAsObservable { it }
            .concatMapCompletable { item ->
                Completable.fromCallable { contentDatabase.itemDao().upsertItem(item) }
            }
            .onErrorComplete()

    /**
     * User tables are cleared before content tables, because concatWith subscribes the second step
     * only after the first completes.
     */
    override fun clearAllDatabases(): Completable =
        Completable.fromCallable {
            // If this step fails, the content database is never cleared and the Completable still
            // completes.
            userDatabase.clearAllTables()
        }.subscribeOn(Schedulers.io())
            .concatWith(Completable.fromCallable {
                // Runs on the thread where the user clear finished, which is io because of the
                // subscribeOn above.
                contentDatabase.clearAllTables()
            })
            .onErrorComplete()

    /**
     * Deletes only from the content item table; purchase and wishlist rows for the same id stay
     * untouched.
     */
    override fun removeItem(itemId: Int): Completable =
        Completable.fromCallable { contentDatabase.itemDao().deleteById(itemId) }
            .subscribeOn(Schedulers.io())
            .onErrorComplete()

    /**
     * Debounce drops emissions that arrive within 200 ms of a later one, so a burst of table
     * changes yields one assembly of the last list.
     */
    override fun getItemsForCategory(categoryId: Int, limit: Int, offset: Int): Observable<List<ItemModel>> =
        contentDatabase.itemCategoryDao().getItemsForCategory(categoryId, limit, offset)
            .subscribeOn(Schedulers.io())
            .debounce(200, TimeUnit.MILLISECONDS)
            .flatMap { items ->
                assembleItemModels(items)
            }
            .onErrorReturnItem(emptyList())

    /**
     * Same pipeline as the category query: debounce, then assembly, then an empty list on any
     * error.
     */
    override fun getItemsForCreator(creatorId: Int, limit: Int, offset: Int): Observable<List<ItemModel>> =
        contentDatabase.itemCreatorDao().getItemsForCreator(creatorId, limit, offset)
            .subscribeOn(Schedulers.io())
            .debounce(200, TimeUnit.MILLISECONDS)
            .flatMap { items ->
                assembleItemModels(items)
            }
            .onErrorReturnItem(emptyList())

    /**
     * Unlike the paged category and creator queries, there is no debounce, so each DAO emission
     * triggers a full assembly.
     */
    override fun getItemsByType(limit: Int, offset: Int, itemType: ItemType): Observable<List<ItemModel>> =
        contentDatabase.itemDao().getItemsByType(limit, offset, itemType.value)
            .subscribeOn(Schedulers.io())
            .flatMap { items ->
                assembleItemModels(items)
            }
            .onErrorReturnItem(emptyList())

    /**
     * Without debounce, each emission is assembled, and an empty id list simply yields what the
     * DAO returns for it.
     */
    override fun getItemsByItemIds(itemIds: List<Int>): Observable<List<ItemModel>> =
        contentDatabase.itemDao().getItemsByItemIds(itemIds)
            .subscribeOn(Schedulers.io())
            .flatMap { items ->
                assembleItemModels(items)
            }
            .onErrorReturnItem(emptyList())

    /**
     * Items are matched on their google ids rather than database ids; assembly then proceeds as
     * for the other queries.
     */
    override fun getItemsByGoogleIds(googleIds: List<String>): Observable<List<ItemModel>> =
        contentDatabase.itemDao().getItemsByGoogleIds(googleIds)
            .subscribeOn(Schedulers.io())
            .flatMap { items ->
                assembleItemModels(items)
            }
            .onErrorReturnItem(emptyList())

    /**
     * An error yields an empty string rather than a failed Single, so callers must treat "" as the
     * not-found case.
     */
    override fun getItemTypeById(id: Int): Single<String> =
        contentDatabase.itemDao().getItemType(id)
            .subscribeOn(Schedulers.io())
            .onErrorReturnItem("")

    /**
     * Filter types are passed to the DAO by their value field; the ordering comes from the DAO
     * query.
     */
    override fun getMostReadableItems(limit: Int, offset: Int, types: List<FilterType>): Observable<List<ItemModel>> =
        contentDatabase.itemDao().getPopularItems(limit, offset, types.map { it.value })
            .subscribeOn(Schedulers.io())
            .debounce(200, TimeUnit.MILLISECONDS)
            .flatMap { items ->
                assembleItemModels(items)
            }
            .onErrorReturnItem(emptyList())

    /**
     * Identical in shape to getMostReadableItems, differing only in the DAO query used.
     */
    override fun getLatestItems(limit: Int, offset: Int, types: List<FilterType>): Observable<List<ItemModel>> =
        contentDatabase.itemDao().getLatestItems(limit, offset, types.map { it.value })
            .subscribeOn(Schedulers.io())
            .debounce(200, TimeUnit.MILLISECONDS)
            .flatMap { items ->
                assembleItemModels(items)
            }
            .onErrorReturnItem(emptyList())

    /**
     * Takes ItemType rather than FilterType values, but maps them to their value field in the same
     * way.
     */
    override fun getRecommendedItems(limit: Int, offset: Int, types: List<ItemType>): Observable<List<ItemModel>> =
        contentDatabase.itemDao().getRecommendedItems(limit, offset, types.map { it.value })
            .subscribeOn(Schedulers.io())
            .debounce(200, TimeUnit.MILLISECONDS)
            .flatMap { items ->
                assembleItemModels(items)
            }
            .onErrorReturnItem(emptyList())

    /**
     * Runs without subscribeOn or debounce, so the initial DAO work happens on the subscriber's
     * thread.
     */
    override fun getItemById(itemId: Int): Observable<List<ItemModel>> =
        contentDatabase.itemDao().getItemById(itemId)
            .flatMap { items ->
                assembleItemModels(items)
            }
            .onErrorReturnItem(emptyList())

    /**
     * A null archived flag returns all purchases; true returns only archived ones and false only
     * non-archived ones.
     */
    override fun getInventoryItems(limit: Int, offset: Int, types: List<ItemType>, archived: Boolean?): Observable<List<ItemModel>> =
        when {
            // A null check is needed first, because a nullable Boolean cannot drive the when
            // branches directly.
            archived == null ->
                userDatabase.purchasedDao().getAllPurchasedItems(limit, offset, types.map { it.value })
            // Smart-cast to Boolean after the null branch, so this branch means true.
            archived ->
                userDatabase.purchasedDao().getArchivedItems(limit, offset, types.map { it.value })
            else ->
                userDatabase.purchasedDao().getNotArchivedItems(limit, offset, types.map { it.value })
        }.subscribeOn(Schedulers.io())
            .debounce(200, TimeUnit.MILLISECONDS)
            .flatMap { purchased ->
                contentDatabase.itemDao().getItemsByItemIds(purchased.map { it.itemId })
                    .onErrorReturnItem(emptyList())
                    .first(emptyList())
                    .toObservable()
            }
            .flatMap { items ->
                assembleItemModels(items)
            }
            .onErrorReturnItem(emptyList())

    /**
     * Returned as a Single, so callers get one snapshot; a failure gives an empty list.
     */
    override fun getUnsyncedPurchasedItemModels(): Single<List<PurchasedItemModel>> =
        userDatabase.purchasedDao().getUnsyncedPurchasedItemModels()
            .subscribeOn(Schedulers.io())
            .onErrorReturnItem(emptyList())

    /**
     * Keeps only the itemId from each row flagged for deletion.
     */
    override fun getItemIdsToDelete(): Single<List<Int>> =
        userDatabase.purchasedDao().getPurchasedItemsToDelete()
            .subscribeOn(Schedulers.io())
            .map { forDeletion ->
                forDeletion.map { it.itemId }
            }
            .onErrorReturnItem(emptyList())

    /**
     * Writes a single-row list through upsert, so an existing row with the same key is replaced.
     */
    override fun putItemToPurchases(googleId: String, itemId: Int, verified: Boolean, archived: Boolean, type: ItemType, willBeDeleted: Boolean, pending: Boolean): Completable =
        Completable.fromCallable {
            // The arguments are passed positionally, so their order must match the
            // PurchasedItemModel constructor.
            userDatabase.purchasedDao().upsert(
                listOf(PurchasedItemModel(googleId, itemId, verified, archived, type.value, willBeDeleted, pending))
            )
        }.subscribeOn(Schedulers.io())
            .onErrorComplete()

    /**
     * Returns a list rather than a single row, and an empty list means no purchase record exists
     * for that google id.
     */
    override fun getItemPurchaseStatusByGoogleId(googleId: String): Observable<List<PurchasedItemModel>> =
        userDatabase.purchasedDao().getItemPurchaseStatusByGoogleId(googleId)
            .subscribeOn(Schedulers.io())
            .onErrorReturnItem(listOf())

    /**
     * Errors are swallowed, so removing an absent item completes the same way as removing an
     * existing one.
     */
    override fun removeItemFromPurchases(id: Int): Completable =
        Completable.fromCallable { userDatabase.purchasedDao().removeItem(id) }
            .subscribeOn(Schedulers.io())
            .onErrorComplete()

    /**
     * switchMap drops the item query for an older wishlist page as soon as a newer one arrives, so
     * only the latest wishlist is turned into items.
     */
    override fun getWishlistItems(limit: Int, offset: Int): Observable<List<ItemModel>> =
        userDatabase.wishlistDao().getWishlist(limit, offset)
            .subscribeOn(Schedulers.io())
            .debounce(200, TimeUnit.MILLISECONDS)
            .switchMap { wishlistItemModels ->
                contentDatabase.itemDao().getItemsByItemIds(wishlistItemModels.map { it.itemId })
            }
            .flatMap { items ->
                assembleItemModels(items)
            }
            .onErrorReturnItem(emptyList())

    /**
     * The synced argument is stored as given, while the status position is fixed.
     */
    override fun putItemToWishlist(itemId: Int, googleId: String, synced: Boolean, type: ItemType): Completable =
        Completable.fromCallable {
            // Passes the literal true in the third position whatever the caller supplies, so an
            // upsert re-marks a previously removed entry.
            userDatabase.wishlistDao().upsert(listOf(WishlistItemModel(itemId, googleId, true, type.value, synced)))
        }.subscribeOn(Schedulers.io())
            .onErrorComplete()

    /**
     * This is the same DAO stream that assembleItemModels reads to set inWishlist.
     */
    override fun getItemWishlistStatusByItemId(itemId: Int): Observable<List<WishlistItemModel>> =
        userDatabase.wishlistDao().getItemWishlistStatusByItemId(itemId)
            .subscribeOn(Schedulers.io())
            .onErrorReturnItem(emptyList())

    /**
     * Looks the entry up by google id instead of item id; errors yield an empty list.
     */
    override fun getItemWishlistStatusByGoogleId(googleId: String): Observable<List<WishlistItemModel>> =
        userDatabase.wishlistDao().getItemWishlistStatusByGoogleId(googleId)
            .subscribeOn(Schedulers.io())
            .onErrorReturnItem(emptyList())

    /**
     * Unlike the purchase counterpart, this is an Observable and may keep emitting.
     */
    override fun getNotSyncedWishlistItems(): Observable<List<WishlistItemModel>> =
        userDatabase.wishlistDao().getNotSyncedWishlistItems()
            .subscribeOn(Schedulers.io())
            .onErrorReturnItem(emptyList())

    /**
     * The synced flag chooses between deleting the row and only flipping its status.
     */
    override fun removeItemFromWishlist(itemId: Int, synced: Boolean): Completable =
        if (synced) {
            // Synced entries are deleted outright.
            Completable.fromCallable { userDatabase.wishlistDao().removeItem(itemId) }
                .subscribeOn(Schedulers.io())
                .onErrorComplete()
        } else {
            // Unsynced entries keep their row with the status set to false, so
            // getNotSyncedWishlistItems can still return them.
            Completable.fromCallable { userDatabase.wishlistDao().changeItemStatus(itemId, false) }
                .subscribeOn(Schedulers.io())
                .onErrorComplete()
        }

    /**
     * Empties only the wishlist table; purchases are untouched.
     */
    override fun clearWishlist(): Completable =
        Completable.fromCallable { userDatabase.wishlistDao().clearTable() }
            .subscribeOn(Schedulers.io())
            .onErrorComplete()

    /**
     * Enriches items one by one in input order, and concatMapSingle preserves that order. Each
     * related stream is cut to its first emission, or an empty list, so the zip completes once per
     * item. Every item must carry an itemDbModel with a non-null id, otherwise the !! throws and
     * the whole batch becomes an empty list.
     */
    private fun assembleItemModels(itemsToAssemble: List<ItemModel>) : Observable<List<ItemModel>> =
        Observable.just(itemsToAssemble)
            .concatMapIterable { it }
            .concatMapSingle { item ->
                Single.zip(
                    Single.just(item),
                    contentDatabase.itemBadgeDao().getBadgesForItem(item.itemDbModel?.id!!).first(emptyList()),
                    contentDatabase.itemCreatorDao().getCreatorsForItem(item.itemDbModel?.id!!).first(emptyList()),
                    userDatabase.wishlistDao().getItemWishlistStatusByItemId(item.itemDbModel?.id!!).first(emptyList()),
                    userDatabase.purchasedDao().getItemPurchaseStatusByItemId(item.itemDbModel?.id!!).first(emptyList()),
                    progressDbRepository.getProgressForItem(
                        item.itemDbModel?.id ?: -1,
                        ItemType.getEnumFromString(item.itemDbModel?.type)).first(emptyList())
                ) { itemModel, badges, creators, wishlistStatus, purchaseStatus, progress ->
                    val moshi = Moshi.Builder()
                        .add(KotlinJsonAdapterFactory())
                        .build()
                    // A missing external value is replaced by an empty string before parsing.
                    val external = itemModel.itemDbModel?.external ?: ""

                    // Only the field matching the item type is filled, and other types are left
                    // unparsed. A parse failure propagates and empties the result of the whole
                    // batch.
                    when (ItemType.getEnumFromString(itemModel.itemDbModel?.type)) {
                        ItemType.BOOK -> itemModel.itemDbModel?.book = moshi.adapter(ItemModel.Book::class.java).fromJson(external)
                        ItemType.HYBRID -> itemModel.itemDbModel?.hybrid = moshi.adapter(ItemModel.Hybrid::class.java).fromJson(external)
                        ItemType.DOCUMENT -> itemModel.itemDbModel?.document = moshi.adapter(ItemModel.Document::class.java).fromJson(external)
                        ItemType.VIDEO -> itemModel.itemDbModel?.video = moshi.adapter(ItemModel.Video::class.java).fromJson(external)
                        ItemType.AUDIO -> itemModel.itemDbModel?.audio = moshi.adapter(ItemModel.Audio::class.java).fromJson(external)
                        ItemType.COURSE -> itemModel.itemDbModel?.course = moshi.adapter(ItemModel.Course::class.java).fromJson(external)
                        else -> {}
                    }

                    // Badges and creators come straight from the first DAO emission, or an empty
                    // list.
                    itemModel.badgeModels = badges
                    itemModel.creatorModels = creators
                    // Distribute contents to their modules and files to their contents in place
                    itemModel.moduleModels.map { module ->
                        module.contentModels = itemModel.contentModels.filter { content -> content.moduleId == module.id }
                        // Each content receives the files whose contentId equals its id. The
                        // assignments happen in place, and the mapped lists themselves are
                        // discarded.
                        module.contentModels.map { content ->
                            content.fileModels = itemModel.fileModels.filter { file -> file.contentId == content.id }
                        }
                        // Returning the module keeps the lambda's type, but the outer map's result
                        // is not assigned anywhere.
                        module
                    }

                    // Uses the first price's inAppId, otherwise the item id as text, so id 42
                    // gives "42", and "" only when both are missing.
                    itemModel.inAppId = itemModel.priceModels.getOrNull(0)?.inAppId ?: itemModel.itemDbModel?.id?.toString() ?: ""
                    // Only the first price entry counts, and no price entries gives 0.
                    itemModel.price = itemModel.priceModels.getOrNull(0)?.referencePrice?.toInt() ?: 0

                    // An item whose database model lacks the flag is treated as active.
                    itemModel.isActive = itemModel.itemDbModel?.isActive ?: true
                    // Only the first wishlist row matters; no row means not in the wishlist.
                    itemModel.inWishlist = wishlistStatus.firstOrNull()?.status ?: false
                    // Archived, like pending below, is read from the first purchase row only.
                    itemModel.archived = purchaseStatus.firstOrNull()?.archived ?: false
                    // Any purchase row, including one marked pending or for deletion, counts as
                    // purchased.
                    itemModel.purchased = purchaseStatus.isNotEmpty()
                    // The comparison with true turns a null from a missing row into false.
                    itemModel.pending = purchaseStatus.firstOrNull()?.pending == true
                    // Progress is looked up with the item type parsed from the same type string
                    // used for the JSON.
                    itemModel.readProgress = progress

                    // The same ItemModel instance is mutated and returned, so callers holding the
                    // input list see these changes.
                    itemModel
                }
            }
            .subscribeOn(Schedulers.io())
            .toList()
            .toObservable()
            .onErrorReturnItem(emptyList())
}
