/*
 * Loads the category list off the main thread and drives the categories screen. Each load first
 * hides the no-internet screen and shows refresh progress. On the main thread it then shows the
 * list, or, for an empty list or an error, shows the no-internet screen only when
 * NetworkStateReceiver reports no connection. Loading starts on the first view attach and runs
 * again on each refresh swipe. Category clicks go to analytics and lead to the items list screen
 * through the Router.
 */
package ru.talsalor.component.categories

import com.github.terrakok.cicerone.Router
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import moxy.InjectViewState
import ru.talsalor.Screens
import ru.talsalor.domain.common.ContentType
import ru.talsalor.domain.interactors.interfaces.AnalyticsInteractor
import ru.talsalor.domain.repository.interfaces.local.ResourcesRepository
import ru.talsalor.domain.usecases.categories.interfaces.GetAllCategoriesUseCase
import ru.talsalor.environment.Settings
import ru.talsalor.environment.analytics.CategoryClick
import ru.talsalor.environment.receivers.NetworkStateReceiver
import ru.talsalor.other.util.DebugUtil
import ru.talsalor.presentation.global.BasePresenter

@InjectViewState
class CategoriesPresenter(
        private val getAllCategoriesUseCase: GetAllCategoriesUseCase,
        private val router: Router,
        private val networkStateReceiver: NetworkStateReceiver,
        resourcesRepository: ResourcesRepository,
        analyticsInteractor: AnalyticsInteractor,
        settings: Settings
) : BasePresenter<CategoriesView>(resourcesRepository, analyticsInteractor, settings) {

    /**
     * This holds the latest load, so only one subscription is tracked at a time.
     */
    private var categoriesDisposable: Disposable? = null

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()

        loadAndShowCategories()
    }

    fun onRefreshSwiped() =
            loadAndShowCategories()

    private fun loadAndShowCategories() {

        viewState.showInternetNotAvailableScreen(false)
        viewState.showRefreshProgress(true)

        // The previous load is passed to disconnect before a new one takes its place.
        categoriesDisposable?.disconnect()

        categoriesDisposable = getAllCategoriesUseCase.execute()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ list ->

                    viewState.showRefreshProgress(false)

                    // An empty result does not clear the grid, because showCategories is not
                    // called and the categories shown before remain. With internet present the
                    // no-internet screen stays hidden.
                    if (list.isNotEmpty()) {
                        viewState.showInternetNotAvailableScreen(false)

                        viewState.showCategories(list, ::onCategoryClick)
                    } else {
                        if (networkStateReceiver.isInternetAvailable()) {
                            viewState.showInternetNotAvailableScreen(false)
                        } else {
                            viewState.showInternetNotAvailableScreen(true)
                        }
                    }

                }, { error ->

                    if (networkStateReceiver.isInternetAvailable()) {
                        viewState.showInternetNotAvailableScreen(false)
                    } else {
                        viewState.showInternetNotAvailableScreen(true)
                    }

                    // On error the progress is hidden last, after the no-internet decision and the
                    // stack trace. The success branch hides it first.
                    DebugUtil.printStackTrace(error)

                    viewState.showRefreshProgress(false)

                })
                .connect()


    }

    fun onCategoryClick(id: Int, contentType: ContentType, title: String) {
        // The analytics call is subscribed without handlers, and navigation does not wait for it.
        analyticsInteractor.onCategoryClick(CategoryClick.FROM_CATALOG, id).subscribe().connect()

        // The click's title is passed on as categoryName.
        router.navigateTo(Screens.ItemsList(id, contentType, categoryName = title))
    }

    fun onBackPressed(): Boolean {
        return false
    }

}
