/*
 * Refreshes the account's data in the background and reports success or failure to an optional
 * callback on the Android main thread. execute picks a group of Completable sources by update type
 * and runs it on the io scheduler. It keeps the latest subscription in updateDisposable and
 * detaches the previous one from disposableManager first. Sources in a group are merged with
 * delayed errors, so each runs to its end and any failure yields false.
 */
package ru.talsalor.domain.interactors

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import ru.talsalor.domain.common.SourceType
import ru.talsalor.domain.interactors.interfaces.ProgressInteractor
import ru.talsalor.domain.interactors.interfaces.UpdateAccountInteractor
import ru.talsalor.domain.repository.interfaces.net.UserNetRepository
import ru.talsalor.domain.usecases.bookmarks.interfaces.UpdateBookmarksUseCase
import ru.talsalor.domain.usecases.features.interfaces.GetFeatureToggleListUseCase
import ru.talsalor.domain.usecases.inventory.interfaces.UpdateInventoryUseCase
import ru.talsalor.domain.usecases.items.interfaces.RefreshItemsUseCase
import ru.talsalor.domain.usecases.notes.interfaces.UpdateNotesUseCase
import ru.talsalor.domain.usecases.offers.interfaces.GetOfferUseCase
import ru.talsalor.domain.usecases.token.interfaces.RegisterPushTokenUseCase
import ru.talsalor.domain.usecases.wishlist.interfaces.UpdateWishlistUseCase
import ru.talsalor.environment.Settings
import ru.talsalor.extension.addTo
import ru.talsalor.extension.asUseCaseResult
import ru.talsalor.extension.removeFrom
import ru.talsalor.other.rx.DisposableManager

class UpdateAccountInteractorImpl(
    private val userNetRepository: UserNetRepository,
    private val updateInventoryUseCase: UpdateInventoryUseCase,
    private val updateWishlistUseCase: UpdateWishlistUseCase,
    private val updateBookmarksUseCase: UpdateBookmarksUseCase,
    private val updateNotesUseCase: UpdateNotesUseCase,
    private val progressInteractor: ProgressInteractor,
    private val refreshItemsUseCase: RefreshItemsUseCase,
    private val registerPushTokenUseCase: RegisterPushTokenUseCase,
    private val getOfferUseCase: GetOfferUseCase,
    private val getFeatureToggleListUseCase: GetFeatureToggleListUseCase,
    private val isRetail: Boolean,
    private val settings: Settings,
) : UpdateAccountInteractor {

    /**
     * Subscription of the most recent update; replaced on each execute call that gets past the
     * account check.
     */
    private var updateDisposable: Disposable? = null
    private val disposableManager = DisposableManager()

    override fun execute(
        updateType: UpdateAccountInteractor.UpdateType,
        refreshItems: Boolean,
        result: ((isSuccess: Boolean) -> Unit)?,
    ) {
        // A non-retail app with no stored account user skips every update yet reports success:
        // result(true) is called with no network request.
        if (settings.accountUser == null && !isRetail) {
            result?.invoke(true)
            return
        }

        // Detaches the earlier update's subscription before the new one is stored, so only the
        // latest request stays tracked here.
        updateDisposable?.removeFrom(disposableManager)
        updateDisposable = when (updateType) {
            UpdateAccountInteractor.UpdateType.UPDATE_ALL -> updateAll(refreshItems)
            UpdateAccountInteractor.UpdateType.UPDATE_INVENTORY_AND_WISHLIST -> updateInventoryAndWishlist()
            UpdateAccountInteractor.UpdateType.UPDATE_BOOKMARKS_AND_NOTES -> updateBookmarksAndNotes()
            UpdateAccountInteractor.UpdateType.UPDATE_PROFILE -> updateProfile()
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    // Completion maps to true; any error, including one held back by a merged
                    // source, maps to false.
                    result?.invoke(true)
                },
                {
                    result?.invoke(false)
                },
            )
            .addTo(disposableManager)
    }

    /**
     * All ten sources are subscribed together, and mergeArrayDelayError holds errors until every
     * one has ended. With refreshItems false, the item refresh slot is an already completed
     * source.
     */
    private fun updateAll(refreshItems: Boolean): Completable =
        Completable.mergeArrayDelayError(
            updateOfferSettings(),
            updateFeatureToggleList(),
            updateProfile(),
            updateInventoryUseCase.execute(),
            updateWishlistUseCase.execute(),
            updateBookmarksUseCase.execute(),
            updateNotesUseCase.execute(),
            progressInteractor.getAllProgress(SourceType.DB_AND_NET).ignoreElement(),
            registerPushTokenUseCase.execute(),
            if (refreshItems) refreshItemsUseCase.execute() else Completable.complete(),
        )

    private fun updateInventoryAndWishlist(): Completable =
        Completable.mergeArrayDelayError(
            updateInventoryUseCase.execute(),
            updateWishlistUseCase.execute(),
        )

    private fun updateBookmarksAndNotes(): Completable =
        Completable.mergeArrayDelayError(
            updateBookmarksUseCase.execute(),
            updateNotesUseCase.execute(),
        )

    private fun updateProfile(): Completable {
        // The token is read when this Completable is built, not when it is subscribed, so the
        // check reflects settings at the execute call.
        val token = settings.accountUser?.token
        return when {
            token.isNullOrBlank() -> {
                // A null or blank token clears the stored user at once, during assembly, and no
                // request is made.
                settings.accountUser = null
                Completable.complete()
            }

            else -> {
                // Errors become an empty list, so a failed profile fetch completes normally and
                // never turns the caller's result false.
                userNetRepository.getProfile()
                    .subscribeOn(Schedulers.io())
                    .onErrorReturnItem(emptyList())
                    .map {
                        // Only the first profile is stored; an empty list, including one produced
                        // by an error, leaves the stored user unchanged.
                        if (it.isNotEmpty()) {
                            settings.accountUser = it.first()
                        }

                        it
                    }.ignoreElement()
            }
        }
    }

    /**
     * The current offer id goes in as a string; the use case's value is dropped and only its
     * completion or error reaches the merge.
     */
    private fun updateOfferSettings(): Completable =
        getOfferUseCase.execute(
            settings.currentOfferModel?.id?.toString().orEmpty(),
            GetOfferUseCase.ActionType.UPDATE_CURRENT_OFFER,
        ).asUseCaseResult()
            .ignoreElement()

    private fun updateFeatureToggleList(): Completable =
        getFeatureToggleListUseCase.execute().asUseCaseResult().ignoreElement()
}
