/*
 * Checks the items list's paging and filter rules without the server. A JDK dynamic Proxy
 * implements ItemsListInteractor, records each getItemsListContent call as a PageRequest and
 * answers with a fixed page. ShowcaseItemsDataSource is driven directly through loadInitial and
 * loadRange with pages of 15. Connectivity is set on Robolectric's ConnectivityManager shadow
 * before each NetworkStateReceiver is built. ItemsListPresenter and ItemsFilterAdapter are built
 * by hand, with null-answering proxies and real view holders.
 */
package ru.talsalor.catalog

import android.content.Context
import android.net.ConnectivityManager
import android.widget.FrameLayout
import androidx.appcompat.view.ContextThemeWrapper
import androidx.paging.PositionalDataSource
import com.github.terrakok.cicerone.Cicerone
import io.reactivex.rxjava3.core.Observable
import java.lang.reflect.Proxy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.talsalor.R
import ru.talsalor.AppLauncher
import ru.talsalor.AppLauncher.waitUntil
import ru.talsalor.component.itemslist.ItemsListPresenter
import ru.talsalor.component.itemslist.ItemsListView
import ru.talsalor.component.itemslist.itemsfilter.ItemsFilterAdapter
import ru.talsalor.component.showcase.common.ShowcaseItemsDataSource
import ru.talsalor.data.model.domain.FilterTypeModel
import ru.talsalor.data.model.presentation.ItemViewModel
import ru.talsalor.data.repository.local.resources.ResourcesRepositoryImpl
import ru.talsalor.domain.common.ContentType
import ru.talsalor.domain.common.FilterType
import ru.talsalor.domain.common.SourceType
import ru.talsalor.domain.interactors.interfaces.ItemsListInteractor
import ru.talsalor.environment.Settings
import ru.talsalor.environment.receivers.NetworkStateReceiver
import ru.talsalor.other.rx.DisposableManager
import ru.talsalor.presentation.global.ErrorType

/** The items list's paging rules (pages of 15, source by connectivity) and its filter rules. */
@RunWith(RobolectricTestRunner::class)
class PagingAndFilterRulesTest {

    /**
     * The Robolectric application context, used for connectivity, settings and resources.
     */
    private val context: Context = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = AppLauncher.reset()

    /** A page the list asked for. */
    data class PageRequest(val limit: Int, val offset: Int, val extraId: Int, val source: SourceType, val filters: List<FilterType>)

    /**
     * Filled by the interactor proxy in call order; tests read the limit, offset, id, source and
     * filters from it.
     */
    private val requests = ArrayList<PageRequest>()
    /**
     * The answer to every request, read at call time. Tests set it to empty before loading to
     * reach the paths that see no data.
     */
    private var page: List<ItemViewModel> = listOf(ItemViewModel(id = 1), ItemViewModel(id = 2))

    /** Answers every page request with [page]; these rules call nothing else on it. */
    private val interactor = stub<ItemsListInteractor> { method, args ->
        if (method == "getItemsListContent") {
            // Arguments are read by position: 0 is the limit, 1 the offset, 2 the extra id, 5 the
            // source and 6 the filter types. Positions 3 and 4 are not recorded.
            @Suppress("UNCHECKED_CAST")
            requests.add(PageRequest(args[0] as Int, args[1] as Int, args[2] as Int, args[5] as SourceType, args[6] as List<FilterType>))
            // Changing `page` before a load changes what this load returns.
            Observable.just(page)
        } else null
    }

    /**
     * Builds a proxy for interface T. hashCode, equals and toString are answered by identity, so
     * the proxy behaves in collections and messages. Every other call goes to answer with the
     * method name and its arguments, or an empty array when there are none.
     */
    private inline fun <reified T> stub(crossinline answer: (String, Array<Any?>) -> Any?): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { proxy, method, args ->
            when (method.name) {
                "hashCode" -> System.identityHashCode(proxy)
                "equals" -> proxy === args?.get(0)
                "toString" -> "stub " + T::class.java.simpleName
                else -> answer(method.name, args ?: emptyArray())
            }
        } as T

