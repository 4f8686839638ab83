/*
 * Runs the account sync use cases end to end through the app's Koin graph against the server
 * started by AppLauncher. setUp starts the server, goes online and logs in with a password, so
 * each test begins with an account, an offer and the server's inventory and wishlist. Each test
 * seeds local rows through the database repositories, runs one update use case, then compares what
 * the server holds with what is stored locally. tearDown closes both Room databases before
 * resetting the launcher.
 */
package ru.talsalor.data

import io.reactivex.rxjava3.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.Koin
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import ru.talsalor.AppLauncher
import ru.talsalor.data.mapper.JointItemResponseMapper
import ru.talsalor.data.model.domain.BookmarkModel
import ru.talsalor.data.model.domain.NoteModel
import ru.talsalor.data.model.net.JointItemResponse
import ru.talsalor.domain.common.ItemType
import ru.talsalor.domain.interactors.interfaces.AuthInteractor
import ru.talsalor.domain.repository.interfaces.local.ItemDbRepository
import ru.talsalor.domain.repository.interfaces.net.BookmarkNetRepository
import ru.talsalor.domain.repository.interfaces.net.CategoryNetRepository
import ru.talsalor.domain.repository.interfaces.net.NoteNetRepository
import ru.talsalor.domain.repository.local.BookmarkDbRepository
import ru.talsalor.domain.repository.local.NoteDbRepository
import ru.talsalor.domain.repository.net.ItemNetRepository
import ru.talsalor.domain.usecases.bookmarks.interfaces.AddBookmarkUseCase
import ru.talsalor.domain.usecases.bookmarks.interfaces.DeleteBookmarkUseCase
import ru.talsalor.domain.usecases.bookmarks.interfaces.UpdateBookmarksUseCase
import ru.talsalor.domain.usecases.features.interfaces.GetFeatureToggleListUseCase
import ru.talsalor.domain.usecases.inventory.interfaces.UpdateInventoryUseCase
import ru.talsalor.domain.usecases.items.interfaces.RefreshItemsUseCase
import ru.talsalor.domain.usecases.notes.interfaces.AddNoteUseCase
import ru.talsalor.domain.usecases.notes.interfaces.DeleteNoteUseCase
import ru.talsalor.domain.usecases.notes.interfaces.UpdateNotesUseCase
import ru.talsalor.domain.usecases.offers.interfaces.GetOfferUseCase
import ru.talsalor.domain.usecases.wishlist.interfaces.UpdateWishlistUseCase
import ru.talsalor.environment.Settings
import ru.talsalor.environment.db.ContentDatabase
import ru.talsalor.environment.db.UserDatabase

/**
 * The account sync rules, run through the app's own Koin graph against the stand-in server. Each
 * test signs in as anna (company 373; owns 101 and 201, wishes 401) the way the login screen does.
 */
@RunWith(RobolectricTestRunner::class)
class SyncRulesTest {
    private lateinit var koin: Koin

    @Before
    fun setUp() {
        // Reading the property makes sure the server exists before going online; the value itself
        // is not used.
        AppLauncher.server
        AppLauncher.goOnline()
        koin = GlobalContext.get()
        // Login runs to completion here; on failure the whole result becomes the assertion
        // message.
        val login = koin.get<AuthInteractor>().loginWithPassword("anna@northwind.example", "reader123").blockingGet()
        // additionalString carries the login outcome; anything other than logged_in stops the test
        // in setup.
        assertEquals(login.toString(), "logged_in", login.additionalString)
    }

    @After
    fun tearDown() {
        // Both databases are closed before the reset so that their connections do not outlive this
        // test.
        koin.get<ContentDatabase>().close()
        koin.get<UserDatabase>().close()
        AppLauncher.reset()
    }

