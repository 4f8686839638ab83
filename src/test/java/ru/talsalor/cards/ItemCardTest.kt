/*
 * Opens item cards through the Koin-provided ItemScreenRouter, as the app does, and checks what a
 * card shows and sends. It covers a book's annotation and contents tabs, the wishlist button's
 * round trip to the server, a refresh that picks up a changed title, and an audiobook's track
 * list. The card helper waits first for the newest fragment to carry the requested item id. It
 * then waits for the favorites button to get its listener, which it treats as the card being
 * ready. wishlist reads the server's list through the app's own API client.
 */
package ru.talsalor.cards

import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.github.terrakok.cicerone.Router
import com.google.android.material.button.MaterialButton
import com.google.android.material.tabs.TabLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.util.ReflectionHelpers
import ru.talsalor.AppLauncher
import ru.talsalor.AppLauncher.waitUntil
import ru.talsalor.R
import ru.talsalor.catalog.CatalogTestSupport
import ru.talsalor.catalog.CatalogTestSupport.activity
import ru.talsalor.catalog.CatalogTestSupport.shown
import ru.talsalor.component.itemdetail.screens.item.ItemDetailFragment
import ru.talsalor.domain.common.ItemSubType
import ru.talsalor.domain.common.ItemType
import ru.talsalor.environment.net.api.TalsalorApiInterface
import ru.talsalor.other.item.interfaces.ItemScreenRouter
import stubserver.Catalog

/** The item card of a book and of an audiobook from the app's start, signed in as a Northwind reader. */
@RunWith(RobolectricTestRunner::class)
class ItemCardTest {

    @After
    fun tearDown() = AppLauncher.reset()

    private fun card(itemId: Int, type: ItemType): ItemDetailFragment {
        val koin = CatalogTestSupport.koin()
        koin.get<ItemScreenRouter>().showItemCard(router = koin.get<Router>(), itemId = itemId, itemType = type, itemSubType = ItemSubType.FULL)
        // fragments.last() is checked instead of shown, so the wait ends only when the newest
        // fragment carries this item id.
        waitUntil("card $itemId shown") { (activity.supportFragmentManager.fragments.last() as? ItemDetailFragment)?.arguments?.getInt("extra_item_id") == itemId }
        val card = shown<ItemDetailFragment>()
        // An attached click listener on the favorites button is taken as the card having loaded,
        // so a card returned from here can be read and clicked.
        waitUntil("card $itemId") { card.requireView().findViewById<MaterialButton>(R.id.favoritesButton).hasOnClickListeners() }
        return card
    }

    private fun texts(card: ItemDetailFragment) = AppLauncher.texts(card.requireView())

    /**
     * A blocking call through the app's API client, so the checks see the server's state, not the
     * card's.
     */
    private fun wishlist() = CatalogTestSupport.koin().get<TalsalorApiInterface>().getWishlist().blockingGet().map { it.id }

    @Test
    fun cardsShowTheirTabsAndTheWishlistButtonReachesTheServer() {
        CatalogTestSupport.signIn()
        val book = card(101, ItemType.BOOK)
        waitUntil("the annotation tab") { texts(book).any { it.startsWith("A short novel about a harbour town") } }
        // Tab index 1 of a book card must show its table of contents.
        book.requireView().findViewById<TabLayout>(R.id.tabLayoutContent).getTabAt(1)!!.select()
        waitUntil("the table of contents") { texts(book).containsAll(listOf("The Fog", "The Bell", "The Return")) }

        val wish = book.requireView().findViewById<MaterialButton>(R.id.favoritesButton)
        assertEquals(activity.getString(R.string.add_to_wishlist_button), wish.text)
        wish.performClick()
        // Each click toggles the wishlist state. The label is checked after the server holds the
        // item, and must then read as the remove text.
        waitUntil("101 in the wishlist on the server") { 101 in wishlist() }
        assertEquals(activity.getString(R.string.remove_from_wishlist_button), wish.text)
        wish.performClick()
        waitUntil("101 out of the wishlist on the server") { 101 !in wishlist() }

        // a pull to refresh shows what the server gives now
        val onServer = ReflectionHelpers.getField<Catalog>(AppLauncher.server, "catalog").item(101)!!
        val name = onServer["name"].asString
        onServer.addProperty("name", "The Quiet Harbour, revised")
        try {
            book.presenter.onRefreshSwiped()
            waitUntil("the refreshed title") { "The Quiet Harbour, revised" in texts(book) }
        } finally {
            // Restored in finally so a failed wait doesn't leave the changed name on the server
            // for later tests.
            onServer.addProperty("name", name)
        }
        // Closes the book card so that the audiobook card opens as the newest fragment, which card
        // relies on.
        activity.onBackPressed()

        val audio = card(401, ItemType.AUDIO)
        audio.requireView().findViewById<TabLayout>(R.id.tabLayoutContent).getTabAt(1)!!.select()
        // Tab index 1 of an audiobook must list its track titles, and "00:02" is a duration string
        // the list must show.
        waitUntil("the numbered tracks") { texts(audio).containsAll(listOf("The Early Bus", "Bread and Rain", "00:02")) }
    }
}
