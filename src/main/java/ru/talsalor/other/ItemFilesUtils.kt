/*
 * Estimates whether external app storage can hold an item download, and builds or deletes each
 * item's file folder. Paths depend on the external files directory, which can be absent.
 */
package ru.talsalor.other

import android.content.Context
import android.os.Environment
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.File
import ru.talsalor.TalsalorApp
import ru.talsalor.data.model.domain.ItemModel
import ru.talsalor.domain.common.ItemType
import ru.talsalor.other.util.FileUtils

object ItemFilesUtils {

    /**
     * These are per-type safety margins in bytes, added on top of the summed file sizes.
     */
    private const val ADDITIONAL_SPACE_FOR_BOOK = 20_000_000L
    private const val ADDITIONAL_SPACE_FOR_AUDIO = 100_000_000L
    private const val ADDITIONAL_SPACE_FOR_COURSE = 100_000_000L
    private const val ADDITIONAL_SPACE_FOR_DOCUMENT = 10_000_000L
    private const val ADDITIONAL_SPACE_FOR_VIDEO = 50_000_000L
    private const val ADDITIONAL_SPACE_FOR_HYBRID = 500_000_000L

    /**
     * The second value of the result is the needed bytes minus the free bytes, so it is positive
     * when space is short. For example, a VIDEO item with 30,000,000 bytes of files needs
     * 80,000,000. With 200,000,000 bytes free, the result is (true, -120,000,000).
     */
    fun freeSpaceForItemAvailable(itemModel: ItemModel): Pair<Boolean, Long> {
        var neededBytesCountToDownload = 0L
        itemModel.fileModels.forEach {
            neededBytesCountToDownload += it.size
        }
        val itemType = ItemType.getEnumFromString(itemModel.itemDbModel?.type)
        neededBytesCountToDownload += when (itemType) {
            ItemType.BOOK -> ADDITIONAL_SPACE_FOR_BOOK
            ItemType.HYBRID -> ADDITIONAL_SPACE_FOR_HYBRID
            ItemType.DOCUMENT -> ADDITIONAL_SPACE_FOR_DOCUMENT
            ItemType.AUDIO -> ADDITIONAL_SPACE_FOR_AUDIO
            ItemType.COURSE -> ADDITIONAL_SPACE_FOR_COURSE
            ItemType.VIDEO -> ADDITIONAL_SPACE_FOR_VIDEO
            else -> ADDITIONAL_SPACE_FOR_BOOK
        }
        val checkFreeSpace = checkFreeSpace(itemModel, TalsalorApp.getInstance())
        return Pair(
            first = neededBytesCountToDownload < checkFreeSpace,
            second = neededBytesCountToDownload - checkFreeSpace
        )
    }

    private fun checkFreeSpace(itemModel: ItemModel, context: Context): Long {
        // When no external directory exists, zero free bytes makes any download report as not
        // fitting.
        val path = context.getExternalFilesDir(null) ?: return 0L
        return FileUtils.bytesAvailable(path)
    }

    fun getItemFilesFolderPath(itemId: Int): String {
        // An empty path is returned whenever storage is not mounted or has no app directory.
        if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED) return ""
        val path = TalsalorApp.getInstance().getExternalFilesDir(null) ?: return ""
        val pathOneBook = "$path/item_${itemId}"
        return pathOneBook
    }

    fun removeItemFiles(itemId: Int): Single<Boolean> {
        return Single.fromCallable {
            val itemFolder = File(getItemFilesFolderPath(itemId))
            if (itemFolder.exists()) {
                // The contents are cleared first because File.delete cannot remove a non-empty
                // directory. The Single then emits delete's result, or false when nothing exists.
                if (!itemFolder.isFile) FileUtils.clearFolder(itemFolder)
                itemFolder.delete()
            } else {
                false
            }
        }.subscribeOn(Schedulers.newThread())
    }
}
