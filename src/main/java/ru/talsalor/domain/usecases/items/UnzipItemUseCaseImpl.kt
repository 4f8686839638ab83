/*
 * Finishes a downloaded item by moving its temporary download into the item's files folder, or
 * unpacking it for hybrid items, and reports each result as a Flowable of Triple(itemId, progress,
 * code). execute loads the item and picks a branch by ItemType: video, audio, hybrid, or a plain
 * replace for any other type. The video, audio and plain-replace paths do their file work inside
 * fromCallable on a new thread and turn an IOException into code "5" instead of an error signal.
 * The hybrid path hands progress reporting to ZipUtil.unpackBook together with the shared
 * progressNotificator.
 */
package ru.talsalor.domain.usecases.items

import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.File
import java.io.IOException
import ru.talsalor.TalsalorApp
import ru.talsalor.domain.common.ItemType
import ru.talsalor.domain.repository.interfaces.local.ItemDbRepository
import ru.talsalor.domain.usecases.items.interfaces.UnzipItemUseCase
import ru.talsalor.environment.net.download.ProgressNotificator
import ru.talsalor.environment.net.download.getTempFilePath
import ru.talsalor.other.ItemFilesUtils
import ru.talsalor.other.util.DebugUtil
import ru.talsalor.other.util.FileUtils
import ru.talsalor.other.util.ZipUtil

