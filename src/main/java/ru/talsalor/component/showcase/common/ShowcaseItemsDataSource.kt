/*
 * Feeds a paged list with showcase items, asking the interactor for slices by limit and offset and
 * picking the network source when the receiver reports internet, else the local database. Results
 * arrive on the main thread and go first to updateListener, then to the paging callback.
 * Subscriptions are added to disposableManager so their owner can dispose them, and interactor
 * errors reach onError through doOnError before the subscriber prints them.
 */
package ru.talsalor.component.showcase.common

import androidx.paging.PositionalDataSource
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import ru.talsalor.data.model.presentation.ItemViewModel
import ru.talsalor.domain.common.ContentType
import ru.talsalor.domain.common.FilterType
import ru.talsalor.domain.common.SourceType
import ru.talsalor.domain.interactors.interfaces.ItemsListInteractor
import ru.talsalor.environment.receivers.NetworkStateReceiver
import ru.talsalor.extension.addTo
import ru.talsalor.other.rx.DisposableManager
import ru.talsalor.other.util.DebugUtil
import ru.talsalor.presentation.global.ErrorType

class ShowcaseItemsDataSource(
    private val itemsListInteractor: ItemsListInteractor,
    private val contentType: ContentType,
    private val filterTypes: List<FilterType>,
    private val onError: (Throwable) -> Unit,
    private val id: Int = -1,
    private var searchQuery: String = "",
    private val disposableManager: DisposableManager,
    private val updateListener: (List<ItemViewModel>) -> Unit,
    private val networkStateReceiver: NetworkStateReceiver
) : PositionalDataSource<ItemViewModel>() {

    override fun loadRange(
        params: LoadRangeParams,
        callback: LoadRangeCallback<ItemViewModel>
    ) {
        // For collection items, tests and games this method does nothing and never calls the
        // callback, so those lists get only their initial page.
        if (contentType != ContentType.ITEMS_BY_COLLECTION && contentType != ContentType.TESTS && contentType != ContentType.GAMES) {
            // Network state is checked on every load, so pages of one list can come from different
            // sources if connectivity changes while scrolling.
            val sourceType = if (networkStateReceiver.isInternetAvailable()) SourceType.NET else SourceType.DB
            getItemsListContent(params.loadSize, params.startPosition, sourceType)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        updateListener(it)
                        callback.onResult(it)
                    },
                    { DebugUtil.printStackTrace(it) }
                )
                .addTo(disposableManager)
        }
    }

    override fun loadInitial(
        params: LoadInitialParams,
        callback: LoadInitialCallback<ItemViewModel>
    ) {
        // Read once and reused in the empty-result check, so the error chosen matches the source
        // that was actually queried.
        val isInternetAvailable = networkStateReceiver.isInternetAvailable()
        val sourceType = if (isInternetAvailable) SourceType.NET else SourceType.DB
        getItemsListContent(params.requestedLoadSize, params.requestedStartPosition, sourceType)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    // An empty first page reports INTERNET_NOT_AVAILABLE when offline and the
                    // content is not a my-collection type, else any other code, which the list
                    // shows as its empty screen. The callback is not invoked.
                    if (it.isEmpty()) {
                        if (!ContentType.isMyCollectionContentType(contentType) && !isInternetAvailable) {
                            onError(Throwable(ErrorType.INTERNET_NOT_AVAILABLE.code))
                        } else {
                            onError(Throwable(ErrorType.NO_ERROR.code))
                        }
                    } else {
                        updateListener(it)
                        // With placeholders the total count is the loaded size, e.g. 20 items
                        // gives onResult(items, 0, 20), so the list treats those 20 as all there
                        // is; without placeholders no count is given and later pages come through
                        // loadRange.
                        if (params.placeholdersEnabled) {
                            callback.onResult(it, 0, it.size)
                        } else {
                            callback.onResult(it, 0)
                        }
                    }
                },
                { DebugUtil.printStackTrace(it) }
            )
            .addTo(disposableManager)
    }

    private fun getItemsListContent(
        limit: Int,
        offset: Int,
        sourceType: SourceType
    ): Observable<List<ItemViewModel>> {
        // extraId receives id, which is -1 when none was given; on failure both loads report
        // through onError and never call the paging callback.
        return itemsListInteractor.getItemsListContent(
            limit = limit,
            offset = offset,
            extraId = id,
            searchQuery = searchQuery,
            contentType = contentType,
            sourceType = sourceType,
            filterTypes = filterTypes
        )
            .doOnError { onError(it) }
    }
}
