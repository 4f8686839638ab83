/*
 * Shows the user's collection as a vertical list of item groups and passes each row action from
 * the adapter to a Moxy presenter resolved from Koin. The presenter drives the screen through the
 * MyCollectionView callbacks. Each callback defers its work with postViewAction and looks up the
 * recycler again at that moment. If no AbstractGroupAdapter is attached by then, the safe cast
 * skips the update. The adapter is attached in onViewCreated and detached, together with the
 * scroll listener, in onDestroyView. An empty-state layout is shown or hidden from the adapter's
 * item count.
 */
package ru.talsalor.component.mycollection

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.button.MaterialButton
import java.lang.ref.WeakReference
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter
import org.koin.android.ext.android.getDefaultScope
import ru.talsalor.TalsalorBuildType
import ru.talsalor.BuildConfig
import ru.talsalor.R
import ru.talsalor.component.showcase.adapters.AbstractGroupAdapter
import ru.talsalor.data.model.domain.ItemProgressModel
import ru.talsalor.data.model.presentation.ItemGroupModel
import ru.talsalor.data.model.presentation.ItemViewModel
import ru.talsalor.domain.common.ContentType
import ru.talsalor.domain.common.ItemType
import ru.talsalor.domain.interactors.interfaces.DownloadItemInteractor
import ru.talsalor.extension.setVisible
import ru.talsalor.presentation.global.BaseFragment
import ru.talsalor.presentation.view.OrientationAwareRecyclerView

class MyCollectionFragment : BaseFragment(), MyCollectionView {

    /**
     * Makes the first LAST_CONSUMED_ITEMS group update scroll the list to the top only once per
     * fragment instance. No code here sets it back to false, so it stays set when the view is
     * recreated.
     */
    private var scrollPositionCorrected = false

    @InjectPresenter
    internal lateinit var presenter: MyCollectionPresenter

    @ProvidePresenter
    fun providePresenter(): MyCollectionPresenter {
        // Moxy reaches this through the generated binder whenever it needs a new presenter
        // instance.
        return getDefaultScope().get()
    }

    override val layoutRes: Int = R.layout.fragment_my_collection

    /**
     * Created once per fragment, so it outlives each recreated view. The lambdas read presenter
     * only when invoked, so the lateinit must be bound before any click. A null category position
     * reaches the presenter as -1.
     */
    private val myCollectionAdapter = AbstractGroupAdapter(
            itemClick = { item, selected ->
                presenter.onItemClick(item, selected)
            },
            categoryClick = { position, contentType, categoryTitle ->
                presenter.onCategoryClick(position ?: -1, contentType, categoryTitle)
            },
            paramsButtonClick = { item, view ->
                presenter.onParamsButtonClick(item, view)
            },
            playClick = {
                presenter.onPlayClick(it)
            },
            startDownloadBook = { itemId ->
                presenter.startDownloadBook(itemId)
            },
            stopDownloadBook = { itemId ->
                presenter.stopDownloadBook(itemId)
            },
            fragmentTag = this.fragmentTag,
            postViewAction = { action ->
                postViewAction(action)
            }
    )


