/*
 * Loads one item by id for the mini player and publishes it through LiveData. The source depends
 * on the network: network and database when the internet is available, otherwise the database
 * only. The result arrives on the main thread, and only the first non-empty list is used.
 * Subscriptions are collected in a DisposableManager, which is disposed after a result or when the
 * view model is cleared.
 */
package ru.talsalor.component.miniplayer

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import ru.talsalor.data.model.presentation.ItemViewModel
import ru.talsalor.domain.common.SourceType
import ru.talsalor.domain.usecases.items.interfaces.GetItemsByIdsUseCase
import ru.talsalor.environment.Settings
import ru.talsalor.environment.receivers.NetworkStateReceiver
import ru.talsalor.extension.addTo
import ru.talsalor.other.item.interfaces.ItemScreenRouter
import ru.talsalor.other.rx.DisposableManager
import ru.talsalor.other.util.DebugUtil

class MiniPlayerViewModel(
    private val getItemsByIdsUseCase: GetItemsByIdsUseCase,
    val settings: Settings,
    val itemScreenRouter: ItemScreenRouter,
    val networkStateReceiver: NetworkStateReceiver
) : ViewModel() {
    private val compositeDisposable: DisposableManager = DisposableManager()
    /**
     * MiniPlayer observes this value; it is set only from the success callback on the main thread.
     */
    internal var liveItemModel: MutableLiveData<ItemViewModel> = MutableLiveData()

    fun getItemById(itemId: Int) {
        val sourceType: SourceType = if (networkStateReceiver.isInternetAvailable()) SourceType.NET_AND_DB else SourceType.DB
        // Empty emissions are dropped, and first(emptyList()) takes the first non-empty list or
        // emits an empty list if the stream completes without one. With emissions [] and then
        // [item] the callback gets [item].
        val disposable: Disposable = getItemsByIdsUseCase.execute(listOf(itemId), sourceType)
            .subscribeOn(Schedulers.newThread())
            .filter { it.isNotEmpty() }
            .first(emptyList())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { itemModels: List<ItemViewModel> ->
                    if (itemModels.isNotEmpty()) liveItemModel.value = itemModels.first()
                    compositeDisposable.dispose()
                },
                { throwable: Throwable ->
                    DebugUtil.printStackTrace(throwable)
                }
            )
        disposable.addTo(compositeDisposable)
    }

    override fun onCleared() {
        compositeDisposable.dispose()
    }
}
