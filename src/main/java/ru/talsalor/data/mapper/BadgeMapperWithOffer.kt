/*
 * Converts a badge network response into its database model, copying id and name and rebuilding
 * every image as an ImageModel from url, width, height and mime.
 */
package ru.talsalor.data.mapper

import ru.talsalor.data.model.db.BadgeDbModel
import ru.talsalor.data.model.domain.ImageModel
import ru.talsalor.data.model.net.BadgeDataResponse

object BadgeMapperWithOffer {

    fun map(input: BadgeDataResponse): BadgeDbModel {
        return BadgeDbModel(
            id = input.id,
            name = input.name,
            images = input.images.map { ImageModel(it.url, it.width, it.height, it.mime) }
        )
    }

}
