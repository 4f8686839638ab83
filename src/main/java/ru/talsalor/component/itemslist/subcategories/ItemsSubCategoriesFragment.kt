/*
 * Shows a parent category's subcategories as a vertical list with dividers under a toolbar, and
 * passes taps and back navigation to ItemsSubCategoriesPresenter. create packs the parent name and
 * the subcategory list into the arguments Bundle. providePresenter reads them back under the same
 * keys and hands them to the presenter. The presenter then calls showSubCategories to fill the
 * list. onViewCreated sets up the toolbar and the list's layout manager, so both exist before the
 * adapter arrives.
 */
package ru.talsalor.component.itemslist.subcategories

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter

import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.parametersOf

import ru.talsalor.R
import ru.talsalor.component.itemdetail.common.AdapterImpl
import ru.talsalor.data.model.presentation.CategoryModel
import ru.talsalor.presentation.global.BaseFragment

class ItemsSubCategoriesFragment : BaseFragment(), ItemsSubCategoriesView {

    override val layoutRes: Int = R.layout.fragment_items_subcategories

    @InjectPresenter
    internal lateinit var presenter: ItemsSubCategoriesPresenter

    /**
     * Resolves the presenter from the Koin default scope, passing the category name and then the
     * subcategory list, in the order of the presenter's first two constructor parameters. If the
     * arguments are missing, it falls back to a default name and an empty list, so the screen
     * shows no rows instead of failing.
     */
    @ProvidePresenter
    fun providePresenter(): ItemsSubCategoriesPresenter {
        return getDefaultScope().get(qualifier = null, parameters = {
            parametersOf(
                arguments?.getString(EXTRA_CATEGORY_NAME) ?: "",
                arguments?.getParcelableArrayList<CategoryModel>(EXTRA_SUBCATEGORIES) ?: listOf<CategoryModel>()
            )
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (lifecycleActivity as? AppCompatActivity)?.apply {
            setSupportActionBar(
                findViewById<Toolbar>(R.id.items_subcategories_toolbar)
            )
            findViewById<Toolbar>(R.id.items_subcategories_toolbar)?.setNavigationIcon(R.drawable.toolbar_close_icon)
        }
        setHasOptionsMenu(true)
        // The toolbar's navigation (close) button exits through the presenter, the same path the
        // system back press takes in onBackPressed below.
        this.view?.findViewById<Toolbar>(R.id.items_subcategories_toolbar)?.setNavigationOnClickListener {
            presenter.onBackPressed()
        }
        this.view?.findViewById<RecyclerView>(R.id.items_subcategories_recyclerview)?.apply {
            layoutManager = LinearLayoutManager(context)
            // The divider follows the layout manager's orientation, which is vertical by default
            // for LinearLayoutManager. The cast is needed because the layoutManager property is
            // typed as the base LayoutManager.
            addItemDecoration(DividerItemDecoration(context, (layoutManager as LinearLayoutManager).orientation))
        }
    }

    override fun showSubCategories(categories: List<CategoryModel>) {
        // Each call installs a new adapter, so the list shows only the latest categories. Inside
        // the click lambda, this is the tapped item, since openSubCategory accepts only a
        // CategoryModel.
        view?.findViewById<RecyclerView>(R.id.items_subcategories_recyclerview)?.adapter = AdapterImpl(
            categories,
            R.layout.item_subcategoriew_itemslist,
            R.layout.item_subcategoriew_itemslist,
            { categoryModel: CategoryModel ->
                findViewById<TextView>(R.id.subcategory_name)?.text = categoryModel.name
            },
            { presenter.openSubCategory(this) }
        )
    }

    /**
     * Returns true whatever super returned, which reports the press as handled after the presenter
     * has exited through the router.
     */
    override fun onBackPressed(): Boolean {
        super.onBackPressed()
        presenter.onBackPressed()
        return true
    }

    companion object {
        const val EXTRA_SUBCATEGORIES = "EXTRA_SUBCATEGORIES"
        const val EXTRA_CATEGORY_NAME = "EXTRA_CATEGORY_NAME"

        /**
         * The list is copied into an ArrayList because Bundle stores parcelable lists only in that
         * form. The keys written here are the ones providePresenter reads back.
         */
        fun create(
            categoryName: String = "",
            subcategories: List<CategoryModel>
        ): ItemsSubCategoriesFragment {
            return ItemsSubCategoriesFragment().apply {
                arguments = Bundle().apply {
                    putParcelableArrayList(EXTRA_SUBCATEGORIES, ArrayList(subcategories))
                    putString(EXTRA_CATEGORY_NAME, categoryName)
                }
            }
        }
    }
}
