/*
 * Shows a grid of categories with pull-to-refresh and a no-internet screen. User actions go to
 * CategoriesPresenter, and the fragment draws whatever the presenter sends through the
 * CategoriesView methods. Moxy gets the presenter through providePresenter, which takes it from
 * the default Koin scope. The column count comes from DisplayUtil and is set again on activity
 * creation and on each configuration change. The adapter and scroll listener are attached in
 * onViewCreated and detached in onDestroyView.
 */
package ru.talsalor.component.categories

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import kotlinx.android.synthetic.main.fragment_categories.*
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter
import org.koin.android.ext.android.getDefaultScope
import ru.talsalor.R
import ru.talsalor.data.model.presentation.CategoryModel
import ru.talsalor.domain.common.ContentType
import ru.talsalor.extension.setVisible
import ru.talsalor.other.util.DisplayUtil
import ru.talsalor.presentation.global.BaseFragment

class CategoriesFragment : BaseFragment(), CategoriesView {

    @InjectPresenter
    internal lateinit var presenter: CategoriesPresenter

    override  val layoutRes = R.layout.fragment_categories

    /**
     * Each item click passes the category id, content type and title straight to the presenter,
     * which logs analytics and navigates.
     */
    private val categoriesAdapter = CategoriesAdapter(fragmentTag) { categoryId, contentType, title ->
        presenter.onCategoryClick(categoryId, contentType, title)
    }

    @ProvidePresenter
    fun providePresenter() = getDefaultScope().get<CategoriesPresenter>()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        categories_recyclerview?.let {
            it.layoutManager = GridLayoutManager(it.context, DisplayUtil.categorySpanCount(it.context))
        }

        // The pull must travel 800 pixels before the refresh listener fires and the presenter
        // reloads.
        categories_refresh_layout.setDistanceToTriggerSync(800)

        categories_refresh_layout.setOnRefreshListener { presenter.onRefreshSwiped() }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        categories_recyclerview.addOnScrollListener(scrollListener)
        categories_recyclerview.adapter = categoriesAdapter
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        categories_recyclerview?.let {
            // A new layout manager built from a fresh span count replaces the old one, so the grid
            // does not keep a column count measured for the previous orientation or size.
            it.layoutManager = GridLayoutManager(it.context, DisplayUtil.categorySpanCount(it.context))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // The adapter is a fragment field and lives longer than the view, so it and the listener
        // are unhooked here and the RecyclerView no longer refers to them.
        categories_recyclerview.removeOnScrollListener(scrollListener)
        categories_recyclerview.adapter = null
    }

    override fun onBackPressed(): Boolean {
        super.onBackPressed()

        // The presenter always answers false here.
        return presenter.onBackPressed()
    }


    override fun showCategories(
            list: List<CategoryModel>,
            categoryClick: ((categoryId: Int, contentType: ContentType, title: String) -> Unit)?
    ) = postViewAction {

        // The adapter receives a mutable copy of the list, and its data is replaced as a whole.
        categoriesAdapter.setData(list.toMutableList())
    }

    override fun showRefreshProgress(visible: Boolean) = postViewAction {

        categories_refresh_layout?.isRefreshing = visible

        if (!visible) {
            categories_refresh_layout.destroyDrawingCache()
            categories_refresh_layout.clearAnimation()
        }
    }

    override fun showInternetNotAvailableScreen(show: Boolean) = postViewAction {

        categories_refresh_layout?.setVisible(!show)

        no_internet_layout?.setVisible(show)

        // The retry button shows the refresh layout again and asks the presenter to reload, and
        // each load starts by hiding this screen.
        no_internet_button_repeat?.setOnClickListener {
            categories_refresh_layout?.setVisible(true)
            presenter.onRefreshSwiped()
        }
    }

    companion object {

        fun newInstance() = CategoriesFragment().apply {
            // Setting an empty Bundle makes arguments non-null.
            arguments = Bundle()
        }
    }

}
