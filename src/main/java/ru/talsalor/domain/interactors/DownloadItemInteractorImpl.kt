/*
 * Runs one download-then-unzip job per item and lets several screens watch it. observeProgress
 * creates and caches a published, not yet started Flowable for the item, and downloadItem connects
 * it. Screens register their own subscriptions under a tag, so that cancelDownload and the remove
 * methods can dispose them. All three maps are keyed by item id.
 */
package ru.talsalor.domain.interactors

import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.flowables.ConnectableFlowable
import ru.talsalor.data.model.presentation.ItemViewModel
import ru.talsalor.domain.common.ItemType
import ru.talsalor.domain.interactors.interfaces.DownloadItemInteractor
import ru.talsalor.domain.usecases.items.interfaces.DownloadItemUseCase
import ru.talsalor.domain.usecases.items.interfaces.UnzipItemUseCase
import ru.talsalor.other.ItemFilesUtils
import java.io.File
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

class DownloadItemInteractorImpl(
    private val downloadItemUseCase: DownloadItemUseCase,
    private val unzipItemUseCase: UnzipItemUseCase,
) : DownloadItemInteractor {

    private val observersList = ConcurrentHashMap<Int, ConnectableFlowable<Triple<Int, Float, String>>>()
    /**
     * Holds the connection returned by connect(); disposing it stops the shared upstream for every
     * subscriber of that item.
     */
    private val downloadList = ConcurrentHashMap<Int, Disposable>()
    /**
     * Weak references, so a screen's subscription can be garbage-collected without first being
     * removed here.
     */
    private val currentSubscribers = ConcurrentHashMap<Int, ConcurrentHashMap<String, WeakReference<Disposable>>>()

    override fun observeProgress(itemId: Int): ConnectableFlowable<Triple<Int, Float, String>> {
        observersList[itemId]?.let {
            return it
        } ?: run {
            // Unzip is subscribed only after the download completes, and publish() means nothing
            // runs until downloadItem connects.
            val observer = downloadItemUseCase.downloadItem(itemId).concatWith(unzipItemUseCase.execute(itemId)).publish()
            observersList[itemId] = observer
            return observer
        }
    }

    override fun downloadItem(itemId: Int) {
        if (downloadList[itemId] == null || downloadList[itemId]?.isDisposed == true) {
            // observeProgress must have been called for this id first, otherwise the !! throws. A
            // live connection is left alone, so repeated calls do not start a second download.
            downloadList[itemId] = observersList[itemId]!!.connect()
        }
    }

    override fun cancelDownload(itemId: Int) {
        if (downloadList[itemId] != null && downloadList[itemId]?.isDisposed == false) {
            downloadList[itemId]?.dispose()
        }
        currentSubscribers[itemId]?.forEach {
            it.value.get()?.apply {
                if (!isDisposed) {
                    dispose()
                }
            }
        }
    }

    override fun isItemDownloading(itemId: Int): Boolean {
        return downloadList[itemId] != null && downloadList[itemId]?.isDisposed == false
    }

    override fun isItemFileDownloaded(itemModel: ItemViewModel): Boolean {
        val folder = File(ItemFilesUtils.getItemFilesFolderPath(itemModel.id))
        return if (itemModel.type == ItemType.AUDIO) {
            // Audio counts as downloaded only when the folder holds as many entries as the item
            // has files; other types just need the folder to exist. Either way, an item still
            // downloading is reported as not downloaded.
            folder.isDirectory && folder.listFiles()?.size == itemModel.files.size && !isItemDownloading(itemModel.id)
        } else {
            folder.exists() && !isItemDownloading(itemModel.id)
        }
    }

    override fun addSubscription(
        itemId: Int,
        disposable: Disposable,
        screenTag: String
    ) {
        if (currentSubscribers[itemId] == null) {
            currentSubscribers[itemId] = ConcurrentHashMap()
        }
        // The first disposable registered for a screen tag is kept; later ones for the same tag
        // are ignored.
        if (currentSubscribers[itemId]?.containsKey(screenTag) == false) {
            currentSubscribers[itemId]?.set(screenTag, WeakReference(disposable))
        }
    }

    override fun removeSubscription(itemId: Int, screenTag: String) {
        currentSubscribers[itemId]?.get(screenTag)?.get()?.apply {
            if (!isDisposed) {
                dispose()
            }
        }
        currentSubscribers[itemId]?.remove(screenTag)
        // reset() returns a terminated or disposed connectable to a fresh state, so a later
        // downloadItem can connect it again.
        observersList[itemId]?.reset()
    }

    override fun subscriptionExistsForScreen(itemId: Int, screenTag: String): Boolean {
        return currentSubscribers[itemId]?.containsKey(screenTag) == true
    }

    override fun removeAllSubscriptionsForScreen(screenTag: String) {
        // Removes the tag from every item, disposing its subscription if it is still alive, then
        // drops item maps left empty.
        currentSubscribers.entries.removeAll {
            it.value.entries.removeAll { mapEntry ->
                mapEntry.value.get()?.takeIf { mapEntry.key == screenTag }?.apply {
                    if (!isDisposed) {
                        dispose()
                    }
                }
                mapEntry.key == screenTag
            }
            it.value.isEmpty()
        }
    }
}
