/*
 * Writes a bitmap to a file as PNG, creating any missing parent directories first. If the file
 * cannot be opened, it logs and returns. Otherwise the stream is flushed and closed in finally,
 * and errors are logged through DebugUtil rather than thrown.
 */
package ru.talsalor.other.drawing

import android.graphics.Bitmap
import ru.talsalor.other.util.DebugUtil
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

object DrawingUtils {

    fun saveBitmapToFile(bitmap: Bitmap, file: File) {
        file.parentFile?.mkdirs()
        var outputStream: FileOutputStream
        try {
            outputStream = FileOutputStream(file)
        } catch (e: FileNotFoundException) {
            DebugUtil.printStackTrace(e)
            return
        }

        try {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
        } catch (e: FileNotFoundException) {
            DebugUtil.printStackTrace(e)
        } finally {
            try {
                outputStream.flush()
                outputStream.close()
            } catch (e: IOException) {
                DebugUtil.printStackTrace(e)
            }
        }
    }

}
