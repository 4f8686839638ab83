/*
 * Shows search results in a RecyclerView and passes user input to a Moxy presenter, for which this
 * fragment acts as the SearchView. The presenter drives the screen: it calls initScreen to wire up
 * the search field, then pushes groups, single items and download progress, which the fragment
 * hands to the AbstractGroupAdapter on the RecyclerView. Clicks on items, categories, parameter
 * buttons and download controls go from the adapter's callbacks back to the presenter. The
 * RecyclerView is set up in onViewCreated (scroll listener, adapter) and onActivityCreated (layout
 * manager, colours), and is detached in onDestroyView. Item context menus are built here from
 * flags on the item model, and each choice goes to a callback that the caller supplies.
 */
package ru.talsalor.component.search

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import java.lang.ref.WeakReference
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter
import org.koin.android.ext.android.getDefaultScope
import ru.talsalor.TalsalorBuildType
import ru.talsalor.BuildConfig
import ru.talsalor.R
import ru.talsalor.component.showcase.adapters.AbstractGroupAdapter
import ru.talsalor.data.model.presentation.AbstractGroupModel
import ru.talsalor.data.model.presentation.ItemViewModel
import ru.talsalor.domain.common.ContentType
import ru.talsalor.domain.common.ItemType
import ru.talsalor.domain.interactors.interfaces.DownloadItemInteractor
import ru.talsalor.extension.toHtmlSpan
import ru.talsalor.extension.visible
import ru.talsalor.presentation.global.BaseFragment
import ru.talsalor.presentation.view.OrientationAwareRecyclerView

class SearchFragment : BaseFragment(), SearchView {
    override val layoutRes: Int = R.layout.fragment_search
    @InjectPresenter
    internal lateinit var presenter: SearchPresenter

    /**
     * Built once per fragment instance and reused across view recreations; the arguments are
     * positional, so each lambda or null must stay in the slot the adapter expects. A null
     * category id from the adapter is sent to the presenter as -1.
     */
    private val searchAdapter = AbstractGroupAdapter(
            { model, shouldOpenShowcase -> presenter.onItemClick(model, shouldOpenShowcase) },
            { categoryId, type, categoryTitle ->  presenter.onCategoryClick(categoryId ?: -1, type, categoryTitle) },
            null,
            null,
            null,
            { model, view -> presenter.onParamsButtonClick(model, view) },
            null,
            { id -> presenter.startDownloadBook(id) },
            { id -> presenter.stopDownloadBook(id) },
            null,
            fragmentTag,
            { action -> postViewAction(action) }
    )


    /**
     * Moxy calls this to create the presenter, which is taken from the Koin default scope rather
     * than built here.
     */
    @ProvidePresenter
    fun providePresenter(): SearchPresenter = getDefaultScope().get<SearchPresenter>()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Offer colours and titles are optional; when the current offer has none, the adapter
        // keeps its own defaults.
        presenter.settings.currentOfferModel?.colors?.let { searchAdapter.accentColor = it.accentColor }
        presenter.settings.currentOfferModel?.titles?.let { searchAdapter.offerTitles = it }

        view?.findViewById<OrientationAwareRecyclerView>(R.id.search_recyclerview)?.let {
            it.layoutManager = LinearLayoutManager(it.context, RecyclerView.VERTICAL, false)
            it.isNestedScrollingEnabled = true
            // Gives the adapter the presenter's disposableManager, so the adapter's subscriptions
            // are held in the same manager as the presenter's.
            searchAdapter.disposableManager = presenter.disposableManager
        }

