/*
 * Checks the Room content database, using a fresh in-memory instance for each test. A parsed
 * course response is mapped and stored together with its related rows. Feature toggle lists are
 * upserted for one offer and read back. The 10-to-11 migration runs on a raw SQLite database built
 * at version 10. Main-thread queries are allowed so the DAOs' Rx results can be read with blocking
 * calls.
 */
package ru.talsalor.data

import android.content.Context
import androidx.room.Room
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import org.robolectric.RuntimeEnvironment
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import ru.talsalor.AppLauncher
import ru.talsalor.data.mapper.FeatureDataMapper
import ru.talsalor.data.mapper.JointItemResponseMapper
import ru.talsalor.data.model.db.ItemLatestModel
import ru.talsalor.data.model.domain.FeatureModel
import ru.talsalor.data.model.domain.FeatureToggleList
import ru.talsalor.data.model.net.JointItemResponse
import ru.talsalor.environment.Settings
import ru.talsalor.environment.db.ContentDatabase
import ru.talsalor.environment.db.Migration10To11

@RunWith(RobolectricTestRunner::class)
class ContentDatabaseTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private lateinit var db: ContentDatabase

    @Before
    fun setUp() {
        // A new in-memory database for each test, so no rows carry over.
        db = Room.inMemoryDatabaseBuilder(context, ContentDatabase::class.java).allowMainThreadQueries().build()
    }

    @After
    fun tearDown() {
        db.close()
        AppLauncher.reset()
    }

    @Test
    fun itemIsStoredWithItsRowsAndReadBack() {
        // Moshi's reflective Kotlin adapter parses the COURSE JSON into the network model.
        val course = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
            .adapter(JointItemResponse::class.java).fromJson(COURSE)!!
        // Order 5 with the latest-item type also puts the course on the latest list read further
        // down.
        val item = JointItemResponseMapper.map(course, order = 5, orderType = ItemLatestModel.TYPE_ID)
        db.itemDao().upsertItem(item)
        // The second upsert of the same item must replace its rows, not duplicate them; the reads
        // below expect one item and unique child ids.
        db.itemDao().upsertItem(item)

        val read = db.itemDao().getItemsByItemIds(listOf(601)).blockingFirst().single()
        assertEquals("Effective Meetings", read.itemDbModel?.name)
        assertEquals(listOf("course", "management"), read.itemDbModel?.tags)
        // The comma-separated tags and the categories array come back as lists; ids are sorted
        // because row order is not fixed.
        assertEquals(listOf(20L, 40L), read.categoryIds.map { it.categoryId }.sorted())
        assertEquals(listOf(6010), read.moduleModels.map { it.id })
        // Ids come from the nested lessons: 6011 and 6013 are contents, and 6012 and 6014 are
        // their files.
        assertEquals(listOf(6011, 6013), read.contentModels.map { it.id }.sorted())
        assertEquals(listOf(6012, 6014), read.fileModels.map { it.id }.sorted())
        assertEquals(listOf(601), db.itemLatestDao().getLatestItems().blockingGet())
        assertEquals("course", db.itemDao().getItemType(601).blockingGet())

        // deleteById reports one removed row, and the item's file rows go with it.
        assertEquals(1, db.itemDao().deleteById(601))
        assertTrue(db.fileDao().getFilesForItem(601).blockingGet().isEmpty())
    }

    @Test
    fun featureTogglesAreReplacedPerOffer() {
        val dao = db.featureToggleListDao()
        dao.upsert(listOf(FeatureDataMapper.mapToDbModel(FeatureToggleList(373, listOf(FeatureModel(1, "carrot", false))))))
        // A second upsert for offer 373 flips the same feature's flag; reading back a single list
        // with the new value shows the row was replaced.
        dao.upsert(listOf(FeatureDataMapper.mapToDbModel(FeatureToggleList(373, listOf(FeatureModel(1, "carrot", true))))))

        val stored = dao.getFeatureToggleListByOfferId(373).blockingFirst().single()
        assertEquals(listOf(FeatureModel(1, "carrot", true)), stored.featureToggleList)
    }

    @Test
    fun migration10To11RecreatesBannersAndResetsTheUpdateTime() {
        // An update time is stored first so that the migration clearing it can be seen.
        val settings = GlobalContext.get().get<Settings>().apply { setLastUpdateTime("2024-01-01") }
        // A bare framework helper with a null name gives an in-memory database at version 10
        // holding only the old banners table, so the migration runs on the old schema alone.
        val helper = FrameworkSQLiteOpenHelperFactory().create(
            SupportSQLiteOpenHelper.Configuration.builder(context).name(null)
                .callback(object : SupportSQLiteOpenHelper.Callback(10) {
                    override fun onCreate(db: androidx.sqlite.db.SupportSQLiteDatabase) {
                        db.execSQL("CREATE TABLE `banners` (`id` INTEGER PRIMARY KEY NOT NULL, `image_url` TEXT)")
                    }

                    // Never needed here, because the migration is called directly.
                    override fun onUpgrade(db: androidx.sqlite.db.SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) {}
                }).build()
        )
        val sqlite = helper.writableDatabase

        Migration10To11(settings).migrate(sqlite)

        // The query fails unless the banners table now has a target_url column; the cursor is
        // closed at once.
        sqlite.query("SELECT target_url FROM banners").close()
        assertNull(settings.getLastUpdateTime())
        helper.close()
    }

    private companion object {
        const val COURSE = """{"id": 601, "type": "course", "name": "Effective Meetings", "tags": "course,management",
            "categories": [20, 40], "creators": [{"id": 7, "type": "lecturer", "full_name": "Nora Vale"}],
            "content": [{"info": {"id": 6010, "sort": 1, "title": "Before the meeting"},
              "content": [{"info": {"id": 6011, "sort": 1, "title": "Write an agenda", "duration": 1.0}, "file": {"id": 6012, "type": "video/mp4", "name": "agenda.mp4"}},
                          {"info": {"id": 6013, "sort": 2, "title": "Invite", "duration": 1.0}, "file": {"id": 6014, "type": "video/mp4", "name": "invite.mp4"}}]}]}"""
    }
}
