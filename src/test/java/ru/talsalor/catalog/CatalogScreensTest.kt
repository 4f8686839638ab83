package ru.talsalor.catalog

import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import androidx.recyclerview.widget.RecyclerView
import com.github.terrakok.cicerone.Back
import com.github.terrakok.cicerone.Forward
import com.github.terrakok.cicerone.Replace
import com.github.terrakok.cicerone.androidx.FragmentScreen
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.textfield.TextInputEditText
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.talsalor.R
import ru.talsalor.catalog.CatalogTestSupport.commands
import ru.talsalor.catalog.CatalogTestSupport.show
import ru.talsalor.catalog.CatalogTestSupport.waitUntil
import ru.talsalor.component.categories.CategoriesFragment
import ru.talsalor.component.itemslist.ItemsListAdapter
import ru.talsalor.component.itemslist.ItemsListFragment
import ru.talsalor.component.itemslist.itemsfilter.ItemsFilterFragment
import ru.talsalor.component.itemslist.subcategories.ItemsSubCategoriesFragment
import ru.talsalor.component.main.MainScreenFragment
import ru.talsalor.component.search.SearchFragment
import ru.talsalor.component.showcase.ShowcaseFragment
import ru.talsalor.component.showcase.adapters.AbstractGroupAdapter
import ru.talsalor.data.model.domain.FilterTypeModel
import ru.talsalor.data.model.presentation.BannerGroupModel
import ru.talsalor.data.model.presentation.CategoryModel
import ru.talsalor.data.model.presentation.ItemGroupModel
import ru.talsalor.domain.common.ContentType
import ru.talsalor.domain.interactors.interfaces.UpdateAccountInteractor

/** One short run of each catalogue screen against the stand-in server, signed in as a Northwind reader. */
@RunWith(RobolectricTestRunner::class)
class CatalogScreensTest {

    @Before
    fun signIn() = CatalogTestSupport.start()

    @After
    fun tearDown() = CatalogTestSupport.stop()

    /** The fragment that the screen of the last command of type [C] would show (the router posts its commands). */
    private inline fun <reified C> lastScreenFragment(): Fragment {
        shadowOf(Looper.getMainLooper()).idle()
        val command = commands.last { it is C }
        val screen = (command as? Forward)?.screen ?: (command as Replace).screen
        return (screen as FragmentScreen).createFragment(FragmentFactory())
    }

    @Test
    fun mainScreenShowsFourTabsAndBackReturnsToShowcase() {
        val main = show(MainScreenFragment.create())
        waitUntil("showcase tab") { main.childFragmentManager.findFragmentByTag("showcase")?.isVisible == true }
        val navigation = main.requireView().findViewById<BottomNavigationView>(R.id.main_bottom_navigation_menu)
        assertEquals(4, navigation.menu.size())

        navigation.selectedItemId = R.id.categories
        waitUntil("categories tab") { main.childFragmentManager.findFragmentByTag("categories")?.isVisible == true }
        assertEquals(
            main.getString(R.string.vitrina_1_catalogue_tab),
            main.requireView().findViewById<TextView>(R.id.tv_title_toolbar).text.toString()
        )

        main.onBackPressed()
        waitUntil("back on showcase") { main.childFragmentManager.findFragmentByTag("showcase")?.isVisible == true }
    }

    @Test
    fun showcaseShowsBannersAndGroupsAndOpensAList() {
        val showcase = show(ShowcaseFragment())
        val list = showcase.requireView().findViewById<RecyclerView>(R.id.showcase_recyclerview)
        val adapter = { list.adapter as? AbstractGroupAdapter }
        waitUntil("banners and an item group") {
            adapter()?.groups?.any { it is BannerGroupModel } == true &&
                    adapter()?.groups?.any { it is ItemGroupModel && it.items.isNotEmpty() } == true
        }
        assertEquals(2, adapter()!!.groups.filterIsInstance<BannerGroupModel>().single().banners.size)

        val row = adapter()!!.groups.indexOfFirst { it is ItemGroupModel }
        list.scrollToPosition(row)
        waitUntil("group row laid out") { list.findViewHolderForAdapterPosition(row) != null }
        list.findViewHolderForAdapterPosition(row)!!.itemView.findViewById<TextView>(R.id.open_all).performClick()
        assertTrue(lastScreenFragment<Forward>() is ItemsListFragment)
    }

