/*
 * Sets up the action buttons on an item's card: a main button that shows a price, a pending state,
 * or a download, cancel, read, listen or watch action, plus an optional wishlist toggle.
 * initButtons picks a branch from the build type and the item's price, purchased, pending and
 * isActive flags, then hands off to one private configure method. Buttons arrive as
 * WeakReferences, so every access calls get() again and does nothing once the view is gone.
 * Download state comes from DownloadItemInteractor, and a progress subscription is tracked both in
 * disposableManager and in the interactor under the item id and presenterTag. Click handlers
 * change purchased, pending and inWishlist on the shared ItemViewModel, so later calls see the
 * updated state.
 */
package ru.talsalor.other.util

import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageButton
import androidx.annotation.ColorInt
import com.google.android.material.button.MaterialButton
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import java.lang.ref.WeakReference
import org.jetbrains.anko.textColor
import ru.talsalor.TalsalorApp
import ru.talsalor.TalsalorBuildType
import ru.talsalor.BuildConfig
import ru.talsalor.R
import ru.talsalor.data.model.presentation.ItemViewModel
import ru.talsalor.domain.common.ItemType
import ru.talsalor.domain.interactors.interfaces.AnalyticsInteractor
import ru.talsalor.domain.interactors.interfaces.DownloadItemInteractor
import ru.talsalor.environment.receivers.NetworkStateReceiver
import ru.talsalor.extension.addTo
import ru.talsalor.extension.visible
import ru.talsalor.other.rx.DisposableManager

/**
 * Holds no state of its own; everything it works on comes from the arguments and the ItemViewModel
 * passed in.
 */
object UiUtil {

