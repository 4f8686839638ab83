package ru.talsalor.data.sync

import com.github.terrakok.cicerone.Cicerone
import io.reactivex.rxjava3.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.Koin
import org.koin.dsl.koinApplication
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.talsalor.data.mapper.JointItemResponseMapper
import ru.talsalor.data.model.domain.BookmarkModel
import ru.talsalor.data.model.domain.NoteModel
import ru.talsalor.data.model.net.JointItemResponse
import ru.talsalor.di.dataModule
import ru.talsalor.domain.common.ItemType
import ru.talsalor.domain.interactors.interfaces.AnalyticsInteractor
import ru.talsalor.domain.repository.interfaces.local.ItemDbRepository
import ru.talsalor.domain.repository.interfaces.net.AuthNetRepository
import ru.talsalor.domain.repository.interfaces.net.BookmarkNetRepository
import ru.talsalor.domain.repository.interfaces.net.NoteNetRepository
import ru.talsalor.domain.repository.local.BookmarkDbRepository
import ru.talsalor.domain.repository.local.NoteDbRepository
import ru.talsalor.domain.usecases.bookmarks.interfaces.UpdateBookmarksUseCase
import ru.talsalor.domain.usecases.features.interfaces.GetFeatureToggleListUseCase
import ru.talsalor.domain.usecases.inventory.interfaces.UpdateInventoryUseCase
import ru.talsalor.domain.usecases.items.interfaces.RefreshItemsUseCase
import ru.talsalor.domain.usecases.notes.interfaces.UpdateNotesUseCase
import ru.talsalor.domain.usecases.offers.interfaces.GetOfferUseCase
import ru.talsalor.domain.usecases.wishlist.interfaces.UpdateWishlistUseCase
import ru.talsalor.environment.Settings
import ru.talsalor.environment.analytics.AnalyticsInteractorImpl
import ru.talsalor.environment.db.ContentDatabase
import ru.talsalor.environment.db.UserDatabase
import ru.talsalor.environment.offer.SingleCorporateOfferDetailsImpl
import ru.talsalor.environment.offer.interfaces.SingleCorporateOfferDetails
import ru.talsalor.environment.receivers.NetworkStateReceiver
import stubserver.StubServer
import java.io.File

/**
 * The account sync rules, run through the data module against the stand-in server as anna
 * (owns 101 and 201, wishes 401).
 */
@RunWith(RobolectricTestRunner::class)
class SyncRulesTest {
    private val appModule = module {
        single { Settings(androidContext()) }
        single { Cicerone.create().router }
        single<SingleCorporateOfferDetails> { SingleCorporateOfferDetailsImpl(androidContext()) }
        single { NetworkStateReceiver(androidContext(), get()) }
        single<AnalyticsInteractor> { AnalyticsInteractorImpl(androidContext(), get(), get()) }
    }
    private lateinit var server: StubServer
    private lateinit var koin: Koin

    @Before
    fun setUp() {
        server = StubServer(port = 0, dataDir = File("stubs/data")).start()
        System.setProperty("talsalor.baseUrl", server.baseUrl)
        koin = koinApplication {
            androidContext(RuntimeEnvironment.getApplication())
            modules(appModule, dataModule)
        }.koin
        koin.get<AuthNetRepository>().loginWithPassword("anna@northwind.example", "reader123").blockingGet()
    }

    @After
    fun tearDown() {
        koin.get<ContentDatabase>().close()
        koin.get<UserDatabase>().close()
        koin.unloadModules(listOf(appModule, dataModule))
        koin.close()
        server.stop()
        System.clearProperty("talsalor.baseUrl")
    }

    @Test
    fun inventoryTakesTheServerList() {
        val itemDb = koin.get<ItemDbRepository>()
        itemDb.updateItems(listOf(book(102))).blockingAwait()
        itemDb.putItemToPurchases("102", 102, true, false, ItemType.BOOK, false, false).blockingAwait()

        koin.get<UpdateInventoryUseCase>().execute().blockingAwait()

        assertEquals(listOf(101, 201), itemDb.getItemIdsToDelete().blockingGet().sorted())
    }

    @Test
    fun wishlistTakesTheServerList() {
        val itemDb = koin.get<ItemDbRepository>()
        itemDb.updateItems(listOf(book(102))).blockingAwait()
        itemDb.putItemToWishlist(102, "102", true, ItemType.BOOK).blockingAwait()

        koin.get<UpdateWishlistUseCase>().execute().blockingAwait()

        val wishlist = koin.get<UserDatabase>().wishlistDao().getWishlist(10, 0)
        assertEquals(listOf(401), wishlist.blockingFirst().map { it.itemId })
    }

    @Test
    fun offlineBookmarkReachesTheServer() {
        val local = koin.get<BookmarkDbRepository>()
        val localId = local.addBookmark(BookmarkModel(itemId = 201, chapterName = "Chapter 1", startXPath = "/p[3]")).subscribeOn(Schedulers.io()).blockingGet()
        local.addSyncedBookmark(201, localId, -1, false)
            .andThen(local.changeBookmarkStatus(localId, false, false)).subscribeOn(Schedulers.io()).blockingAwait()

        koin.get<UpdateBookmarksUseCase>().execute().blockingAwait()

        val onServer = koin.get<BookmarkNetRepository>().getBookmarks().blockingGet().single()
        assertEquals(listOf(onServer.serverId), local.getAllBookmarks().subscribeOn(Schedulers.io()).blockingGet().map { it.serverId })
    }

    @Test
    fun offlineNoteReachesTheServer() {
        val local = koin.get<NoteDbRepository>()
        val localId = local.addNote(NoteModel(itemId = 201, chapterName = "Chapter 1", text = "Mark this")).subscribeOn(Schedulers.io()).blockingGet()
        local.addSyncedNote(201, localId, -1, false)
            .andThen(local.changeNoteStatus(localId, false, false)).subscribeOn(Schedulers.io()).blockingAwait()

        koin.get<UpdateNotesUseCase>().execute().blockingAwait()

        val onServer = koin.get<NoteNetRepository>().getNotesForUser().blockingGet().single()
        assertEquals("Mark this", onServer.text)
        assertEquals(listOf(onServer.serverId), local.getAllNotes().subscribeOn(Schedulers.io()).blockingGet().map { it.serverId })
    }

    @Test
    fun refreshDropsItemsTheServerNoLongerHas() {
        val itemDb = koin.get<ItemDbRepository>()
        itemDb.updateItems(listOf(book(101), book(999))).blockingAwait()

        koin.get<RefreshItemsUseCase>().execute().blockingAwait()

        assertEquals(listOf(101), itemDb.getItemsByItemIds(listOf(101, 999)).blockingFirst().map { it.itemDbModel?.id })
    }

    @Test
    fun offerAndFeatureTogglesBecomeCurrent() {
        val settings = koin.get<Settings>()

        koin.get<GetOfferUseCase>().execute("373", GetOfferUseCase.ActionType.UPDATE_CURRENT_OFFER).blockingGet()
        koin.get<GetFeatureToggleListUseCase>().execute().blockingAwait()

        assertEquals(373, settings.currentOfferModel?.id)
        assertEquals(373, settings.currentFeatureToggleList?.offerId)
        assertTrue(settings.currentFeatureToggleList!!.toggleList.isNotEmpty())
    }

    private fun book(id: Int) = JointItemResponseMapper.map(JointItemResponse(id = id, type = "book", name = "Book $id"))
}
