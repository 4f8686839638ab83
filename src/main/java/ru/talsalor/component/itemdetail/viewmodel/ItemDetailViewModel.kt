/*
 * Loads an item, its categories and its video progress for a detail screen and publishes each
 * result to its own LiveData. Each load runs its query off the main thread and switches back to
 * the main thread before it writes a value. Errors are passed to DebugUtil.printStackTrace, so
 * observers get no value for a failed load. Every subscription goes into one DisposableManager,
 * which onCleared disposes. The three loads do not depend on each other and may be called in any
 * order.
 */
package ru.talsalor.component.itemdetail.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.github.terrakok.cicerone.Router

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

import ru.talsalor.data.model.domain.ItemProgressModel
import ru.talsalor.data.model.presentation.CategoryModel
import ru.talsalor.data.model.presentation.ItemViewModel
import ru.talsalor.domain.common.ItemType
import ru.talsalor.domain.common.SourceType
import ru.talsalor.domain.interactors.interfaces.AnalyticsInteractor
import ru.talsalor.domain.interactors.interfaces.DownloadItemInteractor
import ru.talsalor.domain.interactors.interfaces.InventoryInteractor
import ru.talsalor.domain.interactors.interfaces.ProgressInteractor
import ru.talsalor.domain.interactors.interfaces.StatisticsInteractor
import ru.talsalor.domain.usecases.categories.interfaces.GetCategoriesForItemUseCase
import ru.talsalor.domain.usecases.items.interfaces.GetItemsByIdsUseCase
import ru.talsalor.environment.Settings
import ru.talsalor.environment.billing.BillingInteractor
import ru.talsalor.environment.receivers.NetworkStateReceiver
import ru.talsalor.extension.addTo
import ru.talsalor.other.item.interfaces.ItemScreenRouter
import ru.talsalor.other.rx.DisposableManager
import ru.talsalor.other.util.DebugUtil

class ItemDetailViewModel(
        val progressInteractor: ProgressInteractor,
        val analyticsInteractor: AnalyticsInteractor,
        private val getCategoriesForItemUseCase: GetCategoriesForItemUseCase,
        private val getItemsByIdsUseCase: GetItemsByIdsUseCase,
        val downloadItemInteractor: DownloadItemInteractor,
        val billingInteractor: BillingInteractor,
        val itemScreenRouter: ItemScreenRouter,
        val inventoryInteractor: InventoryInteractor,
        val networkStateReceiver: NetworkStateReceiver,
        val settings: Settings,
        val statisticsInteractor: StatisticsInteractor,
        val router: Router
) : ViewModel() {

    var isExoPlayerFullscreen = false
    /**
     * Collects the subscriptions from all three loads so that onCleared can dispose them together.
     */
    var disposableManager: DisposableManager = DisposableManager()
    /**
     * These fields are written with .value, which LiveData allows only on the main thread. That is
     * why each chain has observeOn(mainThread) before subscribe.
     */
    var liveItemModel = MutableLiveData<ItemViewModel>()
    var liveItemCategoryViewModels = MutableLiveData<List<CategoryModel>>()
    var liveProgress = MutableLiveData<ItemProgressModel>()

    fun getItemById(itemId: Int) {

        // When online, the item is requested from both network and database. When offline, it
        // comes from the database only.
        val sourceType =
                if (networkStateReceiver.isInternetAvailable()) SourceType.NET_AND_DB
                else SourceType.DB

        // The filter and first(listOf()) pair keeps only the first non-empty list. For example, if
        // the database emits an empty list and the network then emits [item], item is published.
        // If only empty lists arrive before completion, the fallback is an empty list, and the
        // check in the callback skips it.
        getItemsByIdsUseCase.execute(
                itemIds = listOf(itemId),
                sourceType = sourceType
        )
                .subscribeOn(Schedulers.io())
                .filter { it.isNotEmpty() }
                .first(listOf())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            if (it.isNotEmpty()) {
                                liveItemModel.value = it.first()
                            }
                        },
                        { DebugUtil.printStackTrace(it) }
                )
                .addTo(disposableManager)
    }

    fun getCategoriesForItem(categoryId: Int) {

        // Unlike getItemById, the online case here asks the network alone.
        val sourceType =
                if (networkStateReceiver.isInternetAvailable()) SourceType.NET
                else SourceType.DB

        // This load also takes the first non-empty list. Its empty fallback is still published, so
        // observers can receive an empty category list.
        getCategoriesForItemUseCase.execute(itemId = categoryId, sourceType = sourceType)
                .subscribeOn(Schedulers.io())
                .filter { it.isNotEmpty() }
                .first(listOf())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { liveItemCategoryViewModels.value = it },
                        { DebugUtil.printStackTrace(it) }
                )
                .addTo(disposableManager)
    }

    fun getProgress(itemId: Int) {
        // There is no first() here, so every non-empty emission updates liveProgress for as long
        // as the source keeps emitting.
        progressInteractor
                .getProgressForItem(itemId = itemId, itemType = ItemType.VIDEO)
                .subscribeOn(Schedulers.newThread())
                .filter { it.isNotEmpty() }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { if (it.isNotEmpty()) this.liveProgress.value = it.first() },
                        { DebugUtil.printStackTrace(it) }
                )
                .addTo(disposableManager)
    }

    override fun onCleared() {
        // Disposes the subscriptions of any loads still in flight.
        disposableManager.dispose()
    }
}