    fun initButtons(
        @ColorInt buttonColor: Int,
        itemData: ItemViewModel,
        downloadButton: WeakReference<MaterialButton>?,
        wishlistButton: WeakReference<MaterialButton>?,
        paramsButton: WeakReference<ImageButton>?,
        downloadItemInteractor: DownloadItemInteractor,
        buyBook: ((productId: String, onFinished: () -> Unit, onPurchased: (Boolean) -> Unit, disposableManager: DisposableManager) -> Unit)?,
        onPurchaseComplete: ((itemData: ItemViewModel, downloadButton: WeakReference<MaterialButton>, wishlistButton: WeakReference<MaterialButton>?, buyButtonFinished: Boolean, buyButtonEnabled: Boolean) -> Unit)?,
        putItemToPurchases: ((itemData: ItemViewModel) -> Unit)?,
        putItemToWishlist: ((itemData: ItemViewModel) -> Unit)?,
        removeItemFromWishlist: ((itemData: ItemViewModel) -> Unit)?,
        downloadBook: ((itemId: Int) -> Unit)?,
        openItem: ((item: ItemViewModel) -> Unit)?,
        needToSubscribe: Boolean,
        disposableManager: DisposableManager,
        networkStateReceiver: NetworkStateReceiver,
        analyticsInteractor: AnalyticsInteractor,
        updateProgress: ((totalProgress: Triple<Int, Float, String>) -> Unit)? = null,
        progressViewVisibility: ((Boolean) -> Unit)? = null,
        presenterTag: String,
        onSuccess: (() -> Unit)? = null,
        onError: ((message: String) -> Unit)? = null
    ) {
        // An id of -1 returns before either button is touched, so any text and listeners they
        // already had stay in place.
        if (itemData.id == -1) return
        if (downloadButton != null) {
            if ((BuildConfig.TALSALOR_BUILD_TYPE == TalsalorBuildType.RETAIL)) {
                // A paid item goes to the price or pending branches unless it is purchased and not
                // pending. For example, price 100, purchased false, pending false, isActive true
                // gives the purchase button. Price 0 always goes to download or read, even when
                // purchased is false.
                if ((itemData.price != 0) && (!itemData.purchased || itemData.pending)) {
                    if (itemData.pending) {
                        configurePendingButton(
                            buttonColor = buttonColor,
                            downloadButton = downloadButton,
                            itemData = itemData
                        )
                    } else {
                        // An inactive paid item still shows its price, but a click only reports an
                        // error.
                        if (!itemData.isActive) {
                            configureNotActiveButton(
                                buttonColor = buttonColor,
                                downloadButton = downloadButton,
                                itemData = itemData,
                                onError = onError
                            )
                        } else {
                            configurePurchaseButton(
                                buttonColor = buttonColor,
                                downloadButton = downloadButton,
                                wishlistButton = wishlistButton,
                                itemData = itemData,
                                onPurchaseComplete = onPurchaseComplete,
                                buyBook = buyBook,
                                disposableManager = disposableManager
                            )
                        }
                    }
                } else {
                    // Reached for free items and for purchased items that are not pending.
                    configureDownloadOrReadButton(
                        buttonColor = buttonColor,
                        downloadButton = downloadButton,
                        paramsButton = paramsButton,
                        itemModel = itemData,
                        downloadItemInteractor = downloadItemInteractor,
                        putItemToPurchases = putItemToPurchases,
                        removeItemFromWishlist = removeItemFromWishlist,
                        downloadBook = downloadBook,
                        openItem = openItem,
                        needToSubscribe = needToSubscribe,
                        networkStateReceiver = networkStateReceiver,
                        disposableManager = disposableManager,
                        analyticsInteractor = analyticsInteractor,
                        updateProgress = updateProgress,
                        progressViewVisibility = progressViewVisibility,
                        presenterTag = presenterTag,
                        onSuccess = onSuccess,
                        onError = onError
                    )
                }
            } else {
                // Non-retail builds skip the price and purchase checks and always get the download
                // or read button.
                configureDownloadOrReadButton(
                    buttonColor = buttonColor,
                    downloadButton = downloadButton,
                    paramsButton = paramsButton,
                    itemModel = itemData,
                    downloadItemInteractor = downloadItemInteractor,
                    putItemToPurchases = putItemToPurchases,
                    removeItemFromWishlist = removeItemFromWishlist,
                    downloadBook = downloadBook,
                    openItem = openItem,
                    needToSubscribe = needToSubscribe,
                    networkStateReceiver = networkStateReceiver,
                    disposableManager = disposableManager,
                    analyticsInteractor = analyticsInteractor,
                    updateProgress = updateProgress,
                    progressViewVisibility = progressViewVisibility,
                    presenterTag = presenterTag,
                    onSuccess = onSuccess,
                    onError = onError
                )
            }
        }
        // The wishlist button is set up whatever happened above, including when downloadButton is
        // null.
        if (wishlistButton != null) {
            configureWishlistButton(
                buttonColor,
                wishlistButton,
                itemData,
                putItemToWishlist,
                removeItemFromWishlist,
                disposableManager,
                analyticsInteractor
            )
        }

    }

