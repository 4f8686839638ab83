/*
 * Groups a list of ItemViewModel entries under a title, id, content type and weight, overriding
 * three AbstractGroupModel properties.
 */
package ru.talsalor.data.model.presentation

import ru.talsalor.domain.common.ContentType

data class ItemGroupModel(
    override var title: String? = "",
    override var id: Int = -1,
    override var contentType: ContentType = ContentType.UNKNOWN,
    var items: List<ItemViewModel> = mutableListOf(),
    var weight: Int = 0
) : AbstractGroupModel()