    /**
     * Copies the offer's accent colour and titles into the adapter. Settings without an offer, or
     * without colors or titles, leave the adapter's defaults untouched.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        presenter.settings.currentOfferModel?.colors?.let {
            myCollectionAdapter.accentColor = it.accentColor
        }

        presenter.settings.currentOfferModel?.titles?.let {
            myCollectionAdapter.offerTitles = it
        }

        // The adapter gets the presenter's disposable manager, so the adapter's subscriptions are
        // held by the presenter.
        myCollectionAdapter.disposableManager = presenter.disposableManager
        view?.findViewById<OrientationAwareRecyclerView>(R.id.my_collection_recyclerview)?.apply {
            layoutManager = LinearLayoutManager(
                    context,
                    RecyclerView.VERTICAL,
                    false)

            this.isNestedScrollingEnabled = true
        }

        // The adapter attachment posted in onViewCreated may not have run yet. In that case the
        // cast fails and the empty view keeps its layout visibility.
        checkEmptyAdapter()

        // A refresh starts only after a pull of 800 pixels.
        view?.findViewById<SwipeRefreshLayout>(R.id.my_collection_refresh_layout)!!
                .setDistanceToTriggerSync(800)

        view?.findViewById<SwipeRefreshLayout>(R.id.my_collection_refresh_layout)!!.setOnRefreshListener {
            presenter.onRefreshSwiped()
        }

        // Only retail builds show the restore-purchases button and give it a click handler. Other
        // builds keep the layout's visibility.
        if(BuildConfig.TALSALOR_BUILD_TYPE == TalsalorBuildType.RETAIL) {
            view?.findViewById<View>(R.id.restore_purchases_button)!!.setVisible(true)

            view?.findViewById<MaterialButton>(R.id.restore_purchases_button)!!.setOnClickListener {
                presenter.restorePurchases()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The same listener instance is removed in onDestroyView, so a recreated view does not
        // collect duplicate registrations.
        this.view?.findViewById<OrientationAwareRecyclerView>(R.id.my_collection_recyclerview)!!.addOnScrollListener(
                scrollListener
        )

        postViewAction {
            this.view?.findViewById<OrientationAwareRecyclerView>(R.id.my_collection_recyclerview)!!.adapter =
                    myCollectionAdapter
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        view?.findViewById<OrientationAwareRecyclerView>(R.id.my_collection_recyclerview)!!.removeOnScrollListener(
                scrollListener
        )
        // Clearing the adapter unregisters it from the destroyed RecyclerView, because the adapter
        // itself lives as long as the fragment.
        view?.findViewById<OrientationAwareRecyclerView>(R.id.my_collection_recyclerview)!!.adapter = null
    }

    override fun onBackPressed(): Boolean {
        super.onBackPressed()
        // The result of super is ignored; the presenter alone decides whether the back press is
        // consumed.
        return presenter.onBackPressed()
    }

    override fun updateGroup(abstractGroupModel: ItemGroupModel) {
        postViewAction {
            val recycler = view?.findViewById<OrientationAwareRecyclerView>(R.id.my_collection_recyclerview)

            (recycler?.adapter as? AbstractGroupAdapter)?.updateGroup(abstractGroupModel)

            // The update is applied first, then the scroll happens. Example: the first
            // LAST_CONSUMED_ITEMS group scrolls to position 0 and sets the flag, so the next such
            // update leaves the scroll position as it is.
            if(abstractGroupModel.contentType == ContentType.LAST_CONSUMED_ITEMS && scrollPositionCorrected.not()) {
                view?.findViewById<OrientationAwareRecyclerView>(R.id.my_collection_recyclerview)?.layoutManager?.scrollToPosition(
                        0
                )
                scrollPositionCorrected = true
            }

            // Runs after every group update, so the empty layout follows the new item count.
            checkEmptyAdapter()
        }
    }

    override fun showRefreshProgress(visible: Boolean) {
        postViewAction {
            view?.findViewById<SwipeRefreshLayout>(R.id.my_collection_refresh_layout)!!.isRefreshing = visible
        }
    }

    override fun updateReadingProgress(itemProgress: ItemProgressModel) {
        postViewAction {
            val currentAdapter = view?.findViewById<OrientationAwareRecyclerView>(R.id.my_collection_recyclerview)
                    ?.adapter as? AbstractGroupAdapter
            currentAdapter?.updateItemReadingProgressInfo(itemProgress)
        }
    }

    override fun updateItemDownloadProgress(itemId: Int, progress: Float, progressType: String?) {
        postViewAction {
            val currentAdapter = view?.findViewById<OrientationAwareRecyclerView>(R.id.my_collection_recyclerview)
                    ?.adapter as? AbstractGroupAdapter
            // A null progressType is passed to the adapter as an empty string.
            currentAdapter?.updateItemDownloadProgress(itemId, progress, progressType ?: "")
        }
    }

    override fun showContextMenuForItem(
            itemModel: ItemViewModel,
            buttonViewReference: WeakReference<View>,
            addItemToWishlist: (ItemViewModel) -> Unit,
            addItemToArchive: (String, ItemViewModel) -> Unit,
            removeItemFromWishlist: (ItemViewModel) -> Unit,
            removeItemFromArchive: (ItemViewModel) -> Unit,
            removeItemFromInventory: (String, ItemViewModel) -> Unit,
            deleteFile: (String, ItemViewModel) -> Unit,
            showItemCard: (ItemViewModel) -> Unit,
            downloadItemInteractor: DownloadItemInteractor
    ) {

        // If the anchor button has already been collected, no menu is shown.
        val view = buttonViewReference.get() ?: return

        val menu = PopupMenu(requireContext(), view)

        // Retail builds require a purchased item; other builds ignore purchased. In every build
        // the item must be neither downloaded nor downloading, and must not be a COURSE. Example:
        // a retail build with purchased=false gives false whatever the other flags are.
        val canDownloadItem =
                ((BuildConfig.TALSALOR_BUILD_TYPE == TalsalorBuildType.RETAIL && itemModel.purchased) ||
                        BuildConfig.TALSALOR_BUILD_TYPE != TalsalorBuildType.RETAIL) && (itemModel.downloaded.not()) && itemModel.downloading.not()
                        && (itemModel.type != ItemType.COURSE)
        val canAddToWishlist = itemModel.inWishlist.not()
        val inWishlist = itemModel.inWishlist
        // Both archive entries require a purchase. For a purchased item exactly one of them
        // applies, chosen by archived.
        var canAddToArchive = itemModel.archived.not() && itemModel.purchased
        var canRemoveFromArchive = itemModel.archived && itemModel.purchased
        // Non-retail builds require purchased and archived. Retail builds require archived and the
        // item's file to be present on the device, as reported by the interactor.
        var canDeleteFromInventory =
                ((BuildConfig.TALSALOR_BUILD_TYPE != TalsalorBuildType.RETAIL) && itemModel.purchased && itemModel.archived) ||
                        ((BuildConfig.TALSALOR_BUILD_TYPE == TalsalorBuildType.RETAIL) && downloadItemInteractor.isItemFileDownloaded(
                                itemModel
                        ) && itemModel.archived)
        // This separate check of the file on the device controls the delete-from-device entry.
        val itemFileDownloaded = downloadItemInteractor.isItemFileDownloaded(itemModel)

        // Item ids match the ids of the menu entries added below
        menu.setOnMenuItemClickListener {
            // Ids 0 to 7 map to: download, add to wishlist, remove from wishlist, add to archive,
            // remove from archive, delete from inventory, item card, delete file.
            when (it.itemId) {
                0 -> {
                    downloadItemInteractor.downloadItem(itemModel.id)
                }
                1 -> {
                    addItemToWishlist(itemModel)
                }
                2 -> {
                    removeItemFromWishlist(itemModel)
                }
                3 -> {
                    // The app's files directory path, or an empty string if the fragment is
                    // detached when the entry is chosen.
                    addItemToArchive.invoke(context?.filesDir?.path ?: "", itemModel)
                }
                4 -> {
                    removeItemFromArchive(itemModel)
                }
                5 -> {
                    removeItemFromInventory(context?.filesDir?.path ?: "", itemModel)
                }
                6 -> {
                    showItemCard(itemModel)
                }
                7 -> {
                    deleteFile(context?.filesDir?.path ?: "", itemModel)
                }
                else -> {
                }
            }

            // Returning true marks every menu click as handled, including unknown ids.
            return@setOnMenuItemClickListener true
        }

        // The third argument sets display order, not the id. Shown order is: download 1, add to
        // wishlist 2, remove from wishlist 3, remove from archive 4, add to archive 5, delete from
        // device 6, delete from inventory 7, item card 8.
        if (canDownloadItem) {
            menu.menu.add(1, 0, 1, getString(R.string.context_menu_start_download_item))
        }

        if (canAddToWishlist) {
            menu.menu.add(
                    1,
                    1,
                    2,
                    getString(R.string.context_menu_add_to_wishlist)
            )
        }

        if (inWishlist) {
            menu.menu.add(
                    1,
                    2,
                    3,
                    getString(R.string.context_menu_remove_from_wishlist)
            )
        }

        if (canAddToArchive) {
            menu.menu.add(
                    1,
                    3,
                    5,
                    getString(R.string.context_menu_add_to_archive)
            )
        }

        if (canRemoveFromArchive) {
            menu.menu.add(
                    1,
                    4,
                    4,
                    getString(R.string.context_menu_remove_from_archive)
            )
        }

        if (canDeleteFromInventory) {
            menu.menu.add(
                    1,
                    5,
                    7,
                    getString(R.string.context_menu_delete_from_inventory)
            )
        }

        // The item card entry is added unconditionally, so the menu is never empty.
        menu.menu.add(
                1,
                6,
                8,
                getString(R.string.context_menu_show_item_card)
        )

        if (itemFileDownloaded) {
            menu.menu.add(
                    1,
                    7,
                    6,
                    getString(R.string.context_menu_delete_from_device)
            )
        }


        // The menu is shown through postViewAction, in the same queue as the list updates.
        postViewAction {
            menu.show()
        }
    }

    override fun updateItem(itemModel: ItemViewModel) {
        postViewAction {
            val recycler = view?.findViewById<OrientationAwareRecyclerView>(R.id.my_collection_recyclerview)

            (recycler?.adapter as? AbstractGroupAdapter)?.updateItem(itemModel)
        }
    }

    /**
     * Shows the empty layout when the item count is zero or less. Without an attached
     * AbstractGroupAdapter, visibility is left unchanged.
     */
    private fun checkEmptyAdapter() {
        val currentAdapter = view?.findViewById<OrientationAwareRecyclerView>(R.id.my_collection_recyclerview)?.adapter

        (currentAdapter as? AbstractGroupAdapter)?.let {
            val itemCount = it.itemCount
            view?.findViewById<RelativeLayout>(R.id.my_collection_empty_view_layout)?.setVisible(itemCount <= 0)
        }
    }
}
