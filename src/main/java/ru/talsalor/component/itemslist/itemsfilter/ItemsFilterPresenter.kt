/*
 * Fills the content filter form with filter types, taking them from the constructor list when it
 * is non-empty and otherwise fetching them from ItemsListInteractor, and keeps the fetched list in
 * filterTypes for later refreshes. All output goes through viewState, so it is queued even while
 * no view is attached.
 */
package ru.talsalor.component.itemslist.itemsfilter

import com.github.terrakok.cicerone.Router

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

import moxy.InjectViewState

import ru.talsalor.Screens
import ru.talsalor.data.model.domain.FilterTypeModel
import ru.talsalor.domain.common.ContentType
import ru.talsalor.domain.interactors.interfaces.AnalyticsInteractor
import ru.talsalor.domain.interactors.interfaces.ItemsListInteractor
import ru.talsalor.domain.repository.interfaces.local.ResourcesRepository
import ru.talsalor.environment.Settings
import ru.talsalor.environment.receivers.NetworkStateReceiver
import ru.talsalor.other.util.DebugUtil
import ru.talsalor.presentation.global.BasePresenter

@InjectViewState
class ItemsFilterPresenter(
    private val categoryId: Int,
    val contentType: ContentType,
    private var filterTypes: List<FilterTypeModel>,
    private val categoryName: String,
    private val subCategoryName: String,
    private val itemsListInteractor: ItemsListInteractor,
    private val networkStateReceiver: NetworkStateReceiver,
    private val router: Router,
    resourcesRepository: ResourcesRepository,
    analyticsInteractor: AnalyticsInteractor,
    settings: Settings
) : BasePresenter<ItemsFilterView>(
    resourcesRepository,
    analyticsInteractor,
    settings
) {

    /**
     * Moxy calls this once per presenter, not on every reattach, so a rotation replays the stored
     * filter commands instead of loading again.
     */
    override fun onFirstViewAttach() {
        super.onFirstViewAttach()

        loadFilters()
    }

    fun onRefreshSwiped() {
        loadFilters()
    }

    /**
     * exit() closes this form first, so replaceScreen swaps out the screen that was under it for
     * an items list with the chosen filters.
     */
    fun onAcceptClicked(filters: List<FilterTypeModel>) {
        router.exit()
        router.replaceScreen(
            screen = Screens.ItemsList(
                categoryId = categoryId,
                contentType = contentType,
                itemTypes = filters,
                categoryName = categoryName,
                subCategoryName = subCategoryName
            )
        )
    }

    override fun attachView(view: ItemsFilterView?) {
        super.attachView(view)
    }

    fun onBackPressed() {
        router.exit()
    }

    /**
     * Only tells the view to reset its selections; navigation is untouched and the form stays
     * open.
     */
    fun onCancelPressed() {
        viewState.cancelFilters()
    }

    /**
     * Progress is switched on before the branches and off in each of them, including the error
     * callback. The offline check comes first, so even cached filters are not shown without a
     * connection.
     */
    fun loadFilters() {
        viewState.showLoadProgress(true)
        if (!networkStateReceiver.isInternetAvailable()) {
            viewState.showInternetNotAvailableScreen(true)
            viewState.showLoadProgress(false)
        } else if (filterTypes.isNotEmpty()) {
            viewState.updateFilters(filterTypes)
            viewState.showInternetNotAvailableScreen(false)
            viewState.showLoadProgress(false)
        } else {
            itemsListInteractor.getFilterTypes(contentType, categoryId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    viewState.showInternetNotAvailableScreen(false)
                    filterTypes = it
                    viewState.updateFilters(it)
                    viewState.showLoadProgress(false)
                }) {
                    DebugUtil.printStackTrace(it)
                    viewState.showLoadProgress(false)
                }
                .connect()
        }
    }

}
