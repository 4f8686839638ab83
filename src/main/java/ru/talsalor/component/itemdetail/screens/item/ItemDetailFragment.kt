/*
 * Shows an item card whose presenter is built from the item id, type, subtype and an optional
 * preloaded model, all passed through create. onViewCreated builds the adapter and wires up the
 * list and pull-to-refresh. The presenter then drives the screen through initToolbar, initScreen,
 * and the progress and connectivity calls. Each of these runs its view work inside postViewAction
 * and returns early when there is no view. initScreen hands the download button, wishlist button
 * and download card to the presenter as weak references, while purchase and share go through the
 * hosting activity.
 */
package ru.talsalor.component.itemdetail.screens.item

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ShareCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import antonkozyriatskyi.circularprogressindicator.CircularProgressIndicator
import antonkozyriatskyi.circularprogressindicator.DefaultProgressTextAdapter
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import java.lang.ref.WeakReference
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.parametersOf
import ru.talsalor.BuildConfig
import ru.talsalor.R
import ru.talsalor.TalsalorBuildType
import ru.talsalor.component.itemdetail.common.MyProgressTextAdapter
import ru.talsalor.data.model.presentation.CategoryModel
import ru.talsalor.data.model.presentation.ItemViewModel
import ru.talsalor.domain.common.ItemSubType
import ru.talsalor.domain.common.ItemType
import ru.talsalor.environment.billing.BillingInteractor
import ru.talsalor.extension.setVisible
import ru.talsalor.other.ItemFilesUtils
import ru.talsalor.other.rx.DisposableManager
import ru.talsalor.presentation.global.BaseFragment

/**
 * Item card for books, hybrid books, documents and audiobooks: cover, title, related items and
 * the annotation / contents tabs in one list, with the download and wishlist card below it.
 */
class ItemDetailFragment : BaseFragment(), ItemDetailView {

    companion object {
        private const val EXTRA_ITEM_ID = "extra_item_id"
        private const val EXTRA_ITEM_TYPE = "extra_item_type"
        private const val EXTRA_ITEM_SUBTYPE = "extra_item_subtype"
        private const val EXTRA_ITEM_MODEL = "extra_item_model"

        fun create(
            itemId: Int,
            itemType: ItemType,
            itemSubType: ItemSubType,
            itemModel: ItemViewModel? = null
        ): ItemDetailFragment = ItemDetailFragment().apply {
            arguments = Bundle().apply {
                putInt(EXTRA_ITEM_ID, itemId)
                // Types are stored as their string value and turned back into enums by
                // getEnumFromString in providePresenter.
                putString(EXTRA_ITEM_TYPE, itemType.value)
                putString(EXTRA_ITEM_SUBTYPE, itemSubType.value)
                // Without a model the key is simply absent, and providePresenter then passes null.
                itemModel?.let { putParcelable(EXTRA_ITEM_MODEL, it) }
            }
        }
    }

    override val layoutRes: Int = R.layout.fragment_item_detail

    @InjectPresenter
    internal lateinit var presenter: ItemDetailPresenter

    /**
     * With no arguments or missing keys, the id falls back to -1 and both type strings fall back
     * to empty before conversion.
     */
    @ProvidePresenter
    fun providePresenter(): ItemDetailPresenter = getDefaultScope().get(parameters = {
        parametersOf(
            arguments?.getInt(EXTRA_ITEM_ID, -1) ?: -1,
            ItemType.getEnumFromString(arguments?.getString(EXTRA_ITEM_TYPE) ?: ""),
            ItemSubType.getEnumFromString(arguments?.getString(EXTRA_ITEM_SUBTYPE) ?: ""),
            arguments?.getParcelable<ItemViewModel>(EXTRA_ITEM_MODEL)
        )
    })

    /**
     * Built in onViewCreated and filled by initScreen; while it is null, the setData call there
     * does nothing.
     */
    private var itemDetailAdapter: ItemDetailAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, the fragment never receives onCreateOptionsMenu or onOptionsItemSelected.
        setHasOptionsMenu(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        itemDetailAdapter = ItemDetailAdapter(
            isItemFileDownloaded = presenter.downloadItemInteractor::isItemFileDownloaded,
            getItemFilesFolderPath = ItemFilesUtils::getItemFilesFolderPath,
            onRelatedItemClick = { presenter.onRelatedItemClick(it) },
            // The annotation tab opens the lists for its category and tag chips itself.
            onTagClick = { _, _ -> },
            fragmentTag = fragmentTag
        )

        view.findViewById<RecyclerView>(R.id.item_detail_recycler_view)?.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = itemDetailAdapter
            addOnScrollListener(scrollListener)
        }