    /**
     * Online goes through AppLauncher. Offline clears the active network on the shadow, so the
     * receiver built next sees no connection.
     */
    private fun network(online: Boolean): NetworkStateReceiver {
        if (online) AppLauncher.goOnline()
        else shadowOf(context.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        return NetworkStateReceiver(context, Settings(context))
    }

    /**
     * A data source for id 40 that asks for books only and adds each error to the given list; its
     * other callback does nothing.
     */
    private fun source(contentType: ContentType, online: Boolean, errors: MutableList<Throwable> = ArrayList()) =
        ShowcaseItemsDataSource(interactor, contentType, listOf(FilterType.BOOK), { errors.add(it) }, 40, "", DisposableManager(), {}, network(online))

    /**
     * Asks for position 0 with a load size and page size of 15 and no placeholders. Both onResult
     * overloads record the page, so either callback counts.
     */
    private fun loadInitial(source: ShowcaseItemsDataSource, results: MutableList<List<ItemViewModel>>) =
        source.loadInitial(PositionalDataSource.LoadInitialParams(0, 15, 15, false), object : PositionalDataSource.LoadInitialCallback<ItemViewModel>() {
            override fun onResult(data: List<ItemViewModel>, position: Int, totalCount: Int) { results.add(data) }
            override fun onResult(data: List<ItemViewModel>, position: Int) { results.add(data) }
        })

    /**
     * Asks for 15 items from start; each answer is appended so the test can count them.
     */
    private fun loadRange(source: ShowcaseItemsDataSource, start: Int, results: MutableList<List<ItemViewModel>>) =
        source.loadRange(PositionalDataSource.LoadRangeParams(start, 15), object : PositionalDataSource.LoadRangeCallback<ItemViewModel>() {
            override fun onResult(data: List<ItemViewModel>) { results.add(data) }
        })

    @Test
    fun firstPageAndNextRangeAreRequestedByOffsetAndSize() {
        val results = ArrayList<List<ItemViewModel>>()
        val source = source(ContentType.ITEMS_BY_CATEGORY, online = true)
        loadInitial(source, results)
        waitUntil("first page") { results.size == 1 }
        loadRange(source, 15, results)
        waitUntil("second page") { results.size == 2 }
        // The offsets follow the positions: 0 for the first page and 15 for the range, both with a
        // limit of 15.
        assertEquals(listOf(15 to 0, 15 to 15), requests.map { it.limit to it.offset })
        assertEquals(listOf(40, 40), requests.map { it.extraId })
        // The filter given to the data source reaches the request unchanged.
        assertEquals(listOf(FilterType.BOOK), requests.first().filters)
    }

    @Test
    fun testsGamesAndCollectionsLoadOnlyTheFirstPage() {
        // For these three content types only the first page is requested, and loadRange sends
        // nothing.
        for (type in listOf(ContentType.TESTS, ContentType.GAMES, ContentType.ITEMS_BY_COLLECTION)) {
            requests.clear()
            val results = ArrayList<List<ItemViewModel>>()
            val source = source(type, online = true)
            loadInitial(source, results)
            waitUntil("first page of $type") { results.size == 1 }
            loadRange(source, 15, results)
            // The count is checked right after loadRange, and only the initial request may be
            // recorded.
            assertEquals("$type", 1, requests.size)
        }
    }

    @Test
    fun offlineReadsTheDatabaseAndAnEmptyFirstPageReportsNoInternet() {
        // Every load here gets an empty page.
        page = emptyList()
        val errors = ArrayList<Throwable>()
        val results = ArrayList<List<ItemViewModel>>()
        // With no network, the source asks the database rather than the network.
        loadInitial(source(ContentType.NEW_BOOKS, online = false, errors), results)
        waitUntil("no-internet error") { errors.isNotEmpty() }
        assertEquals(SourceType.DB, requests.single().source)
        // An empty first page from the database reports an error whose message is the
        // INTERNET_NOT_AVAILABLE code, and no page is delivered.
        assertEquals(ErrorType.INTERNET_NOT_AVAILABLE.code, errors.single().message)
        assertTrue(results.isEmpty())
    }

    @Test
    fun listAsksOnlyForFiltersThatAreActiveAndChecked() {
        page = emptyList()
        // BOOK is active and checked, VIDEO is active but unchecked, and AUDIO is checked but
        // inactive; only BOOK meets both conditions.
        val filters = listOf(
            FilterTypeModel(FilterType.BOOK, 0, 0, active = true, checked = true),
            FilterTypeModel(FilterType.VIDEO, 0, 0, active = true, checked = false),
            FilterTypeModel(FilterType.AUDIO, 0, 0, active = false, checked = true)
        )
        // Arguments are positional, with id -1 and empty strings. Besides the recording
        // interactor, the network receiver, router, resources and settings are real; the rest are
        // null-answering proxies.
        val presenter = ItemsListPresenter(
            -1, ContentType.NEW_BOOKS, "", "", "", emptyList(), filters,
            stub { _, _ -> null }, interactor, stub { _, _ -> null }, stub { _, _ -> null }, network(online = true),
            Cicerone.create().router, ResourcesRepositoryImpl(context), stub { _, _ -> null }, Settings(context)
        )
        // Attaching a view starts the first page load, which the interactor proxy records.
        presenter.attachView(stub<ItemsListView> { _, _ -> null })
        waitUntil("first page request") { requests.isNotEmpty() }
        assertEquals(listOf(FilterType.BOOK), requests.single().filters)
        // The presenter's first request also uses pages of 15.
        assertEquals(15, requests.single().limit)
    }

    @Test
    fun filterRowsToggleOnlyWhenActiveAndCancelUnchecksAll() {
        val anyChecked = ArrayList<Boolean>()
        // The callback receives whether any filter is checked after a row is toggled.
        val adapter = ItemsFilterAdapter { anyChecked.add(it) }
        val filters = listOf(
            FilterTypeModel(FilterType.BOOK, R.string.catalog_filters, R.drawable.ic_catalog_more, active = true),
            FilterTypeModel(FilterType.VIDEO, R.string.catalog_filters, R.drawable.ic_catalog_more, active = false)
        )
        adapter.setData(filters)
        // A themed parent lets the row layout's theme attributes resolve when it is inflated.
        val parent = FrameLayout(ContextThemeWrapper(context, R.style.AppTheme))
        // One holder per filter, created and bound by hand in the way a RecyclerView does it.
        val rows = filters.indices.map { i -> adapter.onCreateViewHolder(parent, 0).also { adapter.onBindViewHolder(it, i) } }

        rows[0].itemView.performClick()
        rows[1].itemView.performClick()
        // Only the active row toggled, so the callback ran once, with true.
        assertEquals(listOf(true), anyChecked)
        assertTrue(filters[0].checked)
        assertFalse(filters[1].checked)

        // Cancelling clears `checked` on every model.
        adapter.cancelFilters()
        assertTrue(filters.none { it.checked })
    }
}
