/*
 * Declares starting and cancelling downloads by item id, together with bookkeeping of Rx
 * subscriptions keyed by item id plus a screen tag. This lets one screen drop its own
 * subscriptions without touching another screen's.
 */
package ru.talsalor.domain.interactors.interfaces

import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.flowables.ConnectableFlowable

import ru.talsalor.data.model.presentation.ItemViewModel

interface DownloadItemInteractor {

	fun downloadItem(itemId: Int)

	fun cancelDownload(itemId: Int)

	fun removeSubscription(itemId: Int, screenTag: String)

	fun removeAllSubscriptionsForScreen(screenTag: String)

	fun isItemDownloading(itemId: Int): Boolean

	fun isItemFileDownloaded(itemModel: ItemViewModel): Boolean

	fun addSubscription(itemId: Int, disposable: Disposable, screenTag: String)

	fun subscriptionExistsForScreen(itemId: Int, screenTag: String): Boolean

	/**
	 * A ConnectableFlowable emits nothing until connect is called, so several subscribers can
	 * attach before progress starts flowing.
	 */
	fun observeProgress(itemId: Int): ConnectableFlowable<Triple<Int, Float, String>>
}
