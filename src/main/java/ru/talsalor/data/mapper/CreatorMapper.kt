/*
 * Converts a creator network response into its database model. Each missing name or description
 * becomes an empty string, and the images are rebuilt as ImageModel.
 */
package ru.talsalor.data.mapper

import ru.talsalor.data.model.db.CreatorDbModel
import ru.talsalor.data.model.domain.ImageModel
import ru.talsalor.data.model.net.CreatorDataResponse

object CreatorMapper {

    /**
     * An empty string, not null, marks an absent text field in the stored creator.
     */
    fun mapFromNetModelToDbModel(input: CreatorDataResponse): CreatorDbModel {
        return CreatorDbModel(
            id = input.id,
            type = input.type,
            shortName = input.short_name ?: "",
            fullName = input.full_name ?: "",
            firstName = input.first_name ?: "",
            lastName = input.last_name ?: "",
            description = input.description ?: "",
            images = input.images.map { ImageModel(it.url, it.width, it.height, it.mime) }
        )
    }
}
