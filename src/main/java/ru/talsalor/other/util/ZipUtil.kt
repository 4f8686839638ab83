/*
 * Extracts a zip archive into a target folder as a cancellable RxJava Flowable that reports
 * progress. unpackBook empties and recreates the folder and takes the total size from
 * calculateUnpackedZipFileSize. It then copies each entry in 2048-byte chunks, skipping entries
 * whose names contain backslashes or resolve outside the folder. Progress items and notifications
 * are throttled by MIN_REFRESH_PERIOD. On success the archive is deleted and the stream completes;
 * on cancellation the notification is removed.
 */
package ru.talsalor.other.util

import android.content.Context
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import java.io.File
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import ru.talsalor.environment.net.download.ProgressNotificator

object ZipUtil {
    /**
     * Minimum gap in milliseconds between two progress updates, so neither the stream nor the
     * notification gets one update per 2048-byte chunk.
     */
    private const val MIN_REFRESH_PERIOD: Long = 275

    /**
     * @param context to get the default file directory on SDCard
     * @param pathToZip   path to the archive, deleted after a successful unpacking
     * @param pathToUnzippedContentFolder   will be a new folder which will contain the unzipped structure
     */
    fun unpackBook(context: Context,
                   pathToZip: String,
                   pathToUnzippedContentFolder: String,
                   itemId: Int,
                   itemType: String,
                   itemName: String,
                   progressNotificator: ProgressNotificator
    ): Flowable<Triple<Int, Float, String>> {
        // LATEST backpressure keeps only the newest progress triple when the subscriber falls
        // behind; older progress values are obsolete anyway.
        return Flowable.create<Triple<Int, Float, String>>({ emitter ->

            var emitterCompleted = false
            var bytesRead: Int
            val outputFilePath = context.getExternalFilesDir(null)
            val folder = File(pathToUnzippedContentFolder)
            val unpackedFolder = folder.absolutePath + "/"
            // An existing folder is emptied first so files from an earlier unpack cannot mix with
            // the new content.
            if (folder.exists()) {
                FileUtils.clearFolder(folder)
            }
            folder.mkdirs()
            // Open the zip file
            val zipFile = ZipFile(pathToZip)
            try {
            val size = calculateUnpackedZipFileSize(zipFile)

            var totalBytesRead: Long = 0
            val buffer = ByteArray(2048)

            outputFilePath?.mkdir()

            // Iterate over the files in the zip file
            val files = zipFile.entries()

            reading@ while (files.hasMoreElements() && !emitter.isCancelled) {
                val entry = files.nextElement() as ZipEntry

                // skip entries with windows-style paths
                if (entry.name.contains("\\")) {
                    continue@reading
                }

                // skip entries that would land outside the target folder
                if (!File(folder, entry.name).canonicalPath.startsWith(folder.canonicalPath + File.separator)) {
                    // Canonical paths resolve any .. segments: with folder /a/book, an entry ../x
                    // becomes /a/x and is skipped. The appended separator also rejects a sibling
                    // such as /a/book2.
                    continue@reading
                }

                if (entry.isDirectory) {
                    // Create a new directory
                    val file = File(folder, entry.name)
                    file.mkdir()
                } else {
                    // Extract the file from the zip file
                    val f = File(folder, entry.name)
                    f.parentFile?.mkdirs()

                    val fos = FileOutputStream(f)

                    val input = zipFile.getInputStream(entry)

                    // Reset to zero for each file, so the first chunk of every file always
                    // produces an update.
                    var lastUpdateTime: Long = 0

                    // A new cancel action is set for each file entry, and RxJava disposes the
                    // previous one on replacement; the isCancelled guard makes that replacement do
                    // nothing, and emitterCompleted keeps a finished unpack from being deleted.
                    emitter.setCancellable {
                        if (!emitter.isCancelled || emitterCompleted) return@setCancellable

                        FileUtils.clearFolder(folder)
                        folder.delete()
                    }

                    while ((input.read(buffer).also { bytesRead = it }) != -1 && !emitter.isCancelled) {
                        fos.write(buffer, 0, bytesRead)
                        totalBytesRead += bytesRead.toLong()
                        // Clamped so progress never exceeds 1 when the bytes read run past the
                        // summed entry sizes.
                        totalBytesRead = if (totalBytesRead > size) size else totalBytesRead

                        if (!emitter.isCancelled) {
                            val currTime = System.currentTimeMillis()
                            // Example: size 10000 after 2048 bytes gives 0.2048, emitted as 20.48
                            // but passed to the notification unscaled.
                            val progress = totalBytesRead.toFloat() / size

                            if (currTime - lastUpdateTime >= MIN_REFRESH_PERIOD) {
                                emitter.onNext(Triple(
                                    itemId,
                                    progress * 100,
                                    "1"
                                ))
                                progressNotificator.showProgressNotification(
                                    itemId,
                                    itemType,
                                    itemName,
                                    progress,
                                    ProgressNotificator.Operation.UNPACKING
                                )
                                lastUpdateTime = currTime
                            }
                        }
                    }
                    // Both streams are closed here on the writing thread.
                    fos.close()
                    input.close()
                }
            }
            if (!emitter.isCancelled) {
                // The archive is removed only after the loop ran to the end without cancellation,
                // and the stream completes before the finish notification is shown.
                File(pathToZip).delete()
                emitterCompleted = true
                emitter.onComplete()
                progressNotificator.showFinishNotification(
                    itemId,
                    itemType,
                    itemName,
                    ProgressNotificator.Operation.UNPACKING
                )
            } else {
                progressNotificator.cancelNotification(itemId)
            }
            } finally {
                // Runs in finally so the archive is released even when extraction throws.
                zipFile.close()
            }

            unpackedFolder + "zip/"
        }, BackpressureStrategy.LATEST)
    }

    /**
     * Sums the uncompressed sizes of file entries only, so an archive holding just folders gives
     * 0.
     */
    private fun calculateUnpackedZipFileSize(zipFile: ZipFile): Long {
        var size = 0L
        val files = zipFile.entries()

        while (files.hasMoreElements()) {
            val entry = files.nextElement() as ZipEntry
            if (entry.isDirectory) continue

            size += entry.size
        }

        return size
    }

    interface UnzipFileListener {
        fun onUnzipCompleted(itemId: Int)
        fun onUnzipProgressUpdated(itemId: Int, progress: Float)
    }
}
