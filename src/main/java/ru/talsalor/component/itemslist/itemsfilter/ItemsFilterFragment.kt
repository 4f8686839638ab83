/*
 * Shows a checkable list of filter types for one category, with a toolbar and accept and cancel
 * buttons, and sends user actions to ItemsFilterPresenter. The create factory packs the category
 * id, the content type code, the names and the filter models into arguments. providePresenter
 * reads them back, with defaults, to build the presenter through Koin. The presenter pushes state
 * back through the ItemsFilterView methods, most of which wrap their view work in postViewAction.
 * ItemsFilterAdapter holds the checked states that accept sends back.
 */
package ru.talsalor.component.itemslist.itemsfilter

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.android.synthetic.main.fragment_items_filter.*
import kotlinx.android.synthetic.main.fragment_items_filter.view.*
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.parametersOf
import ru.talsalor.R
import ru.talsalor.data.model.domain.FilterTypeModel
import ru.talsalor.domain.common.ContentType
import ru.talsalor.extension.setVisible
import ru.talsalor.presentation.global.BaseFragment

class ItemsFilterFragment : BaseFragment(), ItemsFilterView {

    companion object {
        const val EXTRA_ID = "EXTRA_ID"
        const val EXTRA_ITEMS_TYPE = "EXTRA_ITEMS_TYPE"
        const val EXTRA_TYPES = "EXTRA_TYPES"
        const val EXTRA_CATEGORY_NAME = "EXTRA_CATEGORY_NAME"
        const val EXTRA_SUB_CATEGORY_NAME = "EXTRA_CATEGORY_SUB_NAME"

        /**
         * Omitted names default to empty strings, and the type list is copied into an ArrayList
         * because putParcelableArrayList needs one.
         */
        fun create(
            categoryId: Int,
            contentType: ContentType,
            itemTypes: List<FilterTypeModel>,
            categoryName: String = "",
            subCategoryName: String = "",
        ) = ItemsFilterFragment().apply {
            arguments = Bundle().apply {
                putInt(EXTRA_ID, categoryId)
                // Only the enum's code is stored; providePresenter turns it back into a
                // ContentType with getEnumFromInt.
                putInt(EXTRA_ITEMS_TYPE, contentType.code)
                putString(EXTRA_CATEGORY_NAME, categoryName)
                putString(EXTRA_SUB_CATEGORY_NAME, subCategoryName)
                putParcelableArrayList(EXTRA_TYPES, ArrayList(itemTypes))
            }
        }
    }

    @InjectPresenter
    internal lateinit var presenter: ItemsFilterPresenter

    override val layoutRes: Int = R.layout.fragment_items_filter

    /**
     * The adapter reports a checked flag that sets the cancel button; because it goes through
     * view?, clicks after the view is destroyed change nothing.
     */
    val filtersAdapter = ItemsFilterAdapter(filterClick = { isChecked ->
        // enable "cancel" button according to the state reported by the adapter
        view?.filter_cancel_button?.isEnabled = isChecked
    })

    @ProvidePresenter
    fun providePresenter(): ItemsFilterPresenter = getDefaultScope().get {
        // Koin parameters are positional, so this order must match the presenter's definition;
        // missing arguments become id -1, type code -1, an empty list and empty names.
        parametersOf(
            arguments?.getInt(EXTRA_ID, -1) ?: -1,
            ContentType.getEnumFromInt(arguments?.getInt(EXTRA_ITEMS_TYPE) ?: -1),
            arguments?.getParcelableArrayList<FilterTypeModel>(EXTRA_TYPES) ?: emptyList<FilterTypeModel>(),
            arguments?.getString(EXTRA_CATEGORY_NAME) ?: "",
            arguments?.getString(EXTRA_SUB_CATEGORY_NAME) ?: "",
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The inherited scrollListener is removed again in onDestroyView, so each view gets
        // exactly one registration.
        items_filter_recyclerview?.addOnScrollListener(scrollListener)

        items_filter_recyclerview?.adapter = filtersAdapter

        items_filter_recyclerview?.run {
            layoutManager = LinearLayoutManager(context)
            // Dividers take the manager's orientation, which is vertical for a plain
            // LinearLayoutManager.
            val horizontalDecoration = DividerItemDecoration(
                context,
                (layoutManager as LinearLayoutManager).orientation
            )
            addItemDecoration(horizontalDecoration)
        }

        (lifecycleActivity as? AppCompatActivity)?.run {
            // The toolbar becomes the action bar only when the host is an AppCompatActivity;
            // otherwise it keeps its default icon.
            setSupportActionBar(items_filter_toolbar)
            items_filter_toolbar.setNavigationIcon(R.drawable.toolbar_close_icon)
        }
        setHasOptionsMenu(true)
        items_filter_toolbar?.setNavigationOnClickListener {
            presenter.onBackPressed()
        }

        filter_accept_button?.setOnClickListener {
            // Passes the adapter's filters, so the presenter receives the checked states as
            // currently toggled on screen.
            presenter.onAcceptClicked(filtersAdapter.filters)
        }
        filter_cancel_button?.setOnClickListener {
            presenter.onCancelPressed()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Only the layout manager is replaced; the adapter and the divider decoration stay
        // attached.
        items_filter_recyclerview?.run {
            layoutManager = LinearLayoutManager(context)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        items_filter_recyclerview?.removeOnScrollListener(scrollListener)

        // Detaching the adapter matters because filtersAdapter is a field that outlives the
        // destroyed view.
        items_filter_recyclerview?.adapter = null
    }

    override fun onBackPressed(): Boolean {
        // Returns true so the press counts as handled, after the same presenter call the toolbar
        // close icon makes.
        super.onBackPressed()
        presenter.onBackPressed()
        return true
    }

    override fun showInternetNotAvailableScreen(show: Boolean) {
        postViewAction {
            view?.no_internet_layout?.setVisible(show)

            // The retry listener is set again on every call and replaces the earlier one.
            view?.no_internet_button_repeat?.setOnClickListener {
                presenter.onRefreshSwiped()
            }
        }
    }

    override fun showLoadProgress(visible: Boolean) {
        postViewAction {
            // A disabled SwipeRefreshLayout ignores swipes, so pull-to-refresh works only while
            // loading.
            view?.items_filter_refresh_layout?.isEnabled = visible
            view?.items_filter_refresh_layout?.isRefreshing = visible
        }
    }

    override fun updateFilters(filters: List<FilterTypeModel>) {
        postViewAction {
            filtersAdapter.setData(filters)

            // check if any filter is checked. Enable "cancel" button if so
            if (filters.any { it.checked }) view?.filter_cancel_button?.isEnabled = true
        }
    }

    override fun cancelFilters() {
        // Unlike the other view methods, this runs at once instead of through postViewAction.
        filtersAdapter.cancelFilters()
        view?.filter_cancel_button?.isEnabled = false
    }
}