        // The adapter is attached through postViewAction in onViewCreated; if it is not on the
        // RecyclerView yet, the safe cast in checkEmptyAdapter finds nothing and the empty-state
        // layout keeps its current visibility.
        checkEmptyAdapter()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.view?.findViewById<OrientationAwareRecyclerView>(R.id.search_recyclerview)?.addOnScrollListener(scrollListener)
        postViewAction { this.view?.findViewById<OrientationAwareRecyclerView>(R.id.search_recyclerview)!!.adapter = searchAdapter }
    }

    /**
     * Called by the presenter to wire the search field; each listener added here forwards to the
     * presenter, so the presenter sees every keystroke and focus change.
     */
    override fun initScreen(offerId: Int, noInternetSubtitle: String) {

        view?.findViewById<TextInputEditText>(R.id.et_search)?.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // A null sequence is sent as an empty query, so the presenter always gets a
                // non-null string.
                presenter.onSearchRequestChanged(s?.toString() ?: "")
            }

            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        })

        // The search key on the keyboard only hides the keyboard and consumes the action; the
        // query has already reached the presenter through the text watcher.
        view?.findViewById<TextInputEditText>(R.id.et_search)?.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                hideKeyboard()
                true
            } else false
        }

        view?.findViewById<TextInputEditText>(R.id.et_search)?.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            presenter.onSearchFieldFocusChanged(hasFocus)
        }

        // For offer id 297 the search field gets a different hint string; all other offers keep
        // the hint from the layout.
        if (offerId == 297) {
            view?.findViewById<TextInputEditText>(R.id.et_search)?.hint = getString(R.string.search_1_edit_text_hint_sberbank)
        }

        // Returning false leaves the touch unconsumed, so the list still scrolls and its rows
        // still get clicks while the keyboard is hidden.
        view?.findViewById<OrientationAwareRecyclerView>(R.id.search_recyclerview)?.setOnTouchListener { view, _ ->
            view.performClick()
            hideKeyboard()
            false
        }

        val subtitle = noInternetSubtitle.toHtmlSpan()
        view?.findViewById<TextView>(R.id.empty_result_text_view_2)?.text = subtitle
    }

    /**
     * Hides the empty-state layout and empties the adapter's groups, so after a clear neither old
     * results nor the empty message show.
     */
    override fun clearAdapter() {
        view?.findViewById<LinearLayout>(R.id.empty_result_layout)?.visible = false
        searchAdapter.groups = listOf()
    }

    /**
     * Removes the scroll listener and sets the adapter to null, so the RecyclerView no longer
     * references searchAdapter, which outlives the view as a field of the fragment.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        view?.findViewById<OrientationAwareRecyclerView>(R.id.search_recyclerview)?.removeOnScrollListener(scrollListener)
        view?.findViewById<OrientationAwareRecyclerView>(R.id.search_recyclerview)?.adapter = null
    }

    override fun onBackPressed(): Boolean {
        super.onBackPressed()
        return presenter.onBackPressed()
    }

    override fun updateGroup(abstractGroupModel: AbstractGroupModel) {
        postViewAction {
            (view?.findViewById<OrientationAwareRecyclerView>(R.id.search_recyclerview)?.adapter as? AbstractGroupAdapter)?.updateGroup(abstractGroupModel)

            // The jump to the top happens once for database search results: the flag lives on the
            // presenter, so later updates keep their scroll position until something sets
            // scrollPositionCorrected back to false.
            if (abstractGroupModel.contentType == ContentType.SEARCHED_ITEMS_IN_DB && !presenter.scrollPositionCorrected) {
                view?.findViewById<OrientationAwareRecyclerView>(R.id.search_recyclerview)?.layoutManager?.scrollToPosition(0)
                presenter.scrollPositionCorrected = true
            }
        }
    }

    override fun setSearchFieldFocused(focused: Boolean) {
        if (!focused) {
            (view?.findViewById<TextInputEditText>(R.id.et_search))?.clearFocus()
        } else {
            (view?.findViewById<TextInputEditText>(R.id.et_search))?.requestFocus()
        }
    }

    override fun updateItemDownloadProgress(itemId: Int, progress: Float, progressType: String) {
        postViewAction {
            (view?.findViewById<OrientationAwareRecyclerView>(R.id.search_recyclerview)?.adapter as? AbstractGroupAdapter)?.updateItemDownloadProgress(itemId, progress, progressType)
        }
    }

    override fun updateItem(itemModel: ItemViewModel) {
        postViewAction {
            (view?.findViewById<OrientationAwareRecyclerView>(R.id.search_recyclerview)?.adapter as? AbstractGroupAdapter)?.updateItem(itemModel)
        }
    }

    override fun showContextMenuForItem(itemModel: ItemViewModel,
                                        buttonViewReference: WeakReference<View>,
                                        addItemToWishlist: (item: ItemViewModel) -> Unit,
                                        addItemToArchive: (searchPath: String, item: ItemViewModel) -> Unit,
                                        removeItemFromWishlist: (item: ItemViewModel) -> Unit,
                                        removeItemFromArchive: (item: ItemViewModel) -> Unit,
                                        removeItemFromInventory: (path: String, item: ItemViewModel) -> Unit,
                                        deleteFile: (path: String, item: ItemViewModel) -> Unit,
                                        showItemCard: (items: ItemViewModel) -> Unit,
                                        downloadItemInteractor: DownloadItemInteractor) {
        // The button is held weakly; if it has already been collected, no menu is shown.
        val buttonView = buttonViewReference.get() ?: return

        val popup = PopupMenu(requireContext(), buttonView)

        // In a RETAIL build downloading needs a purchased item; in other builds purchase is not
        // checked. Either way the item must not be downloaded already and must not be a COURSE.
        val shouldShowDownloadOptions = (BuildConfig.TALSALOR_BUILD_TYPE == TalsalorBuildType.RETAIL && itemModel.purchased || BuildConfig.TALSALOR_BUILD_TYPE != TalsalorBuildType.RETAIL) && !itemModel.downloaded && itemModel.type != ItemType.COURSE
        val showStartDownloadOption = shouldShowDownloadOptions && !itemModel.downloading
        val showStopDownloadOption = shouldShowDownloadOptions && itemModel.downloading
        val showAddToWishlistOption = !itemModel.inWishlist
        val showRemoveFromWishlistOption = itemModel.inWishlist
        val showAddToArchiveOption = !itemModel.archived && itemModel.purchased
        val showRemoveFromArchiveOption = itemModel.archived && itemModel.purchased
        // Example: a purchased, archived item shows this entry in any non-RETAIL build, but in a
        // RETAIL build only when its file is also on the device.
        val showDeleteFromInventoryOption = BuildConfig.TALSALOR_BUILD_TYPE != TalsalorBuildType.RETAIL && itemModel.purchased && itemModel.archived ||
                BuildConfig.TALSALOR_BUILD_TYPE == TalsalorBuildType.RETAIL && downloadItemInteractor.isItemFileDownloaded(itemModel) && itemModel.archived
        val showDeleteFileOption = downloadItemInteractor.isItemFileDownloaded(itemModel)
        popup.setOnMenuItemClickListener {
            onContextMenuItemSelected(downloadItemInteractor, itemModel, addItemToWishlist, removeItemFromWishlist, addItemToArchive, this, removeItemFromArchive, removeItemFromInventory, showItemCard, deleteFile, it)
        }

        // The second number passed to add is the item id matched in onContextMenuItemSelected, and
        // the third is the display order. Example: a purchased, archived, downloaded item that is
        // not in the wishlist, in a non-RETAIL build, lists add to wishlist (2), remove from
        // archive (4), delete from device (6), delete from inventory (7), show item card (8).
        if (showStartDownloadOption) {
            popup.menu.add(Menu.FIRST,
                    0,
                    1,
                    getString(R.string.context_menu_start_download_item))
        }

        if (showStopDownloadOption) {
            popup.menu.add(Menu.FIRST,
                    1,
                    1,
                    getString(R.string.context_menu_stop_download_item))
        }

        if (showAddToWishlistOption) {
            popup.menu.add(Menu.FIRST,
                    2,
                    2,
                    getString(R.string.context_menu_add_to_wishlist))
        }

        if (showRemoveFromWishlistOption) {
            popup.menu.add(Menu.FIRST,
                    3,
                    3,
                    getString(R.string.context_menu_remove_from_wishlist))
        }

        if (showAddToArchiveOption) {
            popup.menu.add(Menu.FIRST,
                    4,
                    5,
                    getString(R.string.context_menu_add_to_archive))
        }

        if (showRemoveFromArchiveOption) {
            popup.menu.add(Menu.FIRST,
                    5,
                    4,
                    getString(R.string.context_menu_remove_from_archive))
        }

        if (showDeleteFromInventoryOption) {
            popup.menu.add(Menu.FIRST,
                    6,
                    7,
                    getString(R.string.context_menu_delete_from_inventory))
        }

        // Show item card is added for every item, so the menu is never empty.
        popup.menu.add(Menu.FIRST,
                7,
                8,
                getString(R.string.context_menu_show_item_card))

        if (showDeleteFileOption) {
            popup.menu.add(Menu.FIRST,
                    8,
                    6,
                    getString(R.string.context_menu_delete_from_device))
        }

        postViewAction {
            popup.show()
        }
    }

    // Item ids are the ones assigned to the popup entries in showContextMenuForItem
    private fun onContextMenuItemSelected(downloadItemInteractor: DownloadItemInteractor, itemModel: ItemViewModel, addItemToWishlist: (item: ItemViewModel) -> Unit, removeItemFromWishlist: (item: ItemViewModel) -> Unit, addItemToArchive: (searchPath: String, item: ItemViewModel) -> Unit, fragment: SearchFragment, removeItemFromArchive: (item: ItemViewModel) -> Unit, removeItemFromInventory: (path: String, item: ItemViewModel) -> Unit, showItemCard: (items: ItemViewModel) -> Unit, deleteFile: (path: String, item: ItemViewModel) -> Unit, it: MenuItem): Boolean {
        // Ids 7 and 8 are checked out of numeric order, but each when branch matches one exact id,
        // so the order has no effect; the archive, inventory and file branches pass the app's
        // files directory path, or an empty string when the fragment has no context.
        when (it.itemId) {
            0 -> {
                downloadItemInteractor.downloadItem(itemModel.id)
            }

            1 -> {
                downloadItemInteractor.cancelDownload(itemModel.id)
            }

            2 -> {
                addItemToWishlist(itemModel)
            }

            3 -> {
                removeItemFromWishlist(itemModel)
            }

            4 -> {
                addItemToArchive(fragment.context?.filesDir?.path ?: "", itemModel)
            }

            5 -> {
                removeItemFromArchive(itemModel)
            }

            6 -> {
                removeItemFromInventory(fragment.context?.filesDir?.path ?: "", itemModel)
            }

            8 -> {
                deleteFile(fragment.context?.filesDir?.path ?: "", itemModel)
            }

            7 -> {
                showItemCard(itemModel)
            }
        }

        // Every selection, including an id with no branch, is reported as handled.
        return true
    }

    /**
     * An adapter with zero items shows the empty-result layout, and any other count hides it.
     */
    override fun checkEmptyAdapter() {
        (view?.findViewById<OrientationAwareRecyclerView>(R.id.search_recyclerview)?.adapter as? AbstractGroupAdapter)?.let {
            val itemCount = it.itemCount
            view?.findViewById<LinearLayout>(R.id.empty_result_layout)?.visible = itemCount <= 0
        }
    }

    override fun showNoInternetLabel() {
        // Reuses the empty-result layout, whose second text view got the no-internet subtitle in
        // initScreen.
        view?.findViewById<View>(R.id.empty_result_layout)!!.visible = true
    }

    override fun hideNoInternetLabel() {
    }

    companion object {
        /**
         * Gives the fragment an empty arguments bundle, so arguments is not null when the fragment
         * is first created.
         */
        fun newInstance(): SearchFragment = SearchFragment().apply { arguments = Bundle() }
    }
}
