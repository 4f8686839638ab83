/*
 * Builds an ImageModel from image data in a network response. Only this direction copies fields;
 * the other three functions ignore their input and return default-constructed objects.
 */
package ru.talsalor.data.mapper

import ru.talsalor.data.model.domain.ImageModel
import ru.talsalor.data.model.net.ImageDataResponse

object ImageMapper {
    fun mapFromDbModel(input: ImageModel) = ImageModel()

    fun mapToDbModel(input: ImageModel) = ImageModel()

    /**
     * Fields are passed by position: url, width, height, mime.
     */
    fun mapFromNetModel(input: ImageDataResponse) = ImageModel(
        input.url,
        input.width,
        input.height,
        input.mime
    )

    fun mapToNetModel(input: ImageModel) = ImageDataResponse()
}
