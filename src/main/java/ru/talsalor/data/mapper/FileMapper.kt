/*
 * Builds the database file rows for one item from a server response, choosing the source by item
 * type. Book, hybrid and document items take their rows from the files list. Audio and video items
 * take them from the content entries, each pairing content info with file data. The itemId is
 * written into every row so the files can be linked back to the item.
 */
package ru.talsalor.data.mapper

import ru.talsalor.data.model.db.FileDbModel
import ru.talsalor.data.model.net.ContentDataResponse
import ru.talsalor.data.model.net.FileDataResponse
import ru.talsalor.domain.common.ItemType

object FileMapper {

    fun mapFromNetModelToDbModel(
        itemId: Int,
        itemType: ItemType,
        content: List<ContentDataResponse>,
        files: List<FileDataResponse>
    ): List<FileDbModel> {
        return when (itemType) {
            // The content list is ignored here. Each row gets an empty type and a contentId of -1.
            // A null secured flag becomes false, and a null title becomes empty.
            ItemType.BOOK, ItemType.HYBRID, ItemType.DOCUMENT -> {
                files.map {
                    FileDbModel(
                        id = it.id,
                        itemId = itemId,
                        type = "",
                        isSecured = it.secured ?: false,
                        size = it.size,
                        width = it.width,
                        height = it.height,
                        duration = it.duration,
                        name = it.name,
                        title = it.title ?: "",
                        contentId = -1,
                        downloadLink = it.download_link
                    )
                }
            }
            ItemType.AUDIO, ItemType.VIDEO -> {
                // The files list is ignored here. Each content entry is split into its first two
                // components, content info and file data, and either may be null. Missing values
                // become 0, 0f or empty strings, so a missing file gives id 0. isSecured is always
                // false.
                content.map { (contentInfo, fileData) ->
                    FileDbModel(
                        id = fileData?.id ?: 0,
                        itemId = itemId,
                        type = fileData?.type ?: "",
                        isSecured = false,
                        size = fileData?.size ?: 0,
                        width = contentInfo?.width ?: 0,
                        height = contentInfo?.height ?: 0,
                        duration = contentInfo?.duration ?: 0f,
                        name = fileData?.name ?: "",
                        title = contentInfo?.title ?: "",
                        contentId = contentInfo?.id ?: 0,
                        downloadLink = fileData?.download_link ?: ""
                    )
                }
            }
            else -> {
                // Any other item type yields no file rows.
                listOf()
            }
        }
    }
}
