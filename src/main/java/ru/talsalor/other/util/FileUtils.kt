/*
 * Copies, moves, downloads and deletes files and reports free space. Methods marked @Synchronized
 * lock the shared FileUtils object, so those run one at a time across threads; moveFileToDirectory
 * and the space queries take no lock. loadFile opens an HTTP connection and hands its stream to
 * loadFileFromInputStream, which writes in 1024-byte chunks; the download path reports failure as
 * false instead of throwing.
 */
package ru.talsalor.other.util

import android.os.AsyncTask
import android.os.StatFs
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.nio.channels.FileChannel

object FileUtils {

    private val BOOK_COVERS = "book_covers"

    /**
     * Deletes contents depth-first so each subdirectory is emptied before its own delete, since
     * delete fails on a non-empty directory; the folder passed in is left in place. listFiles
     * returns null for a non-directory or an I/O error, and then nothing happens.
     */
    @Synchronized
    fun clearFolder(folder: File?) {
        if (folder == null) return

        val files = folder.listFiles() ?: return

        for (currentFile in files) {
            if (currentFile.isDirectory) {
                clearFolder(currentFile)
            }
            currentFile.delete()
        }
    }

    @Synchronized
    @Throws(IOException::class)
    fun copyFile(src: File, dst: File) {
        // Creates missing parent directories so the output stream can be opened.
        dst.parentFile?.mkdirs()

        FileInputStream(src).use { `in` ->
            FileOutputStream(dst).use { out ->
                // Transfer bytes from in to out
                `in`.copyTo(out, 1024)
            }
        }
    }

    /**
     * Streams the bytes of inputFile into the file at the path dir, and deletes inputFile only
     * after both streams are closed.
     */
    @Synchronized
    @Throws(IOException::class)
    fun moveFile(inputFile: File, dir: File) {
        FileInputStream(inputFile).use { `in` ->
            FileOutputStream(dir).use { out ->
                // Transfer bytes from in to out
                `in`.copyTo(out, 1024)
                out.flush()
            }
        }
        inputFile.delete()
    }

    @Throws(IOException::class)
    fun moveFileToDirectory(file: File, directory: File, name: String) {
        val out = File(directory, name)
        var input: FileChannel? = null
        var output: FileChannel? = null
        try {
            output = FileOutputStream(out).channel
            input = FileInputStream(file).channel
            val size = input!!.size()
            var position = 0L
            // transferTo may move fewer bytes than asked, so the loop resumes from the new
            // position; a non-positive count throws rather than looping forever. Example: size
            // 3000 with a first transfer of 2048 asks for 952 next.
            while (position < size) {
                val count = input.transferTo(position, size - position, output)
                if (count <= 0) throw IOException("Incomplete transfer")
                position += count
            }
            input.close()

            // Reached only after every byte was transferred, so on an exception the source file
            // stays.
            file.delete()
        } finally {
            input?.close()
            output?.close()
        }
    }

    fun megabytesAvailable(f: File): Float {
        val stat = StatFs(f.path)
        // Example: 4096-byte blocks times 256 available blocks is 1048576 bytes, which
        // megabytesAvailable reports as 1.0.
        val bytesAvailable = stat.blockSizeLong * stat.availableBlocksLong
        return bytesAvailable / (1024.toFloat() * 1024.toFloat())
    }

    fun bytesAvailable(f: File): Long {
        val stat = StatFs(f.path)
        return stat.blockSizeLong * stat.availableBlocksLong
    }

    @Synchronized
    fun loadFile(file: File, url: String, asyncTask: AsyncTask<*, *, *>?): Boolean {
        try {
            val connection = FirebasePerfUrlConnection.instrument(URL(url).openConnection()) as HttpURLConnection
            try {
                // Ten seconds to connect; any exception, including a timeout or an HTTP error on
                // reading the stream, turns into false.
                connection.connectTimeout = 10000
                return connection.inputStream.use { loadFileFromInputStream(file, it, asyncTask) }
            } finally {
                connection.disconnect()
            }
        } catch (e: Exception) {
            return false
        }

    }

    @Synchronized
    fun loadFileFromInputStream(file: File, input: InputStream, asyncTask: AsyncTask<*, *, *>?): Boolean {
        try {
            val stream = FileOutputStream(file)
            try {
                val buf = ByteArray(1024)
                while (true) {
                    val len = input.read(buf, 0, buf.size)
                    if (len < 0) {
                        break
                    }
                    stream.write(buf, 0, len)

                    // Checked after each chunk is written, so a cancelled task leaves a partial
                    // file and gets false.
                    if (asyncTask != null && asyncTask.isCancelled) {
                        return false
                    }
                }
                return true
            } catch (e: Exception) {
                return false
            } finally {
                try {
                    stream.close()
                } catch (e: IOException) {
                    DebugUtil.printStackTrace(e)
                }

            }
        } catch (e: Exception) {
            DebugUtil.printStackTrace(e)
            return false
        }

    }

}
