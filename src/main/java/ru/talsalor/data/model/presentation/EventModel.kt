/*
 * An event cell with a visibility flag, defaulting to id 2 and EVENT type.
 */
package ru.talsalor.data.model.presentation

import ru.talsalor.domain.common.ContentType

data class EventModel(
    override val id: Int = 2,
    override var contentType: ContentType = ContentType.EVENT,
    var visible: Boolean = true
) : AbstractGroupModel()
