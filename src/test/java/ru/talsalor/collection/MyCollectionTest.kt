/*
 * Exercises the collection tab against the test server after signing in with the account
 * CollectionTestSupport defines. Helpers find the tab's group adapter and read the item ids of
 * each content-type group. They reach a card through nested RecyclerView rows and pick popup
 * entries by their resource strings. Each change made in the app is checked both on the server,
 * through serverInventory, and in the groups the tab shows. The refresh test changes data straight
 * on the server and pulls it in.
 */
package ru.talsalor.collection

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.talsalor.AppLauncher
import ru.talsalor.AppLauncher.waitUntil
import ru.talsalor.R
import ru.talsalor.catalog.CatalogTestSupport
import ru.talsalor.catalog.CatalogTestSupport.row
import ru.talsalor.catalog.CatalogTestSupport.shown
import ru.talsalor.collection.CollectionTestSupport.clickPopupItem
import ru.talsalor.collection.CollectionTestSupport.serverCall
import ru.talsalor.collection.CollectionTestSupport.serverInventory
import ru.talsalor.component.itemdetail.screens.item.ItemDetailFragment
import ru.talsalor.component.itemslist.ItemsListFragment
import ru.talsalor.component.main.MainScreenFragment
import ru.talsalor.component.mycollection.inventorylist.InventoryListAdapter
import ru.talsalor.component.mycollection.MyCollectionFragment
import ru.talsalor.component.showcase.adapters.AbstractGroupAdapter
import ru.talsalor.data.model.presentation.ItemGroupModel
import ru.talsalor.domain.common.ContentType
import ru.talsalor.other.ItemFilesUtils

