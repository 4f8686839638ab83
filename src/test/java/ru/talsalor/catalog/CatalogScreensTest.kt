/*
 * Drives the catalogue screens end to end under Robolectric, starting from a real sign-in. Each
 * test switches bottom-navigation tabs on the main screen and waits with AppLauncher.waitUntil
 * until fragments, adapters or rows appear. It then asserts on fragment arguments, adapter
 * contents and toolbar text. Routed screens are found through the shared helpers: `shown` reads
 * the activity's last fragment, and `row` scrolls a RecyclerView until the holder at a position is
 * bound. Assertions rely on the fixed ids, names and counts the test server answers with, such as
 * two banners and categories named Fiction and Training.
 */
package ru.talsalor.catalog

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.textfield.TextInputEditText
import io.reactivex.rxjava3.schedulers.Schedulers
import org.junit.After
import com.github.terrakok.cicerone.Router
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.talsalor.AppLauncher
import ru.talsalor.AppLauncher.waitUntil
import ru.talsalor.R
import ru.talsalor.Screens
import ru.talsalor.catalog.CatalogTestSupport.activity
import ru.talsalor.catalog.CatalogTestSupport.row
import ru.talsalor.catalog.CatalogTestSupport.shown
import ru.talsalor.component.categories.CategoriesFragment
import ru.talsalor.component.itemdetail.screens.item.ItemDetailFragment
import ru.talsalor.component.itemslist.ItemsListAdapter
import ru.talsalor.component.itemslist.ItemsListFragment
import ru.talsalor.component.itemslist.itemsfilter.ItemsFilterFragment
import ru.talsalor.component.itemslist.subcategories.ItemsSubCategoriesFragment
import ru.talsalor.component.main.MainScreenFragment
import ru.talsalor.component.search.SearchFragment
import ru.talsalor.component.showcase.ShowcaseFragment
import ru.talsalor.component.showcase.adapters.AbstractGroupAdapter
import ru.talsalor.component.userprofile.UserProfileFragment
import ru.talsalor.data.model.domain.FilterTypeModel
import ru.talsalor.data.model.presentation.BannerGroupModel
import ru.talsalor.data.model.presentation.ItemGroupModel
import ru.talsalor.domain.common.ContentType
import ru.talsalor.domain.common.FilterType
import ru.talsalor.domain.common.ItemType
import ru.talsalor.domain.common.SourceType
import ru.talsalor.domain.repository.interfaces.local.BannerDbRepository
import ru.talsalor.domain.usecases.banners.interfaces.GetBannersUseCase

