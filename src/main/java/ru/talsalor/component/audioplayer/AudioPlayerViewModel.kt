/*
 * Loads one audio item and its saved listening progress for the player, and publishes each through
 * LiveData on the main thread. Each loader runs its query off the main thread and adds its
 * subscription to its own DisposableManager. It disposes that manager after the first successful
 * result, and onCleared disposes both. The two loads are independent and may be called in either
 * order.
 */
package ru.talsalor.component.audioplayer

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

import ru.talsalor.data.model.domain.ItemProgressModel
import ru.talsalor.data.model.presentation.ItemViewModel
import ru.talsalor.domain.common.ItemType
import ru.talsalor.domain.common.SourceType
import ru.talsalor.domain.interactors.interfaces.AnalyticsInteractor
import ru.talsalor.domain.interactors.interfaces.ProgressInteractor
import ru.talsalor.domain.usecases.items.interfaces.GetItemsByIdsUseCase
import ru.talsalor.environment.Settings
import ru.talsalor.environment.offer.interfaces.SingleCorporateOfferDetails
import ru.talsalor.extension.addTo
import ru.talsalor.other.rx.DisposableManager
import ru.talsalor.other.util.DebugUtil

class AudioPlayerViewModel(
    val progressInteractor: ProgressInteractor,
    private val getItemsByIdsUseCase: GetItemsByIdsUseCase,
    val analyticsInteractor: AnalyticsInteractor,
    val offerDetailsManager: SingleCorporateOfferDetails,
    val settings: Settings,
) : ViewModel() {

    private var itemDisposables = DisposableManager()
    private var progressDisposables = DisposableManager()

    var liveItemModel = MutableLiveData<ItemViewModel>()
    /**
     * Nullable, so every write below goes through a safe call. If this is set to null, later
     * progress results are silently dropped.
     */
    var liveItemProgressModel: MutableLiveData<ItemProgressModel>? = MutableLiveData<ItemProgressModel>()

    fun getProgress(itemId: Int) {
        progressInteractor.getProgressForItem(itemId, ItemType.AUDIO)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    if (it.isNotEmpty()) {
                        // Only the first entry of the returned list is used, and any further
                        // entries are ignored.
                        liveItemProgressModel?.value = it.first()
                    } else {
                        // No saved progress yet: start from an empty one
                        liveItemProgressModel?.value =
                            ItemProgressModel(
                                itemId = itemId,
                                itemType = ItemType.AUDIO.value,
                                updatedAt = System.currentTimeMillis() / 1000,
                            )
                    }
                    // Disposes the manager that this subscription was added to, ending it once its
                    // single result has been delivered. The error path below does not do this.
                    progressDisposables.dispose()
                },
                {
                    DebugUtil.printStackTrace(it)
                    // On failure, the same empty progress is posted as when nothing is saved, so
                    // observers still get a starting point. updatedAt is in whole seconds, so
                    // 1700000000123 ms becomes 1700000000.
                    liveItemProgressModel?.value =
                        ItemProgressModel(
                            itemId = itemId,
                            itemType = ItemType.AUDIO.value,
                            updatedAt = System.currentTimeMillis() / 1000,
                        )
                },
            ).addTo(progressDisposables)
    }


    fun getItemById(itemId: Int) {
        // filter drops empty lists, and first(emptyList()) takes the first non-empty one. It emits
        // an empty list only if the stream completes without one, and the check below guards that
        // case.
        getItemsByIdsUseCase.execute(listOf(itemId), SourceType.DB_AND_NET)
            .subscribeOn(Schedulers.newThread())
            .filter { it.isNotEmpty() }
            .first(emptyList())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    if (it.isNotEmpty()) {
                        liveItemModel.value = it.first()
                    }
                    itemDisposables.dispose()
                },
                { DebugUtil.printStackTrace(it) },
            )
            .addTo(itemDisposables)
    }

    override fun onCleared() {
        itemDisposables.dispose()
        progressDisposables.dispose()
    }
}
