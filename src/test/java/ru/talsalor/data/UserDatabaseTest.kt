/*
 * Checks the Room user database, using a fresh in-memory instance for each test with main-thread
 * queries allowed, so Rx results can be taken blocking. Purchases, wishlist entries, notes with
 * their sync rows, progress and statistics are written through their DAOs and read back through
 * the queries the app relies on. The last test builds a bare version-7 purchased_items table by
 * hand and runs the 7-to-8 migration on it directly.
 */
package ru.talsalor.data

import android.content.Context
import androidx.room.Room
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.talsalor.AppLauncher
import org.robolectric.RuntimeEnvironment
import ru.talsalor.data.model.db.ContentProgressDbModel
import ru.talsalor.data.model.db.ItemProgressDbModel
import ru.talsalor.data.model.db.JointItemProgressDbModel
import ru.talsalor.data.model.db.NoteDbModel
import ru.talsalor.data.model.db.PurchasedItemModel
import ru.talsalor.data.model.db.StatBundleDbModel
import ru.talsalor.data.model.db.SyncedNoteModel
import ru.talsalor.data.model.db.WishlistItemModel
import ru.talsalor.environment.db.UserDatabase
import ru.talsalor.environment.db.UserDbMigration7To8

@RunWith(RobolectricTestRunner::class)
class UserDatabaseTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private lateinit var db: UserDatabase

    @Before
    fun setUp() {
        db = Room.inMemoryDatabaseBuilder(context, UserDatabase::class.java).allowMainThreadQueries().build()
    }

    @After
    fun tearDown() {
        db.close()
        AppLauncher.reset()
    }

    @Test
    fun purchasesAreSplitByArchiveAndSyncState() {
        // Three rows cover verified and not archived, unverified and archived, and a second type.
        db.purchasedDao().upsert(listOf(
            PurchasedItemModel("101", 101, verified = true, archived = false, type = "book"),
            PurchasedItemModel("102", 102, verified = false, archived = true, type = "book"),
            PurchasedItemModel("401", 401, verified = true, archived = false, type = "audio")
        ))

        // The type filter drops 401 and the archive filter drops 102, leaving 101.
        assertEquals(listOf(101), db.purchasedDao().getNotArchivedItems(types = listOf("book")).blockingFirst().map { it.itemId })
        assertEquals(listOf(102), db.purchasedDao().getArchivedItems().blockingFirst().map { it.itemId })
        // Only the unverified row, 102, comes back as unsynced.
        assertEquals(listOf(102), db.purchasedDao().getUnsyncedPurchasedItemModels().blockingGet().map { it.itemId })
    }

    @Test
    fun wishlistKeepsUnsyncedChanges() {
        db.wishlistDao().upsert(listOf(WishlistItemModel(401, "401", true, "audio", synced = false)))
        // The status change keeps the row unsynced, so it comes back as pending with its new
        // status, false.
        db.wishlistDao().changeItemStatus(401, false)

        val pending = db.wishlistDao().getNotSyncedWishlistItems().blockingFirst().single()
        assertEquals(401, pending.itemId)
        assertEquals(false, pending.status)
    }

    @Test
    fun noteIsDeletedThroughItsServerId() {
        // insert returns the new row id as a Long; it becomes the local id in the sync row.
        val localId = db.noteDao().insert(note()).toInt()
        // The sync row links the local note to server id 77 for item 201, which deleteByServerId
        // follows below.
        db.syncedNotesDao().upsert(listOf(SyncedNoteModel(localId, 77, 201, true, false)))
        assertEquals(1, db.noteDao().getNotesByItemId(201).blockingFirst().size)

        db.noteDao().deleteByServerId(77)

        assertTrue(db.noteDao().getNotesByItemId(201).blockingFirst().isEmpty())
    }

    @Test
    fun progressIsReadWithItsContentProgress() {
        // One item progress is stored together with one content progress row.
        db.progressDao().upsertItemProgress(listOf(JointItemProgressDbModel(
            ItemProgressDbModel(601, "course", 33.0, 0.0, 0, "", 5),
            listOf(ContentProgressDbModel(6011, 601, 100.0, 5))
        )))

        val read = db.progressDao().getProgressForItem(601).blockingFirst().single()
        // A delta of 0.0 requires exactly the stored percent.
        assertEquals(33.0, read.itemProgress.percent, 0.0)
        assertEquals(listOf(6011), read.contentProgress.map { it.contentId })
    }

    @Test
    fun sentStatisticsAreCleared() {
        db.statDao().insert(StatBundleDbModel(itemId = 101, duration = 5))
        db.statDao().insert(StatBundleDbModel(itemId = 201, duration = 7))
        // Row ids are generated, so the bundle to clear is found by its item id.
        val first = db.statDao().getAllStatistics().blockingGet().first { it.itemId == 101 }

        db.statDao().clearByIds(listOf(first.id))

        // Only the other bundle is left.
        assertEquals(listOf(201), db.statDao().getAllStatistics().blockingGet().map { it.itemId })
    }

    @Test
    fun migration7To8AddsThePendingFlag() {
        val helper = FrameworkSQLiteOpenHelperFactory().create(
            SupportSQLiteOpenHelper.Configuration.builder(context).name(null)
                .callback(object : SupportSQLiteOpenHelper.Callback(7) {
                    override fun onCreate(db: SupportSQLiteDatabase) {
                        // The version-7 table has no pending column; one row is inserted so that
                        // the value the migration gives existing rows can be read.
                        db.execSQL("CREATE TABLE `purchased_items` (`google_id` TEXT NOT NULL, `item_id` INTEGER NOT NULL, `verified` INTEGER NOT NULL, `archived` INTEGER NOT NULL, `type` TEXT NOT NULL, `willBeDeleted` INTEGER NOT NULL, PRIMARY KEY(`google_id`))")
                        db.execSQL("INSERT INTO purchased_items VALUES ('101', 101, 1, 0, 'book', 0)")
                    }

                    override fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) {}
                }).build()
        )
        val sqlite = helper.writableDatabase

        UserDbMigration7To8().migrate(sqlite)

        // use closes the cursor after the checks.
        sqlite.query("SELECT pending FROM purchased_items").use {
            assertTrue(it.moveToFirst())
            // The existing row gets 0 in the new column.
            assertEquals(0, it.getInt(0))
        }
        helper.close()
    }

    /**
     * A note for item 201 in Chapter 1; the test reads it back by that item id.
     */
    private fun note() = NoteDbModel(
        201, "Chapter 1", 0, 0.1, 1L, 0, 0.5, "/p[1]", "", 0,
        "text", "name", "/p[1]", "/p[2]", 0, 4, 0, false
    )
}
