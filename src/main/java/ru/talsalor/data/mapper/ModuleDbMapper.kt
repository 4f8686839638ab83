/*
 * Converts modules between database and domain models, delegating each nested content item to
 * ContentDbMapper.
 */
package ru.talsalor.data.mapper

import ru.talsalor.data.model.db.ModuleDbModel
import ru.talsalor.data.model.domain.ModuleModel

object ModuleDbMapper {

    fun mapFromDbModel(input: ModuleDbModel): ModuleModel =
        with(input) {
            ModuleModel(
                id,
                itemId,
                sort,
                title,
                description,
                contentModels.map { ContentDbMapper.mapFromDbModel(it) },
            )
        }

    fun mapToDbModel(input: ModuleModel): ModuleDbModel =
        with(input) {
            ModuleDbModel(
                id,
                itemId,
                sort,
                title,
                description,
                content.map { it.id },
            ).also {
                // The database model carries content twice: as the id list passed to the
                // constructor and as the full content models set here, which mapFromDbModel reads
                // back.
                it.contentModels = content.map { ContentDbMapper.mapToDbModel(it) }
            }
        }
}
