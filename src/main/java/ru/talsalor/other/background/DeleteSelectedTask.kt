/*
 * Deletes the on-disk folders of a list of item ids on a background thread. If one of those items
 * was the last one played, it also clears the saved playback state and hides the mini player. The
 * progress callback gets true before the work starts. When the work is done, the main thread runs
 * the reset, then the progress callback with false, then onCompleteListener, in that order.
 */
package ru.talsalor.other.background

import android.os.AsyncTask
import ru.talsalor.component.miniplayer.impls.AudioMiniPlayer
import ru.talsalor.domain.common.ItemType
import ru.talsalor.environment.Settings
import ru.talsalor.other.ItemFilesUtils
import ru.talsalor.other.util.FileUtils
import java.io.File

class DeleteSelectedTask(private val settings: Settings,
                         private val filesDirPath: String?,
                         private val itemsToDelete: ArrayList<Int>,
                         private val updateProgressBar: ((Boolean) -> ((Boolean) -> Unit))?,
                         private val cancelNotification: (() -> Unit)?,
                         private var onCompleteListener: (() -> Unit)? = null): AsyncTask<Void, Void, Void>() {

    override fun onPreExecute() {
        super.onPreExecute()
        updateProgressBar?.invoke(true)
    }

    override fun doInBackground(vararg params: Void?): Void? {
        for (itemId in itemsToDelete) {
            // remove the folder that stores the item's files
            val path = ItemFilesUtils.getItemFilesFolderPath(itemId)
            val itemFilesFolder = File(path)
            // A missing item-files folder also skips the www cleanup for that id, because continue
            // ends the whole iteration.
            if (!itemFilesFolder.exists()) {
                continue
            }
            // The folder is emptied first because File.delete removes only empty directories.
            FileUtils.clearFolder(itemFilesFolder)
            itemFilesFolder.delete()

            // remove the item's folder under www
            val dirPath = filesDirPath ?: continue
            val itemWwwFolder = File("$dirPath/www/item_$itemId")
            if (itemWwwFolder.exists()) {
                FileUtils.clearFolder(itemWwwFolder)
                itemWwwFolder.delete()
            }
        }
        return null
    }

    override fun onPostExecute(result: Void?) {
        super.onPostExecute(result)
        resetMiniPlayerSettings()
        updateProgressBar?.invoke(false)
        onCompleteListener?.invoke()
    }

    private fun resetMiniPlayerSettings() {
        // The reset runs if the list holds either the last item id or the last-opened id for the
        // current last type. It stores -1 as the "none" value and UNKNOWN as the type.
        if (itemsToDelete.contains(settings.lastItemId) ||
            itemsToDelete.contains(settings.getLastOpenedItemIdForType(settings.lastItemType))) {
            settings.putLastOpenedItemIdForType(settings.lastItemType, -1)
            settings.saveLastItemType(ItemType.UNKNOWN)
            settings.saveLastItemId(-1)
            settings.saveLastMusicFilePosition(-1)

            // This runs on the main thread, because it is called from onPostExecute.
            AudioMiniPlayer.hideMiniPlayer()
            cancelNotification?.invoke()
        }
    }

}