    /**
     * Sets the label from the interactor's current state. A downloaded file comes first, then an
     * active download, then neither. It may start a progress subscription and installs a click
     * listener that checks the interactor again at click time instead of relying on the label.
     */
    private fun configureDownloadOrReadButton(
        @ColorInt buttonColor: Int,
        downloadButton: WeakReference<MaterialButton>,
        paramsButton: WeakReference<ImageButton>?,
        itemModel: ItemViewModel,
        downloadItemInteractor: DownloadItemInteractor,
        putItemToPurchases: ((itemModel: ItemViewModel) -> Unit)?,
        removeItemFromWishlist: ((itemData: ItemViewModel) -> Unit)?,
        downloadBook: ((itemId: Int) -> Unit)?,
        openItem: ((item: ItemViewModel) -> Unit)?,
        needToSubscribe: Boolean,
        networkStateReceiver: NetworkStateReceiver,
        disposableManager: DisposableManager,
        analyticsInteractor: AnalyticsInteractor,
        updateProgress: ((totalProgress: Triple<Int, Float, String>) -> Unit)? = null,
        progressViewVisibility: ((Boolean) -> Unit)? = null,
        presenterTag: String,
        onSuccess: (() -> Unit)? = null,
        onError: ((message: String) -> Unit)? = null
    ) {
        // Colours are applied only while the button is still alive; the later calls check the
        // reference again one by one.
        downloadButton.get()?.let {
            it.strokeColor = ColorStateList.valueOf(buttonColor)
            it.rippleColor = ColorStateList.valueOf(buttonColor)
            it.textColor = buttonColor
        }

        if (downloadItemInteractor.isItemFileDownloaded(itemModel)) {
            when (itemModel.type) {
                // VIDEO maps to watch, AUDIO and HYBRID to listen, and every other type to read.
                // The same mapping is repeated in the completion handler below.
                ItemType.VIDEO -> downloadButton.get()?.setText(R.string.watch_button)
                ItemType.AUDIO, ItemType.HYBRID -> downloadButton.get()?.setText(R.string.listen_button)
                else -> downloadButton.get()?.setText(R.string.read_button)
            }
        } else if (downloadItemInteractor.isItemDownloading(itemModel.id)) {
            downloadButton.get()?.setText(R.string.cancel_button)
        } else {
            downloadButton.get()?.setText(R.string.start_download_item_button)
        }


        // Without a subscription the label changes only through the clicks below, not through
        // download progress.
        if (needToSubscribe) {
            initDownloadSubscriber(
                downloadItemInteractor,
                downloadButton,
                itemModel,
                paramsButton,
                disposableManager,
                updateProgress,
                progressViewVisibility,
                presenterTag,
                onSuccess,
                onError
            )
        }


        downloadButton.get()?.setOnClickListener {
            //Тут может быть либо кнопка загрузки, либо кнопка открытия файла
            if (downloadItemInteractor.isItemFileDownloaded(itemModel)) {
                when (itemModel.type) {
                    // BOOK, DOCUMENT and HYBRID log a read event; all other types log a listen
                    // event. Each analytics call is fire-and-forget and tied to disposableManager.
                    ItemType.BOOK, ItemType.DOCUMENT, ItemType.HYBRID ->
                        analyticsInteractor.onReadBookButtonClicked(
                            itemModel.id,
                            itemModel.type.value,
                            itemModel.name
                        ).subscribe()
                            .addTo(disposableManager)
                    else -> {
                        analyticsInteractor.onListenBookButtonClicked(
                            itemModel.id,
                            itemModel.type.value,
                            itemModel.name
                        ).subscribe()
                            .addTo(disposableManager)
                    }
                }
                // The item is opened after the analytics event is subscribed; nothing opens if
                // openItem is null.
                openItem?.invoke(itemModel)
            } else if (downloadItemInteractor.isItemDownloading(itemModel.id)) {
                // The label is reset right away instead of waiting for the progress stream to
                // report the cancellation.
                downloadItemInteractor.cancelDownload(itemModel.id)
                downloadButton.get()?.setText(R.string.start_download_item_button)
            } else {
                // The analytics event is sent only when online, but downloadBook is invoked either
                // way.
                if (networkStateReceiver.isInternetAvailable()) analyticsInteractor.onDownloadButtonClicked(
                    itemModel.id,
                    itemModel.type.value,
                    itemModel.name
                )
                    .subscribe()
                    .addTo(disposableManager)
                downloadBook?.invoke(itemModel.id)
                // Switches to the cancel label before any progress has arrived, so a second click
                // will cancel.
                downloadButton.get()?.isEnabled = true
                downloadButton.get()?.setText(R.string.cancel_button)
            }
        }

    }

