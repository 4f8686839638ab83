/*
 * Converts banners between three shapes: the network response becomes a presentation model, and
 * the presentation model converts to and from the database model. The presentation model sits in
 * the middle. Only the network path derives a field; the database paths copy fields one to one.
 */
package ru.talsalor.data.mapper

import ru.talsalor.data.model.db.BannerDbModel
import ru.talsalor.data.model.presentation.BannerModel
import ru.talsalor.data.model.net.BannerDataResponse

object BannerMapper {
    fun mapFromNetModel(input: BannerDataResponse): BannerModel {
        return BannerModel(
            id = input.id,
            name = input.name,
            targetId = input.url.substring(input.url.lastIndexOf("/") + 1).toIntOrNull() ?: -1,
            targetType = input.target_type,
            targetSubType = input.target_subtype,
            targetUrl = input.url,
            imageUrls = input.images.map { it.url }.toMutableList(),
            weight = input.weight,
            color = input.color
        )
    }

    /**
     * Passes the stored image url list through as it is, without the copy that mapToDbModel makes.
     */
    fun mapFromDbModel(input: BannerDbModel): BannerModel {
        return BannerModel(
            id = input.id,
            name = input.name,
            targetId = input.targetId,
            targetType = input.targetType,
            targetSubType = input.targetSubType,
            targetUrl = input.targetUrl,
            imageUrls = input.imageUrls,
            weight = input.weight,
            color = input.color
        )
    }

    fun mapToDbModel(input: BannerModel): BannerDbModel {
        return BannerDbModel(
            id = input.id,
            name = input.name,
            targetId = input.targetId,
            targetType = input.targetType,
            targetSubType = input.targetSubType,
            targetUrl = input.targetUrl,
            imageUrls = input.imageUrls.toMutableList(),
            weight = input.weight,
            color = input.color
        )
    }
}