// Progress types: "1" - unzipped, "3" - download error, "5" - unzip error
class UnzipItemUseCaseImpl(
    val itemDbRepository: ItemDbRepository,
    notificationChannelId: String,
    notificationChannelName: String,
    notificationChannelDescription: String
) : UnzipItemUseCase {

    /**
     * Built once per instance from the constructor's channel arguments and used only by the hybrid
     * unpack path.
     */
    private val progressNotificator = ProgressNotificator(notificationChannelId, notificationChannelName, notificationChannelDescription)

    /**
     * first(listOf()) takes only the first list emitted by the repository, or an empty list if it
     * completes without emitting, so at most one item is handled per call.
     */
    override fun execute(itemId: Int): Flowable<Triple<Int, Float, String>> {
        return itemDbRepository.getItemById(itemId)
            .subscribeOn(Schedulers.newThread())
            .first(listOf())
            .toFlowable()
            .flatMap { itemList ->
                when {
                    itemList.isNotEmpty() -> {
                        val item = itemList.first()
                        val type = ItemType.getEnumFromString(item.itemDbModel?.type)
                        when (type) {
                            ItemType.VIDEO -> {
                                // Uses -1 as the id when itemDbModel is null, and the first file
                                // model's name, or "", as the target file name.
                                replaceVideoFile(item.itemDbModel?.id ?: -1, item.fileModels.first().name ?: "")
                            }
                            ItemType.AUDIO -> {
                                val id = item.itemDbModel?.id ?: -1
                                replaceAudioFiles(id)
                            }
                            ItemType.HYBRID -> {
                                val id = item.itemDbModel?.id ?: -1
                                // This local type shadows the outer enum value and passes the raw
                                // type string on to unpackBook.
                                val type = item.itemDbModel?.type ?: ""
                                val name = item.itemDbModel?.name ?: ""
                                unzipHybrid(id, type, name)
                            }
                            else -> replaceFile(itemId).flatMap {
                                if (it.first == itemId && it.second == 0f && it.third == "3") {
                                    Flowable.just(Triple(itemId, 0f, "3"))
                                } else {
                                    Flowable.just(Triple(it.first, it.second, it.third))
                                }
                            }
                        }
                    }
                    else -> {
                        // No item found for itemId is reported with the unzip error code "5" and
                        // progress 0.
                        Flowable.just(Triple(itemId, 0f, "5"))
                    }
                }
            }
    }

    /**
     * Moves the temp download onto the item folder path itself rather than into a directory, after
     * deleting whatever already exists at that path.
     */
    private fun replaceFile(itemId: Int): Flowable<Triple<Int, Float, String>> {
        return Flowable.fromCallable {
            val documentFileFolder = File(ItemFilesUtils.getItemFilesFolderPath(itemId))
            val downloadedFile = File(getTempFilePath(TalsalorApp.instance, itemId))

            if (documentFileFolder.exists()) {
                documentFileFolder.delete()
            }
            val documentFile = File(ItemFilesUtils.getItemFilesFolderPath(itemId))

            try {
                FileUtils.moveFile(downloadedFile, documentFile)
            } catch (e: IOException) {
                DebugUtil.printStackTrace(e, hashMapOf(
                    "className" to (object {}.javaClass.enclosingClass?.name ?: ""),
                    "methodName" to (object {}.javaClass.enclosingMethod?.name ?: "")
                ))
                // A failed move becomes a normal emission with code "5", so the stream completes
                // rather than erroring.
                return@fromCallable Triple(itemId, 0f, "5")
            }
            return@fromCallable Triple(itemId, 100f, "1")
        }
            .subscribeOn(Schedulers.newThread())
    }

    /**
     * Creates the item folder if needed, then moves the single temp file into it under the given
     * name, for example name "a.mp4" lands as "a.mp4" in the folder.
     */
    private fun replaceVideoFile(itemId: Int, name: String): Flowable<Triple<Int, Float, String>> {
        return Flowable.fromCallable {
            val documentFileFolder = File(ItemFilesUtils.getItemFilesFolderPath(itemId))
            val downloadedFile = File(getTempFilePath(TalsalorApp.instance, itemId))

            if (!documentFileFolder.exists()) {
                documentFileFolder.mkdirs()
            }

            try {
                FileUtils.moveFileToDirectory(downloadedFile, documentFileFolder, name)
            } catch (e: IOException) {
                DebugUtil.printStackTrace(e, hashMapOf(
                    "className" to (object {}.javaClass.enclosingClass?.name ?: ""),
                    "methodName" to (object {}.javaClass.enclosingMethod?.name ?: "")
                ))
                return@fromCallable Triple(itemId, 0f, "5")
            }
            return@fromCallable Triple(itemId, 100f, "1")
        }
            .subscribeOn(Schedulers.newThread())
    }

    /**
     * Treats the temp path as a directory and moves each child into the item folder under its own
     * name.
     */
    private fun replaceAudioFiles(itemId: Int): Flowable<Triple<Int, Float, String>> {
        return Flowable.fromCallable {
            val documentFileFolder = File(ItemFilesUtils.getItemFilesFolderPath(itemId))

            if (!documentFileFolder.exists()) {
                documentFileFolder.mkdirs()
            }

            val downloadedPath = File(getTempFilePath(TalsalorApp.instance, itemId))
            // listFiles() returns null when the path is not a readable directory; then nothing is
            // moved and the method still reports "1".
            downloadedPath.listFiles()?.forEach {
                try {
                    FileUtils.moveFileToDirectory(it, documentFileFolder, it.name)
                } catch (e: IOException) {
                    DebugUtil.printStackTrace(e, hashMapOf(
                        "className" to (object {}.javaClass.enclosingClass?.name ?: ""),
                        "methodName" to (object {}.javaClass.enclosingMethod?.name ?: "")
                    ))
                    // Stops at the first failed move and returns "5", leaving any remaining files
                    // in the temp directory.
                    return@fromCallable Triple(itemId, 0f, "5")
                }
            }

            // Removes the temp directory only after all its children were moved out.
            if (downloadedPath.exists()) {
                downloadedPath.delete()
            }

            return@fromCallable Triple(itemId, 100f, "1")
        }
            .subscribeOn(Schedulers.newThread())
    }

    /**
     * Unlike the other branches, progress and errors come straight from unpackBook, which runs on
     * the io scheduler.
     */
    private fun unzipHybrid(itemId: Int, type: String, name: String): Flowable<Triple<Int, Float, String>> {
        return ZipUtil.unpackBook(
            TalsalorApp.instance,
            getTempFilePath(TalsalorApp.instance, itemId),
            ItemFilesUtils.getItemFilesFolderPath(itemId),
            itemId,
            type,
            name,
            progressNotificator
        )
            .subscribeOn(Schedulers.io())
            .doOnError {
                DebugUtil.printStackTrace(it, hashMapOf(
                    "className" to (object {}.javaClass.enclosingClass?.name ?: ""),
                    "methodName" to (object {}.javaClass.enclosingMethod?.name ?: "")
                ))
                // Clears and then deletes the item folder so a failed unpack leaves no partial
                // output. doOnError does not catch the error, so it still reaches the subscriber.
                val documentFileFolder = File(ItemFilesUtils.getItemFilesFolderPath(itemId))
                FileUtils.clearFolder(documentFileFolder)

                if (documentFileFolder.exists()) {
                    documentFileFolder.delete()
                }
            }
    }
}