/** The collection tab from the app's start, signed in as Eva, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class MyCollectionTest {

    private lateinit var main: MainScreenFragment

    @Before
    fun signIn() {
        // The expected groups below list this account's inventory.
        main = CatalogTestSupport.signIn(CollectionTestSupport.EVA)
    }

    @After
    fun tearDown() = AppLauncher.reset()

    /**
     * Selects the tab, then returns the fragment under the my_collection tag once it is visible;
     * the cast fails if another type sits under that tag.
     */
    private fun collection(): MyCollectionFragment {
        main.requireView().findViewById<BottomNavigationView>(R.id.main_bottom_navigation_menu).selectedItemId = R.id.my_collection
        waitUntil("collection tab") { main.childFragmentManager.findFragmentByTag("my_collection")?.isVisible == true }
        return main.childFragmentManager.findFragmentByTag("my_collection") as MyCollectionFragment
    }

    private fun MyCollectionFragment.list() = requireView().findViewById<RecyclerView>(R.id.my_collection_recyclerview)

    /**
     * Item groups only; an unset adapter yields none, so the waits keep polling.
     */
    private fun MyCollectionFragment.groups() =
        (list().adapter as? AbstractGroupAdapter)?.groups.orEmpty().filterIsInstance<ItemGroupModel>()

    /**
     * Empty when the group is absent, so `in` checks come out false instead of throwing.
     */
    private fun MyCollectionFragment.ids(type: ContentType) = groups().firstOrNull { it.contentType == type }?.items?.map { it.id }.orEmpty()

    /** The card of item [id] in the group of [type]. */
    private fun MyCollectionFragment.card(type: ContentType, id: Int): View {
        // The outer row holds the group's own items list, and the card's position there comes from
        // the item id. A missing group or id gives -1, and row() would never find a holder.
        val group = groups().indexOfFirst { it.contentType == type }
        val items = row(list(), group).findViewById<RecyclerView>(R.id.items_list)
        return row(items, groups()[group].items.indexOfFirst { it.id == id })
    }

    /**
     * The card's params button opens a popup, and the entry is chosen by the title its resource
     * resolves to.
     */
    private fun MyCollectionFragment.menu(type: ContentType, id: Int, entry: Int) {
        card(type, id).findViewById<View>(R.id.params_button).performClick()
        clickPopupItem(activity!!.getString(entry))
    }

    @Test
    fun groupsComeFromTheServerArchiveMovesBothWaysAndATapOpensTheCard() {
        val collection = collection()
        // One expected item per group: the owned items by type, the wish and the archived item.
        val expected = mapOf(
            ContentType.MY_BOOKS_AND_HYBRIDS to 101, ContentType.MY_DOCUMENTS to 302, ContentType.MY_AUDIOS to 401,
            ContentType.MY_VIDEOS to 501, ContentType.MY_COURSES to 601, ContentType.WISHLIST to 102, ContentType.ARCHIVE to 202
        )
        waitUntil("every group of Eva's collection") { expected.all { (type, id) -> id in collection.ids(type) } }

        collection.menu(ContentType.MY_BOOKS_AND_HYBRIDS, 101, R.string.context_menu_add_to_archive)
        // Archiving is checked on the server first, then in the tab, where the item leaves the
        // books group and joins the archive.
        waitUntil("101 archived on the server") { serverInventory()[101] == true }
        waitUntil("101 in the archive group") { 101 in collection.ids(ContentType.ARCHIVE) && 101 !in collection.ids(ContentType.MY_BOOKS_AND_HYBRIDS) }

        // Unarchiving 202 must clear is_archived on the server and put the item back among the
        // books.
        collection.menu(ContentType.ARCHIVE, 202, R.string.context_menu_remove_from_archive)
        waitUntil("202 back from the archive on the server") { serverInventory()[202] == false }
        waitUntil("202 among the books") { 202 in collection.ids(ContentType.MY_BOOKS_AND_HYBRIDS) }

        collection.card(ContentType.MY_AUDIOS, 401).performClick()
        // The card opens the detail screen with the item's id under extra_item_id.
        assertEquals(401, shown<ItemDetailFragment>().requireArguments().getInt("extra_item_id"))
    }

    @Test
    fun pullToRefreshBringsWhatChangedOnTheServer() {
        val collection = collection()
        waitUntil("the wishlist") { 102 in collection.ids(ContentType.WISHLIST) }
        // another device of Eva's: a wish and a video watched to 40 %
        serverCall("POST", "v2/profile/wishlist", "item_id=502")
        serverCall("POST", "v2/items/501/statistics/progress?item_type=video", """{"position":{"percent":40.0}}""", "application/json")

        val refresh = collection.requireView().findViewById<SwipeRefreshLayout>(R.id.my_collection_refresh_layout)
        // The spinner is turned on as a pull would turn it on. Then the listener is fired by
        // reflection, so the later wait sees it cleared when the refresh ends.
        refresh.isRefreshing = true
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // Both changes must arrive: the new wish, and 501 as the only item in the last-consumed
        // group.
        waitUntil("the new wish and the video being watched") {
            502 in collection.ids(ContentType.WISHLIST) && collection.ids(ContentType.LAST_CONSUMED_ITEMS) == listOf(501)
        }
        waitUntil("the spinner stops") { !refresh.isRefreshing }

        // The wishlist group's open_all link opens the whole list in an items list screen backed
        // by InventoryListAdapter.
        row(collection.list(), collection.groups().indexOfFirst { it.contentType == ContentType.WISHLIST }).findViewById<View>(R.id.open_all).performClick()
        val wishes = shown<ItemsListFragment>().requireView().findViewById<RecyclerView>(R.id.items_list_recyclerview)
        // Sorted, so the order of the answer does not matter.
        waitUntil("the whole wishlist") { (wishes.adapter as? InventoryListAdapter)?.itemsList?.map { it.id }?.sorted() == listOf(102, 502) }
    }

    @Test
    fun deleteFromDeviceRemovesTheDownloadedFilesAndOffersTheDownloadAgain() {
        // the document's file where the app's download puts it
        val folder = File(ItemFilesUtils.getItemFilesFolderPath(302))
        // Copies a PDF from the test files into the folder for item 302, creating its parents,
        // before the tab loads, so the row counts as downloaded.
        File(folder, "safety-guidelines.pdf").apply { parentFile!!.mkdirs() }.writeBytes(File("stubs/data/files/safety-guidelines.pdf").readBytes())
        val collection = collection()
        // Reads the model anew each time, because the groups are rebuilt after each change.
        val document = { collection.groups().first { it.contentType == ContentType.MY_DOCUMENTS }.items.first { it.id == 302 } }
        waitUntil("the downloaded document") { 302 in collection.ids(ContentType.MY_DOCUMENTS) && document().downloaded }

        collection.menu(ContentType.MY_DOCUMENTS, 302, R.string.context_menu_delete_from_device)
        // Deleting from the device removes the whole item folder, not just the file.
        waitUntil("the files deleted") { !folder.exists() }
        waitUntil("the row no longer downloaded") { !document().downloaded }
        // Reopening the card's menu must offer the start-download entry again.
        collection.card(ContentType.MY_DOCUMENTS, 302).findViewById<View>(R.id.params_button).performClick()
        waitUntil("the menu offers the download again") {
            collection.getString(R.string.context_menu_start_download_item) in CollectionTestSupport.popupTitles()
        }
    }
}
