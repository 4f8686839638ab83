package io.jaldafen.android.core.util.files.download_files

import android.net.Uri
import io.jaldafen.android.core.main.CarrotInternal
import io.zaldara.cqandroid_lib.network.responses.messages.MessagesResponse
import java.io.File

/**
 * Attachments already downloaded to the device (files/carrot_downloads/<name of the url>).
 */
object DownloadUtil {
    private const val DOWNLOADS_DIR = "carrot_downloads"

    /**
     * Points each attachment whose file is on the device at the local copy; the others keep
     * their url.
     */
    @JvmStatic
    fun replaceFilesLocalUrl(response: MessagesResponse): MessagesResponse {
        response.data?.forEach { message ->
            message.attachments?.forEach { attachment ->
                val local = attachment.url?.let { localFile(it) }
                if (local != null && local.exists()) attachment.url = local.absolutePath
            }
        }
        return response
    }

    /**
     * Where the file of the url is kept on the device.
     */
    @JvmStatic
    fun localFile(url: String): File? {
        val name = Uri.parse(url).lastPathSegment ?: return null
        return File(File(CarrotInternal.getLibComponent().contextSdk.filesDir, DOWNLOADS_DIR), name)
    }
}