    @Test
    fun categoriesGridOpensTheItemsOfACategory() {
        val categories = show(CategoriesFragment())
        val grid = categories.requireView().findViewById<RecyclerView>(R.id.categories_recyclerview)
        waitUntil("categories") { (grid.adapter?.itemCount ?: 0) >= 4 && grid.findViewHolderForAdapterPosition(0) != null }

        val row = grid.findViewHolderForAdapterPosition(0)!!.itemView
        val name = row.findViewById<TextView>(R.id.category_item_textview).text.toString()
        row.performClick()
        val list = lastScreenFragment<Forward>()
        assertTrue(list is ItemsListFragment)
        assertEquals(name, list.requireArguments().getString(ItemsListFragment.EXTRA_CATEGORY_NAME))
        val ids = mapOf("Fiction" to 10, "Business" to 20, "Science and health" to 30, "Training" to 40)
        assertEquals(ids[name], list.requireArguments().getInt(ItemsListFragment.EXTRA_ID))
    }

    @Test
    fun itemsListPagesTheCategoryAndShowsSubCategoryChips() {
        val itemsList = show(ItemsListFragment.create(10, ContentType.ITEMS_BY_CATEGORY, categoryName = "Fiction", items = null, itemTypes = emptyList()))
        val list = itemsList.requireView().findViewById<RecyclerView>(R.id.items_list_recyclerview)
        waitUntil("a page of items") { ((list.adapter as? ItemsListAdapter)?.currentList?.size ?: 0) > 0 }
        waitUntil("sub-category chips") {
            (itemsList.requireView().findViewById<LinearLayout>(R.id.sub_categories_chips_layout)?.childCount ?: 0) > 0
        }
    }

    @Test
    fun filterScreenLoadsTypesAndReopensTheListFiltered() {
        val filter = show(ItemsFilterFragment.create(40, ContentType.ITEMS_BY_CATEGORY, emptyList(), "Training"))
        val rows = filter.requireView().findViewById<RecyclerView>(R.id.items_filter_recyclerview)
        waitUntil("filter types") { filter.filtersAdapter.filters.any { it.active } && rows.findViewHolderForAdapterPosition(0) != null }

        val active = filter.filtersAdapter.filters.indexOfFirst { it.active }
        rows.findViewHolderForAdapterPosition(active)!!.itemView.performClick()
        filter.requireView().findViewById<View>(R.id.filter_accept_button).performClick()

        val list = lastScreenFragment<Replace>()
        assertTrue(commands.any { it is Back })
        val types = list.requireArguments().getParcelableArrayList<FilterTypeModel>(ItemsListFragment.EXTRA_TYPES)!!
        assertEquals(listOf(filter.filtersAdapter.filters[active].type), types.filter { it.checked }.map { it.type })
    }

    @Test
    fun subCategoryTapReplacesItWithItsList() {
        val screen = show(ItemsSubCategoriesFragment.create("Fiction", listOf(CategoryModel(11, "Novels"), CategoryModel(12, "Short stories"))))
        val rows = screen.requireView().findViewById<RecyclerView>(R.id.items_subcategories_recyclerview)
        waitUntil("rows") { rows.findViewHolderForAdapterPosition(1) != null }

        rows.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val list = lastScreenFragment<Replace>()
        assertEquals(12, list.requireArguments().getInt(ItemsListFragment.EXTRA_ID))
        assertEquals("Short stories", list.requireArguments().getString(ItemsListFragment.EXTRA_SUB_CATEGORY_NAME))
    }

    @Test
    fun searchShowsNetworkResultsByTypeAndTheCollection() {
        var synced = false
        CatalogTestSupport.koin().get<UpdateAccountInteractor>().execute { synced = true }
        waitUntil("account sync") { synced }

        val search = show(SearchFragment())
        search.requireView().findViewById<TextInputEditText>(R.id.et_search).setText("Quiet")
        val list = search.requireView().findViewById<RecyclerView>(R.id.search_recyclerview)
        val groups = { (list.adapter as? AbstractGroupAdapter)?.groups.orEmpty().filterIsInstance<ItemGroupModel>() }
        waitUntil("book results and the owned copy") {
            groups().map { it.contentType }.containsAll(listOf(ContentType.SEARCHED_BOOKS_IN_NET, ContentType.SEARCHED_ITEMS_IN_DB))
        }
        assertEquals(listOf(101), groups().single { it.contentType == ContentType.SEARCHED_ITEMS_IN_DB }.items.map { it.id })
    }
}