    @Test
    fun signedInUserReadsItsOfferCategoriesAndItems() {
        val settings = koin.get<Settings>()
        assertEquals("anna@northwind.example", settings.accountUser?.email)
        assertEquals("Northwind Library", settings.currentOfferModel?.applicationTitle)

        val categories = koin.get<CategoryNetRepository>().getAllCategories().blockingGet()
        // The name list is also the failure message, so a miss shows what the server returned.
        assertTrue(categories.map { it.name }.toString(), categories.map { it.name }.containsAll(listOf("Fiction", "Business")))
        val owned = koin.get<ItemNetRepository>().getInventoryItems().blockingGet()
        assertTrue(owned.map { it.itemDbModel?.id }.toString(), owned.map { it.itemDbModel?.id }.containsAll(listOf(101, 201)))
    }

    @Test
    fun inventoryTakesTheServerList() {
        val itemDb = koin.get<ItemDbRepository>()
        // Item 102 is stored and marked purchased locally only; the server does not list it for
        // this account.
        itemDb.updateItems(listOf(book(102))).blockingAwait()
        itemDb.putItemToPurchases("102", 102, true, false, ItemType.BOOK, false, false).blockingAwait()

        // After the update the local purchases follow the server list, as the assertions below
        // check.
        koin.get<UpdateInventoryUseCase>().execute().blockingAwait()

        val onServer = koin.get<ItemNetRepository>().getInventoryItems().blockingGet().map { it.itemDbModel?.id }
        assertTrue(onServer.containsAll(listOf(101, 201)) && 102 !in onServer)
        // The ids the repository returns must match the server list exactly, so the locally seeded
        // 102 is not among them.
        assertEquals(onServer.sortedBy { it }, itemDb.getItemIdsToDelete().blockingGet().sorted())
    }

    @Test
    fun wishlistTakesTheServerList() {
        val itemDb = koin.get<ItemDbRepository>()
        itemDb.updateItems(listOf(book(102))).blockingAwait()
        // 102 is wished for locally only.
        itemDb.putItemToWishlist(102, "102", true, ItemType.BOOK).blockingAwait()

        koin.get<UpdateWishlistUseCase>().execute().blockingAwait()

        // First page of ten from offset 0; the equality below requires the whole wishlist to fit
        // in it.
        val wishlist = koin.get<UserDatabase>().wishlistDao().getWishlist(10, 0)
        val onServer = koin.get<ItemNetRepository>().getWishlistItems().blockingGet().map { it.itemDbModel?.id }
        assertTrue(401 in onServer && 102 !in onServer)
        assertEquals(onServer.sortedBy { it }, wishlist.blockingFirst().map { it.itemId }.sorted())
    }

    @Test
    fun offlineBookmarkReachesTheServer() {
        val local = koin.get<BookmarkDbRepository>()
        // Room rejects blocking database work on the main thread, so each local write is
        // subscribed on the io scheduler.
        val localId = local.addBookmark(BookmarkModel(itemId = 201, chapterName = "Chapter 1", startXPath = "/p[3]")).subscribeOn(Schedulers.io()).blockingGet()
        // The sync row and the status change are chained with andThen, so both are written in
        // order before the update runs.
        local.addSyncedBookmark(201, localId, -1, false)
            .andThen(local.changeBookmarkStatus(localId, false, false)).subscribeOn(Schedulers.io()).blockingAwait()

        koin.get<UpdateBookmarksUseCase>().execute().blockingAwait()

        val onServer = koin.get<BookmarkNetRepository>().getBookmarks().blockingGet()
        assertTrue(onServer.any { it.itemId == 201 && it.chapterName == "Chapter 1" })
        // The server's ids and the local ids must be equal as sorted lists, so the sent bookmark
        // got its server id recorded locally.
        assertEquals(onServer.map { it.serverId }.sorted(), local.getAllBookmarks().subscribeOn(Schedulers.io()).blockingGet().map { it.serverId }.sorted())
    }

    @Test
    fun offlineNoteReachesTheServer() {
        val local = koin.get<NoteDbRepository>()
        val localId = local.addNote(NoteModel(itemId = 201, chapterName = "Chapter 1", text = "Mark this")).subscribeOn(Schedulers.io()).blockingGet()
        local.addSyncedNote(201, localId, -1, false)
            .andThen(local.changeNoteStatus(localId, false, false)).subscribeOn(Schedulers.io()).blockingAwait()

        koin.get<UpdateNotesUseCase>().execute().blockingAwait()

        val onServer = koin.get<NoteNetRepository>().getNotesForUser().blockingGet()
        assertTrue(onServer.any { it.itemId == 201 && it.text == "Mark this" })
        // Same check as for bookmarks: the note's server id must have come back into the local
        // store.
        assertEquals(onServer.map { it.serverId }.sorted(), local.getAllNotes().subscribeOn(Schedulers.io()).blockingGet().map { it.serverId }.sorted())
    }

