package ru.talsalor.reader

import android.content.Intent
import com.github.terrakok.cicerone.Router
import com.google.android.material.button.MaterialButton
import org.robolectric.Shadows.shadowOf
import ru.talsalor.AppLauncher
import ru.talsalor.R
import ru.talsalor.catalog.CatalogTestSupport
import ru.talsalor.catalog.CatalogTestSupport.activity
import ru.talsalor.component.itemdetail.screens.item.ItemDetailFragment
import ru.talsalor.domain.common.ItemSubType
import ru.talsalor.domain.common.ItemType
import ru.talsalor.other.item.interfaces.ItemScreenRouter

/**
 * In the signed-in app: the item card of a book or document of the stand-in server downloads it,
 * then its read button opens the reader.
 */
object ReaderTestSupport {

    fun koin() = CatalogTestSupport.koin()

    private fun cardButton(): MaterialButton =
        CatalogTestSupport.shown<ItemDetailFragment>().requireView().findViewById(R.id.downloadButton)

    /** Shows the card of [itemId], downloads it there and opens it; returns the intent of the reader it starts. */
    fun openDownloaded(itemId: Int, type: ItemType): Intent {
        download(itemId, type)
        return openFromCard()
    }

    /** Shows the card of [itemId] and downloads it there, until the card's button offers [opensWith]. */
    fun download(itemId: Int, type: ItemType, opensWith: Int = R.string.read_button) {
        koin().get<ItemScreenRouter>().showItemCard(router = koin().get<Router>(), itemId = itemId, itemType = type, itemSubType = ItemSubType.FULL)
        val download = activity.getString(R.string.start_download_item_button)
        AppLauncher.waitUntil("the download button of $itemId") { cardButton().hasOnClickListeners() && cardButton().text == download }
        cardButton().performClick()
        val open = activity.getString(opensWith)
        AppLauncher.waitUntil("$itemId downloaded", 30_000) { cardButton().text == open }
    }

    /** Taps the read button of the card shown; returns the intent of the reader it starts. */
    fun openFromCard(): Intent {
        cardButton().performClick()
        AppLauncher.settle(300)
        return shadowOf(activity).nextStartedActivity!!
    }
}