        view.findViewById<SwipeRefreshLayout>(R.id.item_detail_refresh_layout)?.apply {
            // Pull distance, in pixels, needed to start a refresh; the refresh goes to the same
            // presenter call as the no-internet retry button.
            setDistanceToTriggerSync(400)
            setOnRefreshListener { presenter.onRefreshSwiped() }
        }
    }

    /**
     * Always reports back as handled; the presenter decides the navigation.
     */
    override fun onBackPressed(): Boolean {
        // The base result is ignored; the presenter's back handling always runs after it.
        super.onBackPressed()
        presenter.onBackPressed()
        return true
    }

    /**
     * Only the SAC build has the share action, as on the video and course cards.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        if (BuildConfig.TALSALOR_BUILD_TYPE == TalsalorBuildType.SAC) {
            inflater.inflate(R.menu.menu_item_detail, menu)
        }
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        // Returns true only for share; any other item gets the default handling.
        return if (menuItem.itemId == R.id.action_share) {
            presenter.onShareButtonClick()
            true
        } else {
            super.onOptionsItemSelected(menuItem)
        }
    }

    override fun initToolbar(itemType: ItemType, itemSubType: ItemSubType) {
        // The summary subtype wins over every type, and an unlisted type falls back to the book
        // title. Example: AUDIO with SUMMARY shows the summary title.
        val title = getString(
            when {
                itemSubType == ItemSubType.SUMMARY -> R.string.item_type_summary
                itemType == ItemType.AUDIO -> R.string.item_type_audio
                itemType == ItemType.HYBRID -> R.string.item_type_hybrid
                itemType == ItemType.DOCUMENT -> R.string.item_type_document
                else -> R.string.item_type_book
            }
        )
        // The title string is resolved immediately, while the toolbar setup waits for
        // postViewAction.
        postViewAction {
            val toolbar = view?.findViewById<Toolbar>(R.id.toolbar) ?: return@postViewAction
            (lifecycleActivity as? AppCompatActivity)?.apply {
                setSupportActionBar(toolbar)
                supportActionBar?.setDisplayHomeAsUpEnabled(true)
                supportActionBar?.title = title
            }
            toolbar.setNavigationOnClickListener { presenter.onBackPressed() }
        }
    }

    override fun initScreen(itemModel: ItemViewModel, categories: List<CategoryModel>) {
        postViewAction {
            val view = view ?: return@postViewAction
            // Weak references let the child fragment manager and the views below be collected even
            // while the adapter or presenter still holds them.
            itemDetailAdapter?.setData(WeakReference(childFragmentManager), itemModel, categories)

            // Button state and clicks are set up by the presenter, which gets these views only
            // here.
            presenter.initButtons(
                itemModel,
                WeakReference(view.findViewById<MaterialButton>(R.id.downloadButton)),
                WeakReference(view.findViewById<MaterialButton>(R.id.favoritesButton)),
                WeakReference(view.findViewById<MaterialCardView>(R.id.downloadControlCard))
            )
        }
    }

    /**
     * Only progress.second is shown; the first and third parts of the triple are not used here.
     */
    override fun updateProgress(itemModel: ItemViewModel, progress: Triple<Int, Float, String>) {
        postViewAction {
            val indicator = view?.findViewById<CircularProgressIndicator>(R.id.circularAudioLoaderProgress)
                ?: return@postViewAction
            // The custom text adapter is swapped in on the first update only, and later updates
            // keep it.
            if (indicator.progressTextAdapter is DefaultProgressTextAdapter) {
                indicator.progressTextAdapter = MyProgressTextAdapter()
            }
            // Every update makes the indicator and its background visible again;
            // setProgressViewVisibility(false) is what hides them.
            indicator.setVisible(true)
            view?.findViewById<FrameLayout>(R.id.audioBackgroundForLoading)?.setVisible(true)
            indicator.setCurrentProgress(progress.second.toDouble())
        }
    }

    override fun setProgressViewVisibility(visible: Boolean) {
        postViewAction {
            view?.findViewById<CircularProgressIndicator>(R.id.circularAudioLoaderProgress)?.setVisible(visible)
            // Shows or hides the indicator together with its background, matching what
            // updateProgress shows.
            view?.findViewById<FrameLayout>(R.id.audioBackgroundForLoading)?.setVisible(visible)
        }
    }

    /**
     * Does nothing when the fragment is detached, so neither callback fires.
     */
    override fun buyBook(
        billingInteractor: BillingInteractor,
        googleId: String,
        onCancelled: () -> Unit,
        onSuccess: (Boolean) -> Unit,
        disposableManager: DisposableManager
    ) {
        // The current activity is handed to the billing interactor, which reports the result
        // through onCancelled or onSuccess.
        activity?.let {
            billingInteractor.buyBook(
                activity = it,
                googleId = googleId,
                onCancelled = onCancelled,
                onSuccess = onSuccess,
                disposableManager = disposableManager
            )
        }
    }

    override fun shareItem(url: String) {
        // Offers the URL as plain text through the system chooser; nothing happens while the
        // fragment is detached.
        activity?.let {
            ShareCompat.IntentBuilder(it)
                .setType("text/plain")
                .setText(url)
                .startChooser()
        }
    }

    override fun showRefreshProgress(visible: Boolean) {
        postViewAction {
            view?.findViewById<SwipeRefreshLayout>(R.id.item_detail_refresh_layout)?.isRefreshing = visible
        }
    }

    /**
     * Content and the no-internet layout are mutually exclusive; retry reloads like a swipe.
     */
    override fun showInternetNotAvailableScreen(show: Boolean) {
        postViewAction {
            view?.findViewById<SwipeRefreshLayout>(R.id.item_detail_refresh_layout)?.setVisible(!show)
            view?.findViewById<LinearLayout>(R.id.no_internet_layout)?.setVisible(show)
            // The click listener is set again on every call and replaces the previous one.
            view?.findViewById<MaterialButton>(R.id.no_internet_button_repeat)?.setOnClickListener {
                presenter.onRefreshSwiped()
            }
        }
    }
}