    /**
     * Subscribes to the item's progress stream on the io scheduler and delivers results on the
     * main thread. Progress, completion, cancellation and error each update the button. The
     * resulting disposable goes into disposableManager and is registered with the interactor under
     * the item id and presenterTag. After a cancellation or error it removes that registration and
     * calls itself again with the same arguments, so the item stays observed for a later download.
     */
    private fun initDownloadSubscriber(
        downloadItemInteractor: DownloadItemInteractor,
        downloadButton: WeakReference<MaterialButton>,
        itemModel: ItemViewModel,
        paramsButton: WeakReference<ImageButton>?,
        disposableManager: DisposableManager,
        updateProgress: ((totalProgress: Triple<Int, Float, String>) -> Unit)? = null,
        progressViewVisibility: ((Boolean) -> Unit)? = null,
        presenterTag: String,
        onSuccess: (() -> Unit)? = null,
        onError: ((message: String) -> Unit)? = null
    ) {
        // Each emission is a Triple; this code uses only the second value (progress) and the third
        // (progress type).
        downloadItemInteractor.observeProgress(itemModel.id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete {
                // On completion the button is re-enabled, labelled by type, the params button is
                // shown, the progress view is hidden and onSuccess fires.
                downloadButton.get()?.isEnabled = true
                when (itemModel.type) {
                    ItemType.VIDEO -> {
                        downloadButton.get()?.setText(R.string.watch_button)
                    }
                    ItemType.AUDIO, ItemType.HYBRID -> {
                        downloadButton.get()?.setText(R.string.listen_button)
                    }
                    else -> {
                        downloadButton.get()?.setText(R.string.read_button)
                    }
                }
                paramsButton?.get()?.visible = true
                progressViewVisibility?.invoke(false)
                onSuccess?.invoke()
            }
            .doOnCancel {
                // Runs when the downstream subscription is cancelled and restores the
                // start-download label.
                downloadButton.get()?.isEnabled = true
                downloadButton.get()
                    ?.setText(R.string.context_menu_start_download_item)
                // After a stop, the params button is shown only for wishlisted items.
                paramsButton?.get()?.visible = itemModel.inWishlist
                // The old registration is removed before the recursive call, which registers its
                // own new disposable under the same id and tag.
                downloadItemInteractor.removeSubscription(itemModel.id, presenterTag)
                initDownloadSubscriber(
                    downloadItemInteractor,
                    downloadButton,
                    itemModel,
                    paramsButton,
                    disposableManager,
                    updateProgress,
                    progressViewVisibility,
                    presenterTag,
                    onSuccess,
                    onError
                )
                // Hidden after the new subscription is set up, so the progress view is off while
                // the item waits for another download.
                progressViewVisibility?.invoke(false)
            }
            .subscribe(
                { totalProgress ->
                    downloadButton.get()?.isEnabled = true
                    // Every progress emission forces the cancel label and hides the params button,
                    // however the button looked before.
                    downloadButton.get()?.setText(R.string.cancel_button)
                    paramsButton?.get()?.visible = false
                    // Converts the raw value and passes the result to updateProgress.
                    calculateProgress(
                        itemData = itemModel,
                        progress = totalProgress.second,
                        progressType = totalProgress.third,
                        commitProgress = updateProgress
                    )
                    progressViewVisibility?.invoke(true)
                },
                { e ->
                    downloadButton.get()?.isEnabled = true
                    downloadButton.get()
                        ?.setText(R.string.context_menu_start_download_item)
                    paramsButton?.get()?.visible = itemModel.inWishlist
                    // Uses the same recovery as the cancellation path; in addition it reports the
                    // error and prints the stack trace.
                    downloadItemInteractor.removeSubscription(itemModel.id, presenterTag)
                    initDownloadSubscriber(
                        downloadItemInteractor,
                        downloadButton,
                        itemModel,
                        paramsButton,
                        disposableManager,
                        updateProgress,
                        progressViewVisibility,
                        presenterTag,
                        onSuccess,
                        onError
                    )
                    progressViewVisibility?.invoke(false)
                    // A null exception message is passed on as an empty string.
                    onError?.invoke(e.message.orEmpty())
                    e.printStackTrace()
                }).addTo(disposableManager)
            .also {
                // Here it is the value returned by addTo, which is registered with the interactor
                // after it has been added to disposableManager.
                downloadItemInteractor.addSubscription(itemModel.id, it, presenterTag)
            }
    }

    /**
     * Shows the price and, on click, starts a purchase through buyBook using the item's inAppId.
     * Of the two callbacks, onFinished reports with finished false, and onPurchased records the
     * outcome on itemData before reporting.
     */
    private fun configurePurchaseButton(
        @ColorInt buttonColor: Int,
        downloadButton: WeakReference<MaterialButton>,
        wishlistButton: WeakReference<MaterialButton>?,
        itemData: ItemViewModel,
        onPurchaseComplete: ((itemData: ItemViewModel, downloadButton: WeakReference<MaterialButton>, wishlistButton: WeakReference<MaterialButton>?, buyButtonFinished: Boolean, buyButtonEnabled: Boolean) -> Unit)?,
        buyBook: ((productId: String, onFinished: () -> Unit, onPurchased: (Boolean) -> Unit, disposableManager: DisposableManager) -> Unit)?,
        disposableManager: DisposableManager
    ) {
        downloadButton.get()?.let {
            it.strokeColor = ColorStateList.valueOf(buttonColor)
            it.rippleColor = ColorStateList.valueOf(buttonColor)
            it.textColor = buttonColor
        }
        downloadButton.get()?.isEnabled = true
        // For example, price 299 with currency "RUB" shows "299 ₽"; any other currency shows just
        // "299".
        var priceText: String = itemData.price.toString()
        if (itemData.currency == "RUB") priceText += " ₽"
        downloadButton.get()?.setText(priceText)
        downloadButton.get()?.setOnClickListener {
            // Disabled until one of the callbacks runs, which blocks repeated purchase clicks.
            downloadButton.get()?.isEnabled = false
            buyBook?.invoke(
                itemData.inAppId,
                {
                    //OnFinished
                    downloadButton.get()?.isEnabled = true
                    // Passes false for both buyButtonFinished and buyButtonEnabled.
                    onPurchaseComplete?.invoke(
                        itemData, downloadButton, wishlistButton, false, false
                    )
                },
                { isPending ->  //OnPurchased
                    if (isPending) {
                        itemData.purchased = false
                        downloadButton.get()?.isEnabled = false
                    } else {
                        itemData.purchased = true
                        downloadButton.get()?.isEnabled = true
                    }
                    // Storing pending and purchased on the shared model makes a later initButtons
                    // call take the pending or download branch.
                    itemData.pending = isPending

                    // Passes true as buyButtonFinished and isPending as buyButtonEnabled.
                    onPurchaseComplete?.invoke(
                        itemData, downloadButton, wishlistButton, true, isPending
                    )
                },
                disposableManager
            )
        }
    }

    /**
     * Applies the colours, disables the button and shows the pending label; no click listener is
     * set here.
     */
    private fun configurePendingButton(
        @ColorInt buttonColor: Int,
        downloadButton: WeakReference<MaterialButton>,
        itemData: ItemViewModel
    ) {
        downloadButton.get()?.let {
            it.strokeColor = ColorStateList.valueOf(buttonColor)
            it.rippleColor = ColorStateList.valueOf(buttonColor)
            it.textColor = buttonColor
        }

        downloadButton.get()?.isEnabled = false
        downloadButton.get()?.setText(R.string.pending_button)
    }

    /**
     * Shows the price in the same format as the purchase button and keeps the button enabled, but
     * a click only reports an error.
     */
    private fun configureNotActiveButton(
        @ColorInt buttonColor: Int,
        downloadButton: WeakReference<MaterialButton>,
        itemData: ItemViewModel,
        onError: ((message: String) -> Unit)? = null) {

        var priceText: String = itemData.price.toString()
        if (itemData.currency == "RUB") priceText += " ₽"
        downloadButton.get()?.setText(priceText)
        downloadButton.get()?.isEnabled = true
        downloadButton.get()?.setOnClickListener {
            // The message comes from the application's resources through TalsalorApp.instance, not
            // from the button's context.
            val message = TalsalorApp.instance.resources.getString(R.string.error_item_not_available)
            onError?.invoke(message)
        }
    }

    /**
     * Makes the button visible and labels it from inWishlist. A click toggles the flag and calls
     * this method again, which reapplies the colours and label and replaces the listener.
     */
    private fun configureWishlistButton(
        @ColorInt buttonColor: Int,
        wishlistButton: WeakReference<MaterialButton>,
        itemModel: ItemViewModel,
        putItemToWishlist: ((itemData: ItemViewModel) -> Unit)?,
        removeItemFromWishlist: ((itemData: ItemViewModel) -> Unit)?,
        disposableManager: DisposableManager,
        analyticsInteractor: AnalyticsInteractor
    ) {
        wishlistButton.get()?.let {
            it.strokeColor = ColorStateList.valueOf(buttonColor)
            it.rippleColor = ColorStateList.valueOf(buttonColor)
            it.textColor = buttonColor
        }
        wishlistButton.get()?.visibility = View.VISIBLE
        if (!itemModel.inWishlist) {
            wishlistButton.get()?.setText(R.string.add_to_wishlist_button)
        } else {
            wishlistButton.get()?.setText(R.string.remove_from_wishlist_button)
        }
        wishlistButton.get()?.setOnClickListener {
            if (!itemModel.inWishlist) {
                // The analytics event is sent only when an item is added, not when it is removed.
                analyticsInteractor.onAddToWishlistButtonClicked(
                    itemModel.id,
                    itemModel.type.value,
                    itemModel.name
                ).subscribe()
                    .addTo(disposableManager)
                putItemToWishlist?.invoke(itemModel)
                // The flag changes after the callback, so putItemToWishlist still sees inWishlist
                // as false.
                itemModel.inWishlist = true
            } else {
                removeItemFromWishlist?.invoke(itemModel)
                itemModel.inWishlist = false
            }
            // Refreshes the label for the new flag value and installs a fresh listener that reads
            // the updated model.
            configureWishlistButton(
                buttonColor,
                wishlistButton,
                itemModel,
                putItemToWishlist,
                removeItemFromWishlist,
                disposableManager,
                analyticsInteractor
            )
        }
    }


    /**
     * Maps a raw progress value onto the bar and passes it, with itemData.id and the type string,
     * to commitProgress.
     */
    private fun calculateProgress(
        itemData: ItemViewModel,
        progress: Float,
        progressType: String,
        commitProgress: ((totalProgress: Triple<Int, Float, String>) -> Unit)? = null
    ) {
        var resultProgress = progress
        // Hybrid items split the progress bar: type "0" fills the first half, type "1" the second
        if (itemData.type == ItemType.HYBRID) {
            // For example, raw 60 with type "0" becomes 30, which fits in the first half.
            if (progressType == "0") {
                resultProgress /= 2f
            } else if (progressType == "1") {
                // For example, raw 60 with type "1" becomes 60 / 2 + 50 = 80, which fits in the
                // second half.
                resultProgress = (resultProgress / 2f + 50f)
            } else {
                // Any other type string on a hybrid item resets the progress to 0.
                resultProgress = 0f
            }
        } else {
            // Non-hybrid items keep the raw value for types "0" and "1"; any other type gives 0.
            if (progressType != "0" && progressType != "1") {
                resultProgress = 0f
            }
        }
        // The id comes from itemData, not from the first value of the emitted Triple.
        commitProgress?.invoke(Triple(itemData.id, resultProgress, progressType))
    }
}
