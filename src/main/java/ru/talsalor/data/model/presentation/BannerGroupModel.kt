/*
 * Groups a mutable list of banners under one title, id and content type.
 */
package ru.talsalor.data.model.presentation

import ru.talsalor.domain.common.ContentType

data class BannerGroupModel(
    override val title: String? = "",
    override val id: Int = 0,
    override var contentType: ContentType = ContentType.UNKNOWN,
    var banners: MutableList<BannerModel> = mutableListOf()
) : AbstractGroupModel()
