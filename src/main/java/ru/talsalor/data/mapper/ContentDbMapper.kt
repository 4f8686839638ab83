/*
 * Converts content entries between the database model, which holds lists of file ids and file
 * models, and the domain model, which holds at most one file.
 */
package ru.talsalor.data.mapper

import ru.talsalor.data.model.db.ContentDbModel
import ru.talsalor.data.model.domain.ContentModel

object ContentDbMapper {

    /**
     * Only the first file model is used. An empty list gives a null file, and any further files
     * are dropped.
     */
    fun mapFromDbModel(input: ContentDbModel): ContentModel {
        return ContentModel(
            id = input.id,
            itemId = input.itemId,
            moduleId = input.moduleId,
            sort = input.sort,
            title = input.title,
            duration = input.duration,
            file = input.fileModels.firstOrNull()
        )
    }

    fun mapToDbModel(input: ContentModel): ContentDbModel {
        return ContentDbModel(
            id = input.id,
            itemId = input.itemId,
            moduleId = input.moduleId,
            sort = input.sort,
            title = input.title,
            duration = input.duration,
            fileIds = input.file?.let { listOf(it.id) } ?: emptyList()
        ).apply {
            // A null file gives empty id and file lists; otherwise each list holds exactly that
            // one file.
            fileModels = input.file?.let { listOf(it) } ?: emptyList()
        }
    }

}