/** Each catalogue job from the app's start, signed in as a Northwind reader, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class CatalogScreensTest {

    /**
     * Set anew before every test; the tab helpers and title() read its view and its child fragment
     * manager.
     */
    private lateinit var main: MainScreenFragment

    @Before
    fun signIn() {
        // The returned main screen is what every test and helper here navigates from.
        main = CatalogTestSupport.signIn()
    }

    /**
     * Runs after each test, pass or fail, so AppLauncher's shared state does not carry into the
     * next test.
     */
    @After
    fun tearDown() = AppLauncher.reset()

    /**
     * Selecting a bottom-navigation item is what switches tabs, and the main fragment then shows
     * the child fragment under the given tag. Waiting for isVisible rather than mere presence
     * matters, because a tab's fragment can stay in the child manager while hidden. The `!!` holds
     * because the wait only passes once the tag resolves.
     */
    private fun tab(id: Int, tag: String): androidx.fragment.app.Fragment {
        main.requireView().findViewById<BottomNavigationView>(R.id.main_bottom_navigation_menu).selectedItemId = id
        waitUntil("$tag tab") { main.childFragmentManager.findFragmentByTag(tag)?.isVisible == true }
        return main.childFragmentManager.findFragmentByTag(tag)!!
    }

    /**
     * Reads the main screen's toolbar text, which follows the selected tab.
     */
    private fun title() = main.requireView().findViewById<TextView>(R.id.tv_title_toolbar).text.toString()

    @Test
    fun mainScreenHasFourTabsBackToShowcaseAndAvatarToProfile() {
        // Showcase is selected first, so the snowfall view and the four-item menu are checked on
        // that tab.
        assertTrue(tab(R.id.showcase, "showcase") is ShowcaseFragment)
        assertTrue(main.requireView().findViewById<View>(R.id.main_screen_snow).isShown)
        assertEquals(4, main.requireView().findViewById<BottomNavigationView>(R.id.main_bottom_navigation_menu).menu.size())
        assertTrue(tab(R.id.categories, "categories") is CategoriesFragment)
        // On the categories tab the toolbar carries the catalogue tab string.
        assertEquals(activity.getString(R.string.vitrina_1_catalogue_tab), title())

        // Back from another tab returns to the showcase tab instead of leaving the main screen,
        // which the wait below checks.
        activity.onBackPressed()
        waitUntil("back on showcase") { main.childFragmentManager.findFragmentByTag("showcase")?.isVisible == true }
        tab(R.id.my_collection, "my_collection")
        // The avatar is clicked only once it is on screen; the click routes to the profile, which
        // shown() waits for as the activity's last fragment with a view.
        waitUntil("avatar on the collection tab") { main.requireView().findViewById<View>(R.id.avatar_img).isShown }
        main.requireView().findViewById<View>(R.id.avatar_img).performClick()
        shown<UserProfileFragment>()
    }

    @Test
    fun serverOutOfReachShowsTheSearchLabelAndCategoriesFromTheDevice() {
        // Reads the banners stored on the device with a blocking call on the io scheduler. A count
        // of two means the showcase's network answer was cached before the server goes down.
        val storedBanners = { CatalogTestSupport.koin().get<BannerDbRepository>().getBanners().subscribeOn(Schedulers.io()).blockingFirst().size }
        waitUntil("the showcase's banners stored") { storedBanners() == 2 }
        // From here every request fails; the finally block starts the server again and stores its
        // possibly new address in the talsalor.baseUrl property.
        AppLauncher.server.stop()
        try {
            tab(R.id.search, "search")
            // The search tab shows its no-internet label once its request fails.
            waitUntil("no-internet label") { main.requireView().findViewById<View>(R.id.no_internet_text_view).isShown }
            // offline, the catalogue reads what the device stored (here the showcase's compilations)
            val grid = tab(R.id.categories, "categories").requireView().findViewById<RecyclerView>(R.id.categories_recyclerview)
            // Passes when the adapter holds at least one category from the database and the grid
            // is on screen.
            waitUntil("categories from the database") { (grid.adapter?.itemCount ?: 0) > 0 && grid.isShown }
            // a banner request that fails leaves the stored banners
            val banners = CatalogTestSupport.koin().get<GetBannersUseCase>().execute(SourceType.NET_AND_DB).toList().blockingGet()
            // Order matters here: the first group is the failed network answer with no banners,
            // and the second holds the two from the database.
            assertEquals(listOf(0, 2), banners.map { (it as BannerGroupModel).banners.size })
        } finally {
            // Runs even when an assertion fails, so later tests find a running server.
            System.setProperty("talsalor.baseUrl", AppLauncher.server.start().baseUrl)
        }
    }

    @Test
    fun showcaseShowsBannersAndGroupsAndOpensCardAndList() {
        val showcase = tab(R.id.showcase, "showcase")
        // Looked up anew on each call, because the same fragment's view is read again after coming
        // back from the list screen.
        val list = { showcase.requireView().findViewById<RecyclerView>(R.id.showcase_recyclerview) }
        // Stays empty until the adapter is an AbstractGroupAdapter, so the wait below keeps
        // polling.
        val groups = { (list().adapter as? AbstractGroupAdapter)?.groups.orEmpty() }
        waitUntil("banners and an item group") {
            groups().any { it is BannerGroupModel } && groups().any { it is ItemGroupModel && it.items.isNotEmpty() }
        }
        // There must be exactly one banner group, and it holds the two banners the server returns.
        assertEquals(2, groups().filterIsInstance<BannerGroupModel>().single().banners.size)

        // ViewPager2's first child is its own RecyclerView. Its children are the banner pages laid
        // out so far, which are searched by their text.
        val bannerPages = row(list(), groups().indexOfFirst { it is BannerGroupModel })
            .findViewById<ViewPager2>(R.id.banner_view_pager).getChildAt(0) as RecyclerView
        bannerPages.children.first { "Staff picks of the month" in AppLauncher.texts(it) }.performClick()
        // That banner routes to the items list with 90 as EXTRA_ID.
        assertEquals(90, shown<ItemsListFragment>().requireArguments().getInt(ItemsListFragment.EXTRA_ID))
        activity.onBackPressed()
        shown<MainScreenFragment>()
        // The showcase fragment object is reused after going back, so its visibility and adapter
        // are awaited before its view is read again.
        waitUntil("showcase again") { showcase.isVisible && list().adapter != null }

        // Finds the position of the first item group whose first item is a book. The rows nest, so
        // row 0 of that group's items_list is its first card. With no such group the index is -1,
        // and row() would never find a holder.
        val books = groups().indexOfFirst { it is ItemGroupModel && it.items.first().type == ItemType.BOOK }
        row(row(list(), books).findViewById(R.id.items_list), 0).performClick()
        shown<ItemDetailFragment>()
    }

    @Test
    fun categoriesGridRefreshesAndOpensTheItemsOfACategory() {
        val categories = tab(R.id.categories, "categories").requireView()
        val grid = categories.findViewById<RecyclerView>(R.id.categories_recyclerview)
        // At least four rows, the same number category() scans.
        waitUntil("categories") { (grid.adapter?.itemCount ?: 0) >= 4 }
        val refresh = categories.findViewById<SwipeRefreshLayout>(R.id.categories_refresh_layout)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // Passes once the spinner is off and the grid holds its categories again.
        waitUntil("refreshed") { !refresh.isRefreshing && (grid.adapter?.itemCount ?: 0) >= 4 }

        val row = row(grid, 0)
        val name = row.findViewById<TextView>(R.id.category_item_textview).text.toString()
        row.performClick()
        val list = shown<ItemsListFragment>()
        // The category name passed in the arguments is the label the clicked row showed.
        assertEquals(name, list.requireArguments().getString(ItemsListFragment.EXTRA_CATEGORY_NAME))
    }

    private fun fiction(): ItemsListFragment = category("Fiction")

    /**
     * Only rows 0 to 3 are scanned, so the named category must sit there, and first() throws if no
     * label matches. shown() takes ItemsListFragment from the return type.
     */
    private fun category(name: String): ItemsListFragment {
        tab(R.id.categories, "categories").requireView().findViewById<RecyclerView>(R.id.categories_recyclerview).let { grid ->
            waitUntil("categories") { (grid.adapter?.itemCount ?: 0) >= 4 }
            (0 until 4).map { row(grid, it) }.first { it.findViewById<TextView>(R.id.category_item_textview).text == name }.performClick()
        }
        return shown()
    }

    /** The ids of the items the list shows once its first page is in. */
    private fun listed(list: ItemsListFragment): List<Int> {
        // The list's RecyclerView, whose adapter is expected to be an ItemsListAdapter.
        val recycler = list.requireView().findViewById<RecyclerView>(R.id.items_list_recyclerview)
        // currentList is null or empty until the first page arrives; both cases count as zero.
        waitUntil("a page of items") { ((recycler.adapter as? ItemsListAdapter)?.currentList?.size ?: 0) > 0 }
        // The `!!` holds because the wait has already seen a non-empty list.
        return (recycler.adapter as ItemsListAdapter).currentList!!.map { it.id }
    }

    @Test
    fun itemsListPagesTheCategoryAndSubCategoryChipsOpenTheirLists() {
        val fiction = fiction()
        // with no filter ticked the list holds every type: the audiobook beside the books
        assertEquals(listOf(101, 201, 401), listed(fiction).sorted())
        // Chips are added once the sub-categories load, so the wait looks for the Novels label
        // among all texts in the layout.
        val chips = fiction.requireView().findViewById<LinearLayout>(R.id.sub_categories_chips_layout)
        waitUntil("sub-category chips") { AppLauncher.texts(chips).contains("Novels") }

        // the chip group's first chip opens the sub-category list
        ((chips.getChildAt(0) as ViewGroup).getChildAt(0)).performClick()
        val subCategories = shown<ItemsSubCategoriesFragment>()
        // Row 1 of the sub-category list is Short stories, whose list is expected with id 12 and
        // item 401 alone.
        row(subCategories.requireView().findViewById(R.id.items_subcategories_recyclerview), 1).performClick()
        val shortStories = shown<ItemsListFragment>()
        assertEquals(12, shortStories.requireArguments().getInt(ItemsListFragment.EXTRA_ID))
        assertEquals("Short stories", shortStories.requireArguments().getString(ItemsListFragment.EXTRA_SUB_CATEGORY_NAME))
        assertEquals(listOf(401), listed(shortStories))
    }

    @Test
    fun aCategoryWithoutBooksListsItsItemsAndAnEmptyAnswerEndsTheSpinner() {
        val training = category("Training")
        // Unfiltered, the list returns all six items of this category, though none of them is a
        // book.
        assertEquals(listOf(301, 302, 501, 601, 602, 701), listed(training).sorted())

        // A book filter that is both active and checked, the only kind the list sends to the
        // server.
        val books = FilterTypeModel(FilterType.BOOK, R.string.item_type_book, 0, active = true, checked = true)
        // Opens a second list for category 40 through the app's Router, on top of the first one.
        CatalogTestSupport.koin().get<Router>().navigateTo(Screens.ItemsList(40, categoryName = "Training", itemTypes = listOf(books)))
        // The last fragment must be a new screen with a view; until then shown() could still
        // return the Training list.
        waitUntil("the list filtered by books") { activity.supportFragmentManager.fragments.last().let { it !== training && it.view != null } }
        val noBooks = shown<ItemsListFragment>()
        // Leaves time for the empty answer to arrive. After it the spinner must be off and the
        // list empty, which also counts as 0 when no adapter is set.
        AppLauncher.settle(2000)
        assertFalse(noBooks.requireView().findViewById<SwipeRefreshLayout>(R.id.items_list_refresh_layout).isRefreshing)
        assertEquals(0, noBooks.requireView().findViewById<RecyclerView>(R.id.items_list_recyclerview).adapter?.itemCount ?: 0)
    }

    @Test
    fun filterScreenLoadsTypesAndReopensTheListFiltered() {
        fiction()
        // Invalidating on each poll makes the menu rebuild, so the filter item's visibility
        // reflects the list's current state.
        waitUntil("filter menu") { activity.invalidateOptionsMenu(); shadowOf(activity).optionsMenu?.findItem(R.id.action_open_filters)?.isVisible == true }
        shadowOf(activity).clickMenuItem(R.id.action_open_filters)
        val filter = shown<ItemsFilterFragment>()
        val rows = filter.requireView().findViewById<RecyclerView>(R.id.items_filter_recyclerview)
        // Filter types load asynchronously; one active type means they have arrived.
        waitUntil("filter types") { filter.filtersAdapter.filters.any { it.active } }

        // Ticks the first active type, because inactive rows do not toggle.
        val active = filter.filtersAdapter.filters.indexOfFirst { it.active }
        row(rows, active).performClick()
        // Accept reopens the list with the filter models in EXTRA_TYPES.
        filter.requireView().findViewById<View>(R.id.filter_accept_button).performClick()

        val list = shown<ItemsListFragment>()
        val types = list.requireArguments().getParcelableArrayList<FilterTypeModel>(ItemsListFragment.EXTRA_TYPES)!!
        // Of the models passed on, only the ticked type is checked.
        assertEquals(listOf(filter.filtersAdapter.filters[active].type), types.filter { it.checked }.map { it.type })
        // the ticked type narrows Fiction's book, hybrid and audiobook to one
        assertEquals(1, listed(list).size)
    }

    @Test
    fun searchShowsNetworkResultsByTypeAndTheCollection() {
        val search = tab(R.id.search, "search") as SearchFragment
        // Setting the text is the only input given; the waits below expect results without any
        // submit action.
        search.requireView().findViewById<TextInputEditText>(R.id.et_search).setText("Quiet")
        val list = search.requireView().findViewById<RecyclerView>(R.id.search_recyclerview)
        val groups = { (list.adapter as? AbstractGroupAdapter)?.groups.orEmpty().filterIsInstance<ItemGroupModel>() }
        waitUntil("book results and the owned copy") {
            // Both a network group of books and a database group must appear.
            groups().map { it.contentType }.containsAll(listOf(ContentType.SEARCHED_BOOKS_IN_NET, ContentType.SEARCHED_ITEMS_IN_DB))
        }
        // The database group holds only item 101, the copy the signed-in user owns.
        assertEquals(listOf(101), groups().single { it.contentType == ContentType.SEARCHED_ITEMS_IN_DB }.items.map { it.id })
    }
}