    @Test
    fun deleteTheServerMissesIsSentAgainAtTheNextSync() {
        val bookmarkId = koin.get<AddBookmarkUseCase>().execute(BookmarkModel(itemId = 201, chapterName = "Chapter 2", startXPath = "/p[4]")).blockingGet()
        val noteId = koin.get<AddNoteUseCase>().execute(NoteModel(itemId = 201, chapterName = "Chapter 2", text = "Gone soon")).blockingGet()
        // Counts only this test's bookmark and note on the server; it is called again after the
        // sync.
        val onServer = {
            koin.get<BookmarkNetRepository>().getBookmarks().blockingGet().count { it.chapterName == "Chapter 2" } +
                koin.get<NoteNetRepository>().getNotesForUser().blockingGet().count { it.text == "Gone soon" }
        }
        // Both were sent at once while the server was up.
        assertEquals(2, onServer())
        // With the server stopped, the deletes cannot reach it and must be kept for a later sync.
        AppLauncher.server.stop()
        try {
            koin.get<DeleteBookmarkUseCase>().execute(bookmarkId).blockingAwait()
            koin.get<DeleteNoteUseCase>().execute(noteId).blockingAwait()
        } finally {
            // The restarted server may listen at a new address, so the base URL property is set
            // again; finally does this even if a delete throws.
            System.setProperty("talsalor.baseUrl", AppLauncher.server.start().baseUrl)
        }

        // The next sync sends the deletes that were held back.
        koin.get<UpdateBookmarksUseCase>().execute().blockingAwait()
        koin.get<UpdateNotesUseCase>().execute().blockingAwait()

        assertEquals(0, onServer())
        // The local rows are gone as well, not only the server's copies.
        assertTrue(koin.get<BookmarkDbRepository>().getAllBookmarks().subscribeOn(Schedulers.io()).blockingGet().none { it.chapterName == "Chapter 2" })
        assertTrue(koin.get<NoteDbRepository>().getAllNotes().subscribeOn(Schedulers.io()).blockingGet().none { it.text == "Gone soon" })
    }

    @Test
    fun refreshDropsItemsTheServerNoLongerHas() {
        val itemDb = koin.get<ItemDbRepository>()
        // 999 is not known to the server, while 101 is.
        itemDb.updateItems(listOf(book(101), book(999))).blockingAwait()

        koin.get<RefreshItemsUseCase>().execute().blockingAwait()

        // Only 101 is left after the refresh.
        assertEquals(listOf(101), itemDb.getItemsByItemIds(listOf(101, 999)).blockingFirst().map { it.itemDbModel?.id })
    }

    @Test
    fun offerAndFeatureTogglesBecomeCurrent() {
        // The offer is cleared first so that setting it can only come from the use case.
        val settings = koin.get<Settings>().apply { currentOfferModel = null }

        // UPDATE_CURRENT_OFFER makes the fetched offer the current one in Settings.
        koin.get<GetOfferUseCase>().execute("373", GetOfferUseCase.ActionType.UPDATE_CURRENT_OFFER).blockingGet()
        koin.get<GetFeatureToggleListUseCase>().execute().blockingAwait()

        assertEquals("Northwind Library", settings.currentOfferModel?.applicationTitle)
        assertEquals(373, settings.currentFeatureToggleList?.offerId)
        // This offer's toggle list holds exactly one feature key.
        assertEquals(listOf("zaldara"), settings.currentFeatureToggleList!!.toggleList.map { it.featureKey })
    }

    /**
     * A minimal book response mapped to a database model, used to seed items.
     */
    private fun book(id: Int) = JointItemResponseMapper.map(JointItemResponse(id = id, type = "book", name = "Book $id"))
}
